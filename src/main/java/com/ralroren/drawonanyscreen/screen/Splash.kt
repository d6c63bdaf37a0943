/*
 * Shows a splash screen for five seconds, then routes to Info1 on the first launch or to Main
 * afterwards. In parallel, checkSubscription asks Google Play for owned subscriptions and rewrites
 * the "status" flag in SubscribePerrfrences. The navigation does not wait for that check, so the
 * flag may be updated after the next screen has opened.
 */
package com.ralroren.drawonanyscreen.screen

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences

class Splash : AppCompatActivity() {
     var settingperefrences:SharedPreferences? = null
      var editor:SharedPreferences.Editor? = null
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        window.navigationBarColor = resources.getColor(R.color.bar)
        val window = window
        val statusBarColor = getResources().getColor(R.color.bar)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = statusBarColor
        settingperefrences = getSharedPreferences("Setting", Context.MODE_PRIVATE)
        editor = settingperefrences!!.edit()
        // The store is initialised before checkSubscription, because its callback writes "status".
        SubscribePerrfrences.init(this)
        checkSubscription()
        // Posted to the main thread with a 5000 ms delay. "initial" defaults to true when it is
        // absent, so a fresh install goes to Info1 with transparent=2 and type="splash", and then
        // stores false so every later launch goes to Main.
        Handler().postDelayed({
            if (settingperefrences!!.getBoolean("initial", true)) {
                startActivity(Intent(this@Splash, Info1::class.java).putExtra("transparent",2).putExtra("type","splash"))
                editor!!.putBoolean("initial",false)
                editor!!.commit()
            } else {
                val i = Intent(this@Splash, Main::class.java)
                i.putExtra("open", "splash")
                startActivity(i)
            }
            finish()
        }, 5000)
    }

    /**
     * Created in checkSubscription and used only to read existing subscriptions.
     */
    var billingClient : BillingClient? = null

    private fun checkSubscription()  {
        // The purchase listener is empty because this screen never launches a purchase flow.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener{  billingResult, purchase -> }.build()
        billingClient!!.startConnection(
            object : BillingClientStateListener {
                // A disconnect is only logged. There is no retry, so the stored "status" keeps its
                // previous value.
                override fun onBillingServiceDisconnected() {
                    Log.e("SubTest","Disconnect")
                }
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchaseList ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                               // Only the first SKU of each purchase is compared. The first
                               // PURCHASED entry with SKU draw1, draw2 or draw3 writes true and
                               // stops the loop. Any other entry writes false and the loop
                               // continues. For example, [pending draw1, purchased draw2] writes
                               // false and then true, ending at true. An empty list writes
                               // nothing, so the earlier value remains.
                               for(i in 0 until purchaseList.size){
                                    if(purchaseList.get(i).purchaseState != Purchase.PurchaseState.PURCHASED){
                                        Log.e("draw4","no subscribe")
                                        SubscribePerrfrences.writebool("status",false)
                                        continue
                                    }
                                    if(purchaseList.get(i).skus.get(0).equals("draw1")){
                                        Log.e("draw1",""+purchaseList.get(i).toString())
                                        SubscribePerrfrences.writebool("status",true)
                                        break
                                    }else if(purchaseList.get(i).skus.get(0).equals("draw2")){
                                        Log.e("draw2",""+purchaseList.get(i).toString())
                                        SubscribePerrfrences.writebool("status",true)
                                        break
                                    }else if(purchaseList.get(i).skus.get(0).equals("draw3")){
                                        Log.e("draw3",""+purchaseList.get(i).toString())
                                        SubscribePerrfrences.writebool("status",true)
                                        break
                                    }else{
                                        Log.e("draw4","no subscribe")
                                        SubscribePerrfrences.writebool("status",false)
                                    }
                                }

                            }
                        }
                    }
                }
            })
    }



}
