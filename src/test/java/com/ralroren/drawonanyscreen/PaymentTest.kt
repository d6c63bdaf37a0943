/*
 * Checks the Payment screen against a BillingClient that answers from in-memory product and
 * purchase lists by posting to the main looper, so each open and click idles that looper before
 * asserting. Prices come from products put in with TestStore before the screen opens, and the paid
 * flag is read back from SubscribePerrfrences under "status". The tests cover price labels, buying
 * a plan, acknowledging purchases found on opening, and the cancel and close buttons.
 */
package com.ralroren.drawonanyscreen

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestStore
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.screen.Payment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Before
    fun setUp() = resetApp()

    private fun open(): Payment {
        val payment = Robolectric.buildActivity(Payment::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return payment
    }

    private fun Payment.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Payment.price(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The !! fails the test if readbool gives null.
     */
    private fun paid() = SubscribePerrfrences.readbool("status", false)!!

    @Test
    fun pricesShowAndTheTappedPlansAcknowledgedPurchaseMakesThePremiumUser() {
        TestStore.product("draw1", "$1")
        TestStore.product("draw2", "$2")
        TestStore.product("draw3", "$3")
        val payment = open()
        // Each label is the product's price plus a fixed period: draw1 per month, draw2 for 3
        // months, draw3 for 6 months.
        assertEquals("$1 Per Month", payment.price(R.id.price1))
        assertEquals("$2 for 3 Month", payment.price(R.id.price2))
        assertEquals("$3 for 6 Month", payment.price(R.id.price3))
        val bought = TestStore.purchase("draw2")
        // Only draw2 is owned, so the first plan's flow ends as a user cancel and the user stays
        // unpaid.
        payment.click(R.id.first)
        assertFalse(paid())
        // The second plan gets the draw2 purchase, which the screen acknowledges by token and
        // turns into the paid status.
        payment.click(R.id.second)
        assertTrue(bought.isAcknowledged)
        assertTrue(paid())
        assertEquals("You are a premium user now", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onOpeningOnlyACompletedUnacknowledgedPurchaseIsAcknowledged() {
        // A pending purchase and an already acknowledged one both leave the status unpaid; a
        // completed, unacknowledged one pays on the next opening.
        TestStore.purchase("draw1", Purchase.PurchaseState.PENDING)
        TestStore.purchase("draw3", acknowledged = true)
        open()
        assertFalse(paid())
        TestStore.purchase("draw2")
        open()
        assertTrue(paid())
    }

    @Test
    fun unpaidStandInShowsNoPriceThenCancelOpensSubscriptionsAndCloseFinishes() {
        val payment = open()
        // With no products, the labels never get the period text.
        listOf(R.id.price1, R.id.price2, R.id.price3).forEach { assertFalse(payment.price(it).contains("Month")) }
        assertFalse(paid())
        payment.click(R.id.cancel)
        val page = shadowOf(payment).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://play.google.com/store/account/subscriptions", page.dataString)
        assertTrue(page.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertFalse(payment.isFinishing)
        payment.click(R.id.close)
        assertTrue(payment.isFinishing)
    }
}
