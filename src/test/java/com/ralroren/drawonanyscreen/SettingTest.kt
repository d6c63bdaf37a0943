/*
 * Exercises the Setting screen, which keeps its choices in the "Setting" shared preferences that
 * the tests read directly. They cover the opacity bar's label, stored value and menupanel alpha
 * across reopening, the four feature switches' stored "yes"/"no" and on/off backgrounds, and where
 * back leads by the "main" extra and the paid status.
 */
package com.ralroren.drawonanyscreen

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.screen.Main
import com.ralroren.drawonanyscreen.screen.Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Setting", Context.MODE_PRIVATE)

    @Before
    fun setUp() = resetApp()

    // "yes" when opened from Main, "no" from the panel.
    private fun setting(main: String = "yes"): Setting =
        Robolectric.buildActivity(Setting::class.java, Intent(app, Setting::class.java).putExtra("main", main)).setup().get()

    private fun label(s: Setting) = s.findViewById<TextView>(R.id.opacityvalues).text.toString()

    @Test
    fun opacityBarShowsStoresAndFadesThePanel() {
        val s = setting()
        val bar = s.findViewById<SeekBar>(R.id.seekbar)
        // With nothing stored, the bar starts at 7 and reads 100%.
        assertEquals(7, bar.progress)
        assertEquals("100%", label(s))
        // Progress 4 shows 70%, stores 0.7 and sets menupanel's alpha at once; a Setting opened
        // later reads 0.7 back as progress 4.
        bar.progress = 4
        assertEquals("70%", label(s))
        assertEquals(0.7f, prefs.getFloat("opacity", 0f), 1e-6f)
        assertEquals(0.7f, s.findViewById<View>(R.id.menupanel).alpha, 1e-6f)
        val again = setting()
        assertEquals(4, again.findViewById<SeekBar>(R.id.seekbar).progress)
        assertEquals("70%", label(again))
        assertEquals(0.7f, again.findViewById<View>(R.id.menupanel).alpha, 1e-6f)
    }

    @Test
    fun switchesStoreYesAndNo() {
        // image is stored as "no" first so the loop covers a switch that starts off as well as
        // three that start on.
        prefs.edit().putString("image", "no").commit()
        val s = setting()
        for ((id, key) in listOf(R.id.texttoogle to "txt", R.id.shapetoogle to "shape", R.id.stickertoogle to "sticker", R.id.imagetoogle to "image")) {
            val v = s.findViewById<View>(id)
            // A missing key is read as "yes"; the assert after it shows the screen draws such a
            // switch as on.
            val was = prefs.getString(key, "yes")
            assertEquals(if (was == "yes") R.drawable.on else R.drawable.off, shadowOf(v.background).createdFromResId)
            v.performClick()
            val now = if (was == "yes") "no" else "yes"
            assertEquals(now, prefs.getString(key, null))
            assertEquals(if (now == "yes") R.drawable.on else R.drawable.off, shadowOf(v.background).createdFromResId)
            // A second click must bring the stored value back.
            v.performClick()
            assertEquals(was, prefs.getString(key, null))
        }
    }

    @Test
    fun backOpensMainOnlyWhenOpenedFromThePanel() {
        val fromPanel = setting("no")
        // Opened from the panel, the back button starts Main with open "setting" and finishes.
        fromPanel.findViewById<View>(R.id.back).performClick()
        val main = shadowOf(fromPanel).nextStartedActivity
        assertEquals(Main::class.java.name, main.component!!.className)
        assertEquals("setting", main.getStringExtra("open"))
        assertTrue(fromPanel.isFinishing)
        val fromMain = setting()
        // Opened from Main, system back only finishes.
        fromMain.onBackPressed()
        assertNull(shadowOf(fromMain).nextStartedActivity)
        assertTrue(fromMain.isFinishing)
        // With the paid status set, system back from a panel-opened screen also goes to Main.
        SubscribePerrfrences.writebool("status", true)
        val paid = setting("no")
        paid.onBackPressed()
        assertEquals(Main::class.java.name, shadowOf(paid).nextStartedActivity.component!!.className)
        assertTrue(paid.isFinishing)
    }
}
