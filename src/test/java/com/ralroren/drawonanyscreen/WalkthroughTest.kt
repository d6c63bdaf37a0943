/*
 * Walks the how-to screens Info1 and Info2 by building each activity from the intent the previous
 * one started and tapping its buttons. Every hop checks the target class and its "transparent"
 * extra, which is 2 from the splash route, 1 from Main and 0 after going back. From the splash
 * route the walk ends in Main; from Main's how-to entry it ends by only finishing.
 */
package com.ralroren.drawonanyscreen

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ralroren.drawonanyscreen.screen.Info1
import com.ralroren.drawonanyscreen.screen.Info2
import com.ralroren.drawonanyscreen.screen.Main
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
class WalkthroughTest {
    @Before
    fun setUp() = resetApp()

    /**
     * Builds whichever activity class the intent names, so a started intent can be replayed as the
     * next screen; the cast is unchecked.
     */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun tap(a: Activity, id: Int): Intent? {
        a.findViewById<View>(id).performClick()
        // null when the tap started no activity.
        return shadowOf(a).nextStartedActivity
    }

    private fun check(i: Intent?, cls: Class<*>, status: Int): Intent {
        assertEquals(cls.name, i!!.component!!.className)
        // Main's intent isn't checked for transparent; for the others a default of -1 makes a
        // missing extra fail.
        if (cls != Main::class.java) assertEquals(status, i.getIntExtra("transparent", -1))
        return i
    }

    @Test
    fun firstRunWalksInfo1ToInfo2BackAndOnToMain() {
        val app = RuntimeEnvironment.getApplication()
        val info1 = open(Intent(app, Info1::class.java).putExtra("transparent", 2).putExtra("type", "splash"))
        val toInfo2 = check(tap(info1, R.id.next), Info2::class.java, 2)
        assertEquals("splash", toInfo2.getStringExtra("type"))
        assertTrue(info1.isFinishing)
        // Another Info2 built from the same intent finishes into Main with open "info2".
        assertEquals("info2", check(tap(open(toInfo2), R.id.finish), Main::class.java, 0).getStringExtra("open"))
        val info2 = open(toInfo2)
        // Back from Info2 opens Info1 with transparent 0, not 2; the next hop keeps 0 and finish
        // still leads to Main.
        val back = check(tap(info2, R.id.back), Info1::class.java, 0)
        assertTrue(info2.isFinishing)
        val again = check(tap(open(back), R.id.next), Info2::class.java, 0)
        check(tap(open(again), R.id.finish), Main::class.java, 0)
    }

    @Test
    fun howToFromMainJustClosesAtTheEnd() {
        val app = RuntimeEnvironment.getApplication()
        val main = open(Intent(app, Main::class.java).putExtra("open", "splash"))
        val info1 = check(tap(main, R.id.howtouselayout), Info1::class.java, 1)
        val info2 = open(check(tap(open(info1), R.id.next), Info2::class.java, 1))
        // From Main's entry, finish starts nothing and only closes.
        assertNull(tap(info2, R.id.finish))
        assertTrue(info2.isFinishing)
    }
}
