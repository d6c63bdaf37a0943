/*
 * Walks the user through a fixed chain of grants: drawing over other apps, then read access to
 * images, then exemption from battery optimization, and finally a move to the next screen. Each
 * grant comes back through its own callback: onActivityResult for request codes 100 and 101, and
 * onRequestPermissionsResult for code 1. Each callback re-checks the later grants in the same
 * order, so a run resumes at whatever step is still missing. The last step picks Transparent or
 * Permission1 by device maker and API level. For the Permission1 choice it uses a "permission"
 * flag in the "Setting" preferences, which it clears on the first visit.
 */
package com.ralroren.drawonanyscreen.screen

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ralroren.drawonanyscreen.R

class DisplayPermission : AppCompatActivity() {
    /**
     * Button whose click starts or resumes the grant chain.
     */
    var permission: AppCompatButton? = null
    /**
     * Editor taken once in onCreate from settingperefrences; it is used only to clear the
     * "permission" flag before Permission1 opens.
     */
    var editor: SharedPreferences.Editor? = null
    /**
     * The "Setting" preferences, read for the "permission" flag in every routing branch.
     */
    var settingperefrences: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.displaypermission)
        window.navigationBarColor = resources.getColor(R.color.bar)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.bar)
        settingperefrences =
            this@DisplayPermission.getSharedPreferences("Setting", MODE_PRIVATE)
        editor = settingperefrences!!.edit()
        permission = findViewById<AppCompatButton>(R.id.permission)
        // Each tap starts at the first missing grant: the overlay screen if drawing over apps is
        // not yet allowed, else the storage request, else the battery dialog, else the next
        // screen.
        permission!!.setOnClickListener {

            if (!Settings.canDrawOverlays(this)) {

                // Opens the system overlay settings for this package. The user returns through
                // onActivityResult with OVERLAYPERMISSIONCODE, where the grant is read from
                // canDrawOverlays rather than from resultCode.
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName"))
                startActivityForResult(intent, OVERLAYPERMISSIONCODE)
            } else {
                // As in onActivityResult and onRequestPermissionsResult, the battery-optimization
                // exemption is asked for once storage access is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkAndRequestPermissions()) {
                        // Both request lists are built, but only one is sent, matching what
                        // checkAndRequestPermissions tests. For example, API 34 asks for
                        // READ_MEDIA_IMAGES and API 30 for READ_EXTERNAL_STORAGE, both with
                        // request code 1, answered in onRequestPermissionsResult.
                        val permissionlower = ArrayList<String>()
                        permissionlower.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        var permissions = arrayListOf<String>()
                        permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
                        } else {
                            ActivityCompat.requestPermissions(this, permissionlower.toTypedArray(), 1)
                        }

                    } else if (!(getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)) {
                        batteryOptimizationDialog()
                    } else {
                            // Routing: any maker other than Xiaomi, or a Xiaomi device above API
                            // 28, goes to Transparent. A Xiaomi device on API 28 or lower goes to
                            // Permission1 while the "permission" flag is still true, and to
                            // Transparent on later passes. Each branch calls finish() after
                            // starting the next activity, so this screen leaves the back stack.
                            if (Build.MANUFACTURER.lowercase() != "xiaomi") {
                                val nextIntent =
                                    Intent(this, Transparent::class.java)
                                startActivity(nextIntent)
                                finish()
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    val nextIntent =
                                        Intent(this, Transparent::class.java)
                                    startActivity(nextIntent)
                                    finish()
                                } else if (settingperefrences!!.getBoolean("permission", true)) {
                                    editor!!.putBoolean("permission", false)
                                    editor!!.commit()
                                    val nextIntent =
                                        Intent(this, Permission1::class.java)
                                    startActivity(nextIntent)
                                    finish()
                                } else {
                                    val nextIntent =
                                        Intent(this, Transparent::class.java)
                                    startActivity(nextIntent)
                                    finish()
                                }
                            }



                    }

                }

            }
        }


    }


    /**
     * Handles the two system screens this activity opens: overlay settings (code 100) and the
     * battery-optimization request (code 101). Both branches decide by re-reading the live state
     * and then continue the chain from the next step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OVERLAYPERMISSIONCODE) {
            // Still not allowed, for example because the user backed out; only a toast is shown,
            // and the button must be tapped again.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Please allow display overlay permission", Toast.LENGTH_SHORT)
                    .show()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Overlay is now granted, so this continues with the same storage, battery and
                    // routing steps as the button handler.
                    if (!checkAndRequestPermissions()) {
                        val permissionlower = ArrayList<String>()
                        permissionlower.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        var permissions = arrayListOf<String>()
                        permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
                        } else {
                            ActivityCompat.requestPermissions(this, permissionlower.toTypedArray(), 1)
                        }
                    } else {
                        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                            batteryOptimizationDialog()

                        }else{

                            if (Build.MANUFACTURER.lowercase() != "xiaomi") {
                                val nextIntent =
                                    Intent(this, Transparent::class.java)
                                startActivity(nextIntent)
                                finish()
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    val nextIntent =
                                        Intent(this, Transparent::class.java)
                                    startActivity(nextIntent)
                                    finish()
                                } else if (settingperefrences!!.getBoolean("permission", true)) {
                                    editor!!.putBoolean("permission", false)
                                    editor!!.commit()
                                    val nextIntent =
                                        Intent(this, Permission1::class.java)
                                    startActivity(nextIntent)
                                    finish()
                                } else {
                                    val nextIntent =
                                        Intent(this, Transparent::class.java)
                                    startActivity(nextIntent)
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }
        // Even with RESULT_OK, the exemption is re-read from PowerManager. If it is not in effect,
        // the dialog is shown again instead of moving on.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // User granted permission
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                batteryOptimizationDialog()

            }else{

                if (Build.MANUFACTURER.lowercase() != "xiaomi") {
                    val nextIntent =
                        Intent(this, Transparent::class.java)
                    startActivity(nextIntent)
                    finish()
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        val nextIntent =
                            Intent(this, Transparent::class.java)
                        startActivity(nextIntent)
                        finish()
                    } else if (settingperefrences!!.getBoolean("permission", true)) {
                        editor!!.putBoolean("permission", false)
                        editor!!.commit()
                        val nextIntent =
                            Intent(this, Permission1::class.java)
                        startActivity(nextIntent)
                        finish()
                    } else {
                        val nextIntent =
                            Intent(this, Transparent::class.java)
                        startActivity(nextIntent)
                        finish()
                    }
                }
            }
        } else if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "Please allow Background Running Permission", Toast.LENGTH_SHORT)
                .show()

        }
    }

    /**
     * Explains the battery exemption, then sends the user to the system request for this package
     * with code 101. Cancel closes this activity without continuing the chain.
     */
    private fun batteryOptimizationDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("Background Running Permission")
            .setMessage("Allow permission to run app in background")
            .setPositiveButton("OK") { dialog1, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, 101)
                dialog1.dismiss()
            }
            .setNegativeButton("Cancel") { dialog1, _ ->
                finish()
                dialog1.dismiss()

            }
            .create()

        showCustomDialog(dialog)
    }

    /**
     * Shows the dialog as an overlay window: TYPE_APPLICATION_OVERLAY from API 26,
     * TYPE_SYSTEM_ALERT before it. Every caller reaches this only after canDrawOverlays has
     * returned true, which those window types require.
     */
    fun showCustomDialog(alertDialog: AlertDialog) {

        // Gives the dialog window the enter and exit animations from the DialogTheme style.
        alertDialog.window!!.attributes.windowAnimations = R.style.DialogTheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alertDialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            alertDialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        alertDialog.show()
    }

    /**
     * Only checks and never shows a request itself. Returns true when the image-read permission
     * for this API level is granted: READ_MEDIA_IMAGES on API 33 and up, READ_EXTERNAL_STORAGE
     * below.
     */
    fun checkAndRequestPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissiondata =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
            if (permissiondata != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        } else {

            val permissiondata =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (permissiondata != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was interrupted without an answer; nothing
        // happens until the next button tap.
        if (grantResults.size <= 0) {
            return
        }
        // Only one permission is ever requested with code 1, so grantResults[0] is its answer. On
        // a grant the chain moves to the battery step, which is skipped when the exemption is
        // already in effect.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                batteryOptimizationDialog()

            }else{
                if (Build.MANUFACTURER.lowercase() != "xiaomi") {
                    val nextIntent =
                        Intent(this, Transparent::class.java)
                    startActivity(nextIntent)
                    finish()
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        val nextIntent =
                            Intent(this, Transparent::class.java)
                        startActivity(nextIntent)
                        finish()
                    } else if (settingperefrences!!.getBoolean("permission", true)) {
                        editor!!.putBoolean("permission", false)
                        editor!!.commit()
                        val nextIntent =
                            Intent(this, Permission1::class.java)
                        startActivity(nextIntent)
                        finish()
                    } else {
                        val nextIntent =
                            Intent(this, Transparent::class.java)
                        startActivity(nextIntent)
                        finish()
                    }
                }
            }
        } else if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "Please allow storage permission", Toast.LENGTH_SHORT).show()
        }

    }


    companion object {
        /**
         * Request code for the overlay settings screen. The storage request uses the literal 1 and
         * the battery request the literal 101.
         */
        const val OVERLAYPERMISSIONCODE = 100
    }
    /**
     * Back opens Main with the extra open=displaypermission instead of the default back action,
     * then closes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, Main::class.java)
        intent.putExtra("open", "displaypermission")
        startActivity(intent)
        finish()
    }

}
