/*
 * Follows the start button through the permission screens to the running panel. open checks that
 * an intent targets the expected activity before building it, startFromMain clicks start on a Main
 * opened from splash, and next clicks a hint screen's next button. Replies from system screens are
 * fed back with receiveResult and onRequestPermissionsResult, first refused to check the toast and
 * then granted. tearDown puts SDK_INT back to 35, because one test lowers it to 28 through
 * reflection.
 */
package com.ralroren.drawonanyscreen

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.WindowManager
import com.ralroren.drawonanyscreen.screen.DisplayPermission
import com.ralroren.drawonanyscreen.screen.Main
import com.ralroren.drawonanyscreen.screen.Permission1
import com.ralroren.drawonanyscreen.screen.Permission2
import com.ralroren.drawonanyscreen.screen.Transparent
import com.ralroren.drawonanyscreen.services.FloatingViewService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class OverlayStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetApp()

    @After
    fun tearDown() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // Fails early if the start chain took a different route than the test expects.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun startFromMain(): Intent {
        val main = open(Main::class.java, Intent(app, Main::class.java).putExtra("open", "splash"))
        main.findViewById<View>(R.id.startservices).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun next(hint: Activity): Intent {
        hint.findViewById<View>(R.id.next).performClick()
        return shadowOf(hint).nextStartedActivity
    }

    @Test
    fun startButtonAsksEachPermissionThenRunsPanelInForeground() {
        // With no overlay permission granted, the start button leads to DisplayPermission.
        val perm = open(DisplayPermission::class.java, startFromMain())
        perm.findViewById<View>(R.id.permission).performClick()
        val overlay = shadowOf(perm).nextStartedActivityForResult.intent
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.action)
        // A cancelled overlay screen gives a toast; only after overlays are allowed does the OK
        // result move on to the image permission.
        shadowOf(perm).receiveResult(overlay, Activity.RESULT_CANCELED, null)
        assertEquals("Please allow display overlay permission", ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(perm).receiveResult(overlay, Activity.RESULT_OK, null)
        val asked = shadowOf(perm).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        // the request is also recorded as an activity started for result with its request code
        assertEquals(1, shadowOf(perm).nextStartedActivityForResult.requestCode)
        // Refusal under code 1 gives the storage toast; a later grant shows an AlertDialog whose
        // positive button opens the battery settings.
        perm.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please allow storage permission", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        perm.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val battery = shadowOf(perm).nextStartedActivityForResult
        // Code 101 and a package: URI identify the battery optimisation request for this app.
        assertEquals(101, battery.requestCode)
        assertEquals("package:" + app.packageName, battery.intent.dataString)
        shadowOf(perm).receiveResult(battery.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Please allow Background Running Permission", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Once PowerManager reports the app exempt, the OK result starts Transparent, which
        // finishes at once after starting the service.
        shadowOf(perm).receiveResult(battery.intent, Activity.RESULT_OK, null)
        val transparent = open(Transparent::class.java, shadowOf(perm).nextStartedActivity)
        assertTrue(transparent.isFinishing)
        val start = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(FloatingViewService::class.java, start).create().startCommand(0, 1).get()
        // The service must stay in the foreground, with a notification whose first action is
        // Cancel.
        assertFalse(shadowOf(service).isForegroundStopped)
        val note = shadowOf(service).lastForegroundNotification
        assertEquals("Cancel", note.actions[0].title)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        // The icon and the main panel are both added as windows; the left menu shows while the
        // icon stays hidden.
        assertTrue(windows.containsAll(listOf(FloatingViewService.iconView, FloatingViewService.mainrelative)))
        assertEquals(View.VISIBLE, FloatingViewService.leftmenu.visibility)
        assertEquals(View.GONE, FloatingViewService.iconView.visibility)
    }

    @Test
    fun transparentAsksForImagesThenTheOverlayThenStartsThePanel() {
        val transparent = Robolectric.buildActivity(Transparent::class.java).setup().get()
        val asked = shadowOf(transparent).lastRequestedPermission
        // Only the image permission is asked for at first (a request recorded under its code 1).
        val started = generateSequence { shadowOf(transparent).nextStartedActivityForResult }.map { it.requestCode }
        assertEquals(listOf(1), started.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Granting images leads to the overlay request under Transparent's overlay code, and an OK
        // reply with overlays allowed starts the service and finishes the activity.
        transparent.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val overlay = shadowOf(transparent).nextStartedActivityForResult
        assertEquals(Transparent.Floating_OVERLAY_PERMISSION_REQUEST_CODE, overlay.requestCode)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(transparent).receiveResult(overlay.intent, Activity.RESULT_OK, null)
        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(transparent.isFinishing)
    }

    @Test
    fun xiaomiAtApi28ShowsTheHintOnceUnlessLeftByBack() {
        // At API 28 with this manufacturer and every permission granted, start goes through
        // Permission1 to the Permission2 hint; READ_EXTERNAL_STORAGE is the storage permission at
        // this level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val hint = open(Permission2::class.java, next(open(Permission1::class.java, startFromMain())))
        hint.onBackPressed()
        // Leaving the hint by back starts a screen with "open" set to "permission2".
        assertEquals("permission2", shadowOf(hint).nextStartedActivity.getStringExtra("open"))
        // Because the hint was left by back, it shows again; this time next leads to Transparent,
        // which starts the service.
        val again = open(Permission2::class.java, next(open(Permission1::class.java, startFromMain())))
        open(Transparent::class.java, next(again))
        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Once the hint was passed with next, start goes straight to Transparent, which open
        // asserts.
        open(Transparent::class.java, startFromMain())
    }
}
