/*
 * First permission-introduction screen. Next moves on to Permission2 and closes this screen. Back
 * instead saves "permission" as true in the private "Setting" preferences and opens Main with the
 * extra open set to "permission1".
 */
package com.ralroren.drawonanyscreen.screen

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.ralroren.drawonanyscreen.R

class Permission1 : AppCompatActivity() {
     var next:AppCompatButton? = null
     var settingperefrences:SharedPreferences? = null
     var editor:SharedPreferences.Editor? = null
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission1)
        window.navigationBarColor = resources.getColor(R.color.bar)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = getResources().getColor(R.color.bar)
        // This is the same "Setting" preferences file that Splash uses for its first-launch flag.
        settingperefrences = getSharedPreferences("Setting",Context.MODE_PRIVATE)
        editor = settingperefrences!!.edit()

        next = findViewById(R.id.next)
        next!!.setOnClickListener {
            startActivity(Intent(this,Permission2::class.java))
            finish()
        }
    }

    /**
     * Replaces the default back behaviour. commit writes the flag synchronously before Main starts
     * and this screen finishes.
     */
    override fun onBackPressed() {
        editor!!.putBoolean("permission",true)
        editor!!.commit()
        val i = Intent(this, Main::class.java)
        i.putExtra("open", "permission1")
        startActivity(i)
       finish()
    }
}
