/*
 * Tests the home screen. main() builds Main with an "open" extra naming where it was opened from.
 * tap clicks a view and takes the next started activity intent, or null, and drawn gives the
 * drawable resource a view's background was loaded from. The tests cover the draw switch stored
 * under "draw" in the "Setting" preferences, each button's target screen and extras, and the
 * subscribe dialog. They also cover store links falling back from market to web URIs, the close
 * dialog shown on back, and consent gathering.
 */
package com.ralroren.drawonanyscreen

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.ToggleButton
import com.ralroren.drawonanyscreen.screen.Creation
import com.ralroren.drawonanyscreen.screen.Info1
import com.ralroren.drawonanyscreen.screen.Main
import com.ralroren.drawonanyscreen.screen.Payment
import com.ralroren.drawonanyscreen.screen.Setting
import com.ralroren.drawonanyscreen.utils.GoogleMobileAdsConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetApp()

    private fun main(open: String = "splash"): Main =
        Robolectric.buildActivity(Main::class.java, Intent(app, Main::class.java).putExtra("open", open)).setup().get()

    private fun tap(m: Main, v: View): Intent? {
        v.performClick()
        return shadowOf(m).nextStartedActivity
    }

    private fun toggle(m: Main) = m.findViewById<ToggleButton>(R.id.cleartoogle)

    /**
     * createdFromResId is Robolectric's record of the resource a drawable came from, so the switch
     * image is checked without reading pixels.
     */
    private fun drawn(v: View) = shadowOf(v.background).createdFromResId

    @Test
    fun switchShowsStoredStateAndTapFlipsIt() {
        val prefs = app.getSharedPreferences("Setting", Context.MODE_PRIVATE)
        val first = main()
        // Both the unchecked switch and the absent preference read as false at first.
        assertFalse(toggle(first).isChecked || prefs.getBoolean("draw", false))
        assertEquals(R.drawable.off, drawn(toggle(first)))
        toggle(first).performClick()
        assertTrue(toggle(first).isChecked && prefs.getBoolean("draw", false))
        // A new Main shows the stored true, so the state lives in the preferences rather than in
        // the first activity.
        val second = main()
        assertTrue(toggle(second).isChecked && prefs.getBoolean("draw", false))
        assertEquals(R.drawable.on, drawn(toggle(second)))
        toggle(second).performClick()
        // Using true as the default means the check passes only if false was actually written.
        assertFalse(prefs.getBoolean("draw", true))
        assertEquals(R.drawable.off, drawn(toggle(second)))
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val m = main()
        // The ad block opens Payment. Setting and Creation are opened with "main" set to "yes",
        // and the how-to button opens Info1 with "transparent" set to 1.
        assertEquals(Payment::class.java.name, tap(m, m.adsblock!!)!!.component!!.className)
        for ((id, cls) in listOf(R.id.setting to Setting::class.java, R.id.creationlayout to Creation::class.java)) {
            val i = tap(m, m.findViewById(id))!!
            assertEquals(cls.name, i.component!!.className)
            assertEquals("yes", i.getStringExtra("main"))
        }
        val howTo = tap(m, m.findViewById(R.id.howtouselayout))!!
        assertEquals(Info1::class.java.name, howTo.component!!.className)
        assertEquals(1, howTo.getIntExtra("transparent", 0))
    }

    @Test
    fun subscribeDialogShowsUnlessOpenedFromSplash() {
        main("splash")
        // Opened from splash, no dialog is shown; opened from info2, the subscribe dialog appears,
        // and its button opens Payment and dismisses it.
        assertNull(ShadowDialog.getLatestDialog())
        val m = main("info2")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(Payment::class.java.name, tap(m, dialog.findViewById(R.id.subcribe))!!.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun storeLinksUseMarketElseTheWebPage() {
        // With activity checks on, starting an intent nothing can handle throws, so the screen's
        // fallback from market links is exercised.
        shadowOf(app).checkActivities(true)
        // Registers a fake activity with a VIEW filter for the scheme, so intents using that
        // scheme resolve.
        fun handle(scheme: String) {
            val c = ComponentName("store.$scheme", "View")
            shadowOf(app.packageManager).addActivityIfNotPresent(c)
            shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme)
            })
        }
        // Only web schemes resolve here, so all four buttons must fall back to web store pages,
        // with different pages for the home and dialog more-apps buttons.
        handle("http"); handle("https")
        val m = main()
        // Back shows the close dialog, whose rate and more buttons are tested alongside the home
        // screen's.
        m.onBackPressed()
        val d = ShadowDialog.getLatestDialog()
        val buttons = listOf<View>(m.rate!!, m.moreappslayout!!, d.findViewById(R.id.rate), d.findViewById(R.id.more))
        assertEquals(listOf("https://play.google.com/store/apps/details?id=" + app.packageName,
            "http://play.google.com/store/search?q=pub:EXAMPLE STUDIO",
            "https://play.google.com/store/apps/details?id=" + app.packageName,
            "http://play.google.com/store/apps/developer?id=EXAMPLE STUDIO"),
            buttons.map { tap(m, it)!!.dataString })
        handle("market")
        assertEquals(listOf("market://details?id=" + app.packageName, "market://search?q=pub:EXAMPLE STUDIO"),
            buttons.map { tap(m, it)!!.dataString }.distinct())
    }

    @Test
    fun backShowsTheCloseDialogWhoseLinksOpenAndCloseFinishes() {
        // Each close control gets its own fresh Main, because either one finishes the activity.
        for (close in listOf(R.id.close, R.id.closeb)) {
            val m = main()
            m.onBackPressed()
            val d: Dialog = ShadowDialog.getLatestDialog()
            assertTrue(d.isShowing && !m.isFinishing)
            for (link in listOf(R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6, R.id.layout7)) {
                val i = tap(m, d.findViewById(link))!!
                assertTrue(i.dataString!!.startsWith("https://play.google.com/store/apps/details?id=com.example."))
                // Every promoted-app link must carry FLAG_ACTIVITY_NEW_TASK.
                assertTrue(i.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            }
            d.findViewById<View>(close).performClick()
            assertTrue(!d.isShowing && m.isFinishing)
        }
    }

    @Test
    fun consentGatheringEndsWithoutErrorAndAllowsAds() {
        val consent = GoogleMobileAdsConsentManager.getInstance(app)
        var ended = false
        // ended becomes true only for a null error, and idling delivers the posted callback before
        // ads permission and privacy options are checked.
        consent.gatherConsent(main()) { error -> ended = error == null }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ended && consent.canRequestAds && !consent.isPrivacyOptionsRequired)
    }
}
