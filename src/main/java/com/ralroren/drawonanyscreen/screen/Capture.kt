/*
 * Asks the user for screen-capture consent through MediaProjectionManager and, on approval, hands
 * the returned Intent to ScreenShotServices, closes itself and starts that service. The activity
 * sets no layout; it exists only for this request-and-result round trip. A refusal leaves it open
 * with a toast.
 */
package com.ralroren.drawonanyscreen.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.services.ScreenShotServices

class Capture :AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored in a static field until this activity is destroyed; other code can reach the
        // activity through capture.
        capture=this
        capturePermission()
        window.statusBarColor= resources.getColor(R.color.bar)

    }
    override fun onDestroy() {
        super.onDestroy()
        // Clears capture only if it still points at this instance, so a newer Capture that has
        // already replaced the field is not wiped out.
        if (capture === this) capture = null
    }

    fun capturePermission() {
        val mProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUESTMEDIAPROJECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUESTMEDIAPROJECTION) {
            if (resultCode == RESULT_OK && data != null) {
                // The consent Intent is stored before startService runs, so it is already in place
                // when the service starts.
                ScreenShotServices.setResultData(data)
                finish()
                val intent = Intent(this, ScreenShotServices::class.java)
                startService(intent)
                isStarted=1
            } else {
                Toast.makeText(this,"Please allow Capture Screen", Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }



    companion object {
        /**
         * Request code that ties the consent result back to onActivityResult.
         */
        private const val REQUESTMEDIAPROJECTION = 111
        @SuppressLint("StaticFieldLeak")
        var capture:Capture?=null
        /**
         * Set to 1 once the service has been started; nothing in this file resets it.
         */
        var isStarted: Int =0
        var mContext: Context? = null

    }
}
