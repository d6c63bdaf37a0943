/*
 * Robolectric tests of how the app's screens place banner ads and handle interstitials when a
 * screen is left. Each test starts from resetApp() and launches screens through start(), which
 * sets up the activity and idles the main looper before anything is asserted. leave exits by the
 * back button or the back key. assertWentToMain checks that Main was opened with a given "open"
 * extra and that the screen is finishing. The tests cover free screens showing the second banner,
 * free screens leaving with no interstitial or one that fails to show, and paid screens with both
 * containers hidden.
 */
package com.ralroren.drawonanyscreen

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.screen.Creation
import com.ralroren.drawonanyscreen.screen.Info1
import com.ralroren.drawonanyscreen.screen.Info2
import com.ralroren.drawonanyscreen.screen.Main
import com.ralroren.drawonanyscreen.screen.Setting
import com.ralroren.drawonanyscreen.screen.Viewer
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
class AdsTest {
    @Before
    fun setUp() = resetApp()

    /**
     * An explicit intent from the test application for the given screen.
     */
    private fun intent(cls: Class<out Activity>) = Intent(RuntimeEnvironment.getApplication(), cls)

    // Each screen with the extras the app opens it with.
    private fun screens() = listOf(
        intent(Main::class.java).putExtra("open", "splash"),
        intent(Setting::class.java).putExtra("main", "yes"),
        intent(Creation::class.java).putExtra("main", "yes"),
        intent(Viewer::class.java).putExtra("path", "/none.png").putExtra("creation", true),
        intent(Info1::class.java).putExtra("transparent", 1),
        intent(Info2::class.java).putExtra("transparent", 1),
    )

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // Reads the class back from the intent's component, so one helper can launch every screen
        // in the list.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs the tasks posted while the activity was created, before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun Activity.box(id: Int) = findViewById<ViewGroup>(id)

    private fun Activity.leave(back: Boolean = true) {
        // true clicks the screen's view with id back; false calls onBackPressed directly.
        if (back) findViewById<View>(R.id.back).performClick() else onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertWentToMain(screen: Activity, open: String) {
        // Takes the next started intent. It is null if nothing was started, which fails at the
        // component check.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(Main::class.java.name, next.component!!.className)
        assertEquals(open, next.getStringExtra("open"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun admobBannerFailureBringsInTheFacebookBanner() {
        for (intent in screens()) {
            val screen = start(intent)
            val name = intent.component!!.className
            // For every free screen: the first container holds the Google Mobile Ads AdView but is
            // GONE, while the second container is shown holding the com.facebook.ads AdView.
            assertTrue(name, screen.box(R.id.ad_view_container).getChildAt(0) is com.google.android.gms.ads.AdView)
            assertEquals(name, View.GONE, screen.box(R.id.ad_view_container).visibility)
            assertEquals(name, View.VISIBLE, screen.box(R.id.banner_container).visibility)
            assertTrue(name, screen.box(R.id.banner_container).getChildAt(0) is com.facebook.ads.AdView)
        }
        // Info1 opened as the first-run splash (transparent 2, type splash) adds no banner to
        // either container.
        val firstRun = start(intent(Info1::class.java).putExtra("transparent", 2).putExtra("type", "splash"))
        assertEquals(0, firstRun.box(R.id.ad_view_container).childCount + firstRun.box(R.id.banner_container).childCount)
    }

    @Test
    fun leavingSettingOrCreationWithNoInterstitialReadyGoesStraightOn() {
        // Setting opened with main "no" leaves for Main with "setting". Creation with main "yes"
        // finishes without starting anything.
        val setting = start(intent(Setting::class.java).putExtra("main", "no"))
        setting.leave()
        assertWentToMain(setting, "setting")
        val creation = start(intent(Creation::class.java).putExtra("main", "yes"))
        creation.leave()
        assertNull(shadowOf(creation).nextStartedActivity)
        assertTrue(creation.isFinishing)
    }

    // A loaded AdMob interstitial that can't be shown when asked to.
    private fun adThatFailsToShow() = object : InterstitialAd() {
        var callback: FullScreenContentCallback? = null
        override fun getFullScreenContentCallback() = callback
        override fun setFullScreenContentCallback(c: FullScreenContentCallback?) { callback = c }
        override fun show(activity: Activity) {
            Handler(Looper.getMainLooper()).post { callback!!.onAdFailedToShowFullScreenContent(AdError("not shown")) }
        }
    }

    @Test
    fun anInterstitialThatFailsToShowIsDroppedAndTheScreenIsLeft() {
        val setting = start(intent(Setting::class.java).putExtra("main", "no")) as Setting
        // Replaces whatever interstitial the screen loaded with one that fails to show.
        setting.admobInterstitial = adThatFailsToShow()
        setting.leave()
        assertWentToMain(setting, "setting")
        // After the failure the screen has dropped its interstitial and has still left.
        assertNull(setting.admobInterstitial)
        val creation = start(intent(Creation::class.java).putExtra("main", "yes")) as Creation
        creation.admobInterstitial = adThatFailsToShow()
        // Creation is left by the back key here, covering the path the previous test did not.
        creation.leave(false)
        assertTrue(creation.isFinishing)
        assertNull(creation.admobInterstitial)
    }

    @Test
    fun paidScreensHideBothAdContainersAndLeaveAtOnce() {
        // With "status" written as true, every screen in the list behaves as paid.
        SubscribePerrfrences.writebool("status", true)
        for (intent in screens()) {
            val screen = start(intent)
            val name = intent.component!!.className
            assertEquals(name, View.GONE, screen.box(R.id.ad_view_container).visibility)
            assertEquals(name, View.GONE, screen.box(R.id.banner_container).visibility)
        }
        val setting = start(intent(Setting::class.java).putExtra("main", "no"))
        setting.leave()
        assertWentToMain(setting, "setting")
        // Opened from the panel (no extra): back button and back key both reopen Main and finish.
        for (button in listOf(true, false)) {
            // No extra, unlike the list entry, which opened Creation with main "yes".
            val creation = start(intent(Creation::class.java))
            creation.leave(button)
            assertWentToMain(creation, "creation")
        }
    }
}
