/*
 * Presents three subscription offers priced from Google Play Billing, starts a purchase when one
 * is tapped, and acknowledges finished purchases so the premium flag in SubscribePerrfrences
 * becomes true. onCreate builds the BillingClient and connects it. A successful connection leads
 * to showProducts, which fills in the prices and makes each row clickable. Purchases made from the
 * billing sheet come back through the client's listener, while onResume re-queries owned
 * subscriptions; both routes pass unacknowledged, completed purchases to verifySubPurchase.
 * Because the view fields and the client are only set in onCreate, every other method relies on
 * onCreate having run first.
 */
package com.ralroren.drawonanyscreen.screen

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences

class Payment : AppCompatActivity() {


     var close: ImageView? = null
     var cancel: AppCompatButton? = null
       var subscribePerrfrences:SubscribePerrfrences? = null

    /**
     * Each price text and its row are paired with one SKU in showProducts: price1/first with
     * draw1, price2/second with draw2, and price3/third with draw3. They stay null until initViews
     * runs.
     */
    var price1:TextView? = null
    var first:RelativeLayout? = null
    var price2:TextView? = null
    var second:RelativeLayout? = null
    var price3:TextView? = null
    var third:RelativeLayout? = null

    /**
     * Created once in onCreate. Every later use dereferences it with !!, so any call that comes
     * before onCreate would throw.
     */
    private var billingClient: BillingClient? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment)
        // The bar colours only take effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added and
        // translucent status is cleared before statusBarColor is assigned.
        window.navigationBarColor = resources.getColor(R.color.purple_200)
        val window = window
        val statusBarColor = getResources().getColor(R.color.purple_200)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = statusBarColor
        // Must run before any purchase is acknowledged, since verifySubPurchase writes the
        // "status" flag through this store.
        SubscribePerrfrences.init(this)

        // The billing callbacks later dereference these views with !!, so they are looked up
        // before the connection is opened.
        initViews()
        close = findViewById(R.id.close)
        close!!.setOnClickListener {
            finish()
        }



        // This listener receives the outcome of launchBillingFlow. Only purchases in the PURCHASED
        // state that are not yet acknowledged go on to verifySubPurchase. A pending purchase is
        // skipped here and can be picked up by onResume once it completes. A null list is ignored
        // through let.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener{billingResult, purchase ->
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchase?.let {
                    for(purchases in purchase) {
                        if(purchases.purchaseState == Purchase.PurchaseState.PURCHASED && !purchases.isAcknowledged) {
                            verifySubPurchase(purchases)
                        }
                    }
                }
         }
        }.build()

        establishConnection()

        cancel = findViewById(R.id.cancel)
        cancel!!.setOnClickListener {

            // Opens the Google Play subscription management page in a new task, where the user can
            // cancel. This screen is not finished.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://play.google.com/store/account/subscriptions")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }
    }

    fun initViews(){
        first = findViewById(R.id.first)
        price1 = findViewById(R.id.price1)
        price2 = findViewById(R.id.price2)
        price3 = findViewById(R.id.price3)
        second = findViewById(R.id.second)
        third = findViewById(R.id.third)
    }
    /**
     * Only an OK setup result leads to showProducts, so after any other result the prices stay
     * unset and the rows are not clickable. A dropped service connection reconnects right away by
     * calling this method again.
     */
    fun establishConnection() {
        billingClient!!.startConnection(object : BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
                establishConnection()
            }

        })
    }

    /**
     * Asks for the details of the three subscription SKUs. The UI changes are wrapped in
     * runOnUiThread so they run on the main thread. A SKU missing from the reply leaves its row
     * without a price and without a click handler. For example, if draw2's price string is P,
     * price2 shows "P for 3 Month".
     */
    fun showProducts(){
        val skuList = ArrayList<String>()
        skuList.add("draw1")
        skuList.add("draw2")
        skuList.add("draw3")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        billingClient!!.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                skuDetailsList?.forEach { details ->
                    if (details.sku=="draw1") {
                        Log.e("price 1", "" + details.price)
                        runOnUiThread {
                            price1!!.setText(details.price + " Per Month")
                            first!!.setOnClickListener {
                                // If the connection dropped after the prices loaded, the tap only
                                // shows a toast and no purchase starts.
                                if (billingClient!!.isReady) {
                                    launchPurchaseFlow(details)
                                } else {
                                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show()
                                }

                            }
                        }
                    } else if (details.sku.equals("draw2")) {
                        Log.e("price 2", "" + details.price)
                        runOnUiThread {
                            price2!!.setText(details.price + " for 3 Month")
                            second!!.setOnClickListener {
                                if (billingClient!!.isReady) {
                                    launchPurchaseFlow(details)
                                } else {
                                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else if (details.sku.equals("draw3")) {
                        Log.e("price 3", "" + details.price)
                        runOnUiThread {
                            price3!!.setText(details.price + " for 6 Month")
                            third!!.setOnClickListener {
                                if (billingClient!!.isReady) {
                                    launchPurchaseFlow(details)
                                } else {
                                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Only opens the billing sheet. The result is delivered to the listener set in onCreate, not
     * returned here.
     */
    fun launchPurchaseFlow(skuDetails: SkuDetails?) {
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
            billingClient!!.launchBillingFlow(this@Payment, billingFlowParams)

    }

    /**
     * Acknowledges the purchase by its token. Only an OK result shows the toast and sets "status"
     * to true. On failure the purchase stays unacknowledged, so the next onResume query sends it
     * through here again. The two log lines run as soon as the request is issued, before the
     * acknowledgement result arrives.
     */
    fun verifySubPurchase(purchases: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchases.purchaseToken)
            .build()

        billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(this@Payment,"You are a premium user now", Toast.LENGTH_SHORT).show()
                SubscribePerrfrences.writebool("status",true)
            }
        }

        Log.d("TAG", "Purchase Time: ${purchases.purchaseTime}")
        Log.d("TAG", "Purchase OrderID: ${purchases.orderId}")
    }


    /**
     * Runs each time the screen returns, for example after the subscription page. It catches
     * purchases that completed outside the billing sheet or whose acknowledgement failed.
     * Purchases that are already acknowledged are skipped, so the flag is not rewritten for them.
     */
    override fun onResume() {
        super.onResume()
        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchaseList ->
            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchaseList) {
                    if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                        verifySubPurchase(purchase)
                    }
                }
            }
        }
    }








}
