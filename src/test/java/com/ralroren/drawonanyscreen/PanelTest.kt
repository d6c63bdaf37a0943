/*
 * Drives the floating drawing panel of FloatingViewService: each test starts the service from the
 * start request the Transparent activity leaves, then taps panel buttons, menu rows and the
 * collapsed icon. It checks the window list, view visibility and width, row selection, toasts and
 * the activity started when the panel closes. The helpers read the service's static views through
 * getters, so they always see the views of the service started last. Each tap is followed by 100
 * ms of main-looper time so that posted work has run before the asserts.
 */
package com.ralroren.drawonanyscreen

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.drawonanyscreen.binding.AdapterDrawOption
import com.ralroren.drawonanyscreen.screen.Creation
import com.ralroren.drawonanyscreen.screen.Main
import com.ralroren.drawonanyscreen.screen.Setting
import com.ralroren.drawonanyscreen.screen.Transparent
import com.ralroren.drawonanyscreen.services.FloatingViewService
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PanelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The views added to the application's WindowManager, as Robolectric records them; membership
     * here is how the tests tell whether the panel or the icon is on screen.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
    private val panel get() = FloatingViewService.mainrelative
    private val icon get() = FloatingViewService.iconView
    private val rows get() = panel.findViewById<RecyclerView>(R.id.rvDrawOption)
    /**
     * Option names in adapter order, so an index here is the adapter position that clickRow and
     * selected() use; the !! fails the test if the adapter has no list yet.
     */
    private val names get() = (rows.adapter as AdapterDrawOption).list!!.map { it.optionName }

    @Before
    fun setUp() = resetApp()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Overlay and image-read permission come first, then Transparent is set up and the service is
     * built from the start request it queued. startCommand(0, 1) passes no flags and start id 1.
     */
    private fun startPanel(): ServiceController<FloatingViewService> {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        Robolectric.buildActivity(Transparent::class.java, Intent(app, Transparent::class.java)).setup()
        val service = Robolectric.buildService(FloatingViewService::class.java, shadowOf(app).nextStartedService)
        service.create().startCommand(0, 1)
        idle()
        return service
    }

    private fun click(id: Int) {
        panel.findViewById<View>(id).performClick()
        idle()
    }

    private fun clickRow(name: String) {
        val at = names.indexOf(name)
        // A RecyclerView holds view holders only for bound positions, so the row is scrolled to
        // and laid out before the lookup; a name missing from the list gives -1 and the !! fails.
        rows.scrollToPosition(at)
        idle()
        rows.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.ivDrawOption).performClick()
        idle()
    }

    /**
     * Only rows with a bound child are looked at, so a selected row scrolled far off screen would
     * not be reported.
     */
    private fun selected() = (0 until rows.childCount).map { rows.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.ivDrawOption).isSelected }.map { rows.getChildAdapterPosition(it) }

    /**
     * Down time and event time are both 0, and the icon gets the raw x and y.
     */
    private fun touch(action: Int, x: Float, y: Float) =
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun eyeLetsTouchesThroughThenTakesThemBack() {
        startPanel()
        // Letting touches through keeps the panel in the window list but shrinks it to
        // WRAP_CONTENT, hides both drawing views and leaves no row selected.
        click(R.id.ivEye)
        assertEquals("Draw mode disabled", ShadowToast.getTextOfLatestToast())
        assertTrue(panel in windows)
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, panel.layoutParams.width)
        assertEquals(View.GONE, FloatingViewService.drawviewmain.visibility)
        assertEquals(View.GONE, FloatingViewService.rlMain.visibility)
        assertEquals(emptyList<Int>(), selected())
        // A second tap restores full width and visibility and selects row 0 again.
        click(R.id.ivEye)
        assertEquals("Draw mode enabled", ShadowToast.getTextOfLatestToast())
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, panel.layoutParams.width)
        assertEquals(View.VISIBLE, FloatingViewService.drawviewmain.visibility)
        assertEquals(listOf(0), selected())
        // The clear dialog's cancel, opened while touches pass through, gives them back to drawing.
        click(R.id.ivEye)
        clickRow(app.getString(R.string.clearDrawingOnClick))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        idle()
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, panel.layoutParams.width)
        assertEquals(View.VISIBLE, FloatingViewService.rlMain.visibility)
    }

    @Test
    fun menuMarksOnlyTheChosenRowAndUndoKeepsIt() {
        startPanel()
        // Row 0 is marked once the panel opens; eraser at position 2 takes the mark alone, and
        // undo, tapped next, leaves it on 2.
        assertEquals(listOf(0), selected())
        clickRow(app.getString(R.string.eraserOnClick))
        assertEquals(listOf(2), selected())
        clickRow(app.getString(R.string.undoOnClick))
        assertEquals(listOf(2), selected())
    }

    @Test
    fun menuFollowsSettingsSwitchesAndIconDragsAndReopensPanel() {
        // Setting is opened as from Main and its three switches are clicked once each before the
        // panel starts, so the menu is built without the text, shape and sticker rows.
        val setting = Robolectric.buildActivity(Setting::class.java, Intent(app, Setting::class.java).putExtra("main", "yes")).setup().get()
        val switches = listOf(R.id.texttoogle, R.id.shapetoogle, R.id.stickertoogle)
        switches.forEach { setting.findViewById<View>(it).performClick() }
        startPanel()
        val extras = listOf(R.string.textOnClick, R.string.drawShapeOnClick, R.string.stickerOnClick).map { app.getString(it) }
        assertFalse(names.any { it in extras })
        // The menu button swaps the full panel for the small icon window.
        click(R.id.imgmenu)
        assertFalse(panel in windows)
        assertTrue(icon in windows)
        assertEquals(View.VISIBLE, icon.visibility)
        // The switches are flipped back while only the icon shows; the last assert shows the
        // reopened panel has the three rows at its end, in text, shape, sticker order.
        switches.forEach { setting.findViewById<View>(it).performClick() }
        // Dragging from (10, 10) to (100, 300) stores y as 290, the 300 − 10 the finger moved
        // down, and x as 0 though the finger moved 90 right; a default of -1 makes a missing key
        // fail.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 100f, 300f)
        touch(MotionEvent.ACTION_UP, 100f, 300f)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals(0, prefs.getInt("last_position_x", -1))
        assertEquals(290, prefs.getInt("last_position_y", -1))
        assertFalse(panel in windows)
        // Down and up at the same point count as a tap, which brings the panel back, hides the
        // icon and shows the left menu.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        idle()
        assertTrue(panel in windows)
        assertEquals(View.GONE, icon.visibility)
        assertEquals(View.VISIBLE, FloatingViewService.leftmenu.visibility)
        assertEquals(extras, names.takeLast(3))
    }

    @Test
    fun exitSettingsCreationAndCancelCloseThePanel() {
        // The four ways out, each given the running service: exit button, settings button, the
        // Creation menu row, and the foreground notification's first action.
        val leave = listOf<(ServiceController<FloatingViewService>) -> Unit>(
            { click(R.id.ivExit) },
            { click(R.id.ivSettings) },
            { clickRow(app.getString(R.string.creation)) },
            {
                // Sending the action's PendingIntent only records a start request, so the test
                // hands that intent to the running service itself, as start id 2.
                shadowOf(it.get()).lastForegroundNotification.actions[0].actionIntent.send()
                it.get().onStartCommand(shadowOf(app).nextStartedService, 0, 2)
            })
        // Each entry is the started activity's class and its "open" extra, or "main" when "open"
        // is absent; "null null" means no activity was started.
        val opened = listOf("${Main::class.java.name} services", "${Setting::class.java.name} no", "${Creation::class.java.name} null", "null null")
        for (i in leave.indices) {
            val service = startPanel()
            leave[i](service)
            assertFalse(windows.any { it === panel || it === icon })
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
            assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
            val next = shadowOf(app).nextStartedActivity
            assertEquals(opened[i], "${next?.component?.className} ${next?.getStringExtra("open") ?: next?.getStringExtra("main")}")
            // Each service is destroyed before the next pass starts a fresh one.
            service.destroy()
        }
    }
}
