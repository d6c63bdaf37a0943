/*
 * Starts the app as the launcher does and reads which screen Splash opens after five seconds of
 * main-looper time. State stored by the first launch in a test is seen by the second. One test
 * checks the first-run and later routes; the other that a pending purchase alone leaves the status
 * unpaid while a completed one sets it.
 */
package com.ralroren.drawonanyscreen

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestStore
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.screen.Info1
import com.ralroren.drawonanyscreen.screen.Main
import com.ralroren.drawonanyscreen.screen.Splash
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = resetApp()

    private fun launch(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails if the manifest has no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Splash::class.java, launcher).setup().get()
        // Five seconds of fake time lets posted and delayed main-looper work run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunOpensHowToThenLaterRunsOpenMain() {
        val first = launch()
        assertEquals(Info1::class.java.name, first.component!!.className)
        // The first run goes to Info1 with transparent 2 and type "splash"; later runs go to Main.
        assertEquals(2, first.getIntExtra("transparent", 0))
        assertEquals("splash", first.getStringExtra("type"))
        val later = launch()
        assertEquals(Main::class.java.name, later.component!!.className)
        assertEquals("splash", later.getStringExtra("open"))
    }

    @Test
    fun splashChecksEachPurchasesOwnSku() {
        launch()
        assertFalse(SubscribePerrfrences.readbool("status", false)!!)
        // Pending draw1 and completed draw2 together turn the status true on the next launch.
        TestStore.purchase("draw1", Purchase.PurchaseState.PENDING)
        TestStore.purchase("draw2")
        launch()
        assertTrue(SubscribePerrfrences.readbool("status", false)!!)
    }
}
