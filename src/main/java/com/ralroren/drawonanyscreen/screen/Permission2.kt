/*
 * onCreate sets the layout, the bar colours and one editor on the "Setting" preferences;
 * onBackPressed writes through that editor before replacing this screen with Main.
 */
package com.ralroren.drawonanyscreen.screen

// Second screen of the Xiaomi hint: next goes on to Transparent, back goes to Main like Permission1.

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.ralroren.drawonanyscreen.R

class Permission2 : AppCompatActivity() {
     var next:AppCompatButton? = null
     var settingperefrences:SharedPreferences? = null
     var editor:SharedPreferences.Editor? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission2)
        window.navigationBarColor = resources.getColor(R.color.bar)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the bar colours set here be drawn, and clearing
        // translucent status keeps the status bar from being see-through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = getResources().getColor(R.color.bar)
        settingperefrences = getSharedPreferences("Setting",Context.MODE_PRIVATE)
        editor = settingperefrences!!.edit()

        next = findViewById(R.id.next)
        next!!.setOnClickListener {
            startActivity(Intent(this,Transparent::class.java))
            // finish takes this screen off the back stack, so back from Transparent does not
            // return here.
            finish()
        }
    }

    // Leaving the hint unfinished lets it show again next time, as in Permission1.
    override fun onBackPressed() {
        editor!!.putBoolean("permission",true)
        // commit writes synchronously, so the flag is stored before Main is started.
        editor!!.commit()
        val i = Intent(this, Main::class.java)
        // The "open" extra names this screen to Main.
        i.putExtra("open", "permission2")
        startActivity(i)
        finish()
    }
}
