/*
 * Starts the floating drawing service from a short-lived activity, after making sure the app can
 * read images and draw over other apps. onCreate first shuts down any running instance of the
 * service. Then showFloatingView asks for the storage or media-image permission, and the answer
 * comes back through onRequestPermissionsResult into showFloatingView again. Once that is granted,
 * the overlay permission is checked; if it is missing, the system settings screen opens and its
 * result arrives in onActivityResult. A successful path ends in startFloatingViewService, which
 * starts the service in the foreground and finishes this activity, while a refusal shows a toast
 * and finishes.
 */
package com.ralroren.drawonanyscreen.screen

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.services.FloatingViewManager
import com.ralroren.drawonanyscreen.services.FloatingViewService

class Transparent : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.transparent)
        // The instance is published through the companion property, and onDestroy clears it only
        // while it still points at this instance.
        transparentActivity = this
        // Installs a VM policy built with no detections enabled, replacing whatever VM policy the
        // process had before.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())


        // When the service is already running and its manager exists, the floating button is
        // shown, mainrelative is taken off the window and the service is stopped, before the
        // permission flow below starts it again.
        if (isMyServiceRunning()) {
            if (FloatingViewService.floatingViewManager != null) {
                if (FloatingViewService.floatingViewManager != null) {

                    FloatingViewService.floatingViewManager.showfloatingbutton()
                    FloatingViewService.floatingViewManager.removeview(FloatingViewService.mainrelative)
                    val intent = Intent(this, FloatingViewService::class.java)
                    stopService(intent)
                }
            }
            showFloatingView(this, true, true)
        } else {

            showFloatingView(this, true, true)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Compares identity, so an older instance destroyed after a newer one was created does not
        // wipe the newer reference.
        if (transparentActivity === this) transparentActivity = null
    }

    /**
     * Walks the running services that ActivityManager reports, with no practical cap on the count,
     * and matches FloatingViewService by its fully qualified class name.
     */
    fun isMyServiceRunning(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager

        for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (FloatingViewService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Only checks and never requests. API 33 and above test READ_MEDIA_IMAGES, older versions
     * READ_EXTERNAL_STORAGE, and the result is true only when that one permission is granted.
     */
    fun checkAndRequestPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val readImage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
            return readImage == PackageManager.PERMISSION_GRANTED
        } else {
            val readExternalStorage =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            return readExternalStorage == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, as when the request is interrupted, is ignored and the
        // activity stays open.
        if (grantResults.size > 0) {
            when (requestCode) {
                1 -> {
                    if (grantResults.size > 0) {
                        // Request code 1 carries a single permission, so only the first result is
                        // read; on grant, showFloatingView re-checks it and moves on to the
                        // overlay step.
                        val readaccept = grantResults[0] == PackageManager.PERMISSION_GRANTED
                        if (!readaccept) {
                            Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show()
                            finish()
                            return
                        }
                        showFloatingView(this, false, false)
                    } else {
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Runs two permission gates in order, storage first and overlay second, and returns after
     * starting each request, so it is re-entered from the result callbacks instead of waiting.
     */
    private fun showFloatingView(context: Context, requestQSPermission: Boolean, flag: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkAndRequestPermissions()) { // ask the gallery permission first
                val permission_list = ArrayList<String?>()
                permission_list.add(Manifest.permission.READ_EXTERNAL_STORAGE)

                val permission_list1 = ArrayList<String?>()
                permission_list1.add(Manifest.permission.READ_MEDIA_IMAGES)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Request code 1 here must match the case handled in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                            this, permission_list1.toTypedArray<String?>(), 1
                    )

                } else {
                    ActivityCompat.requestPermissions(
                            this, permission_list.toTypedArray<String?>(), 1
                    )
                }
                // The overlay is asked for only once this answer has come back.
                return
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startFloatingViewService(this, flag)
                    return
                } else {
                    // With both permissions in place the service starts at once and the settings
                    // screen below is skipped.
                    if (Settings.canDrawOverlays(context)) {
                        startFloatingViewService(this, flag)
                        return
                    }
                }
            }
        }
        // If the draw over permission is not available open the settings screen
        // to grant the permission.
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.packageName)
            )
            // Request code 100 routes the user's return from the settings screen to
            // onActivityResult.
            startActivityForResult(intent, Floating_OVERLAY_PERMISSION_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the overlay settings screen: the service starts once the overlay is allowed.
        if (requestCode == Floating_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                startFloatingViewService(this, false)
            } else {
                Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Puts the cutout safe area computed from the activity into the service intent, starts the
     * service as a foreground service and then finishes this activity; activity must be non-null
     * or the !! throws.
     */
    fun startFloatingViewService(activity: Activity?, isStickerShare: Boolean) {
        val intent = Intent(activity, FloatingViewService::class.java)

        intent.putExtra(
                FloatingViewService.EXTRA_CUTOUT_SAFE_AREA,
                FloatingViewManager.findCutoutSafeArea(activity)
        )

        ContextCompat.startForegroundService(activity!!, intent)
        finish()
    }

    companion object {
        /**
         * Matches the startActivityForResult call for the overlay settings screen; the storage
         * request uses the separate literal code 1.
         */
        const val Floating_OVERLAY_PERMISSION_REQUEST_CODE = 100

        /**
         * Set in onCreate to the most recently created instance, cleared when that one is
         * destroyed.
         */
        var transparentActivity: Transparent? = null
    }
}
