/*
 * Shows the first of two information screens with a banner ad under it, then passes the user on to
 * Info2. onCreate reads the "type" and "transparent" extras and the stored "status" flag; when
 * that flag is true, both ad containers are hidden and no ad is requested. Otherwise, unless type
 * is "splash", it waits for the container to be laid out and sizes an adaptive AdMob banner from
 * the container's width. If that load fails, it swaps in a Facebook banner inside
 * banner_container. The lifecycle callbacks pause, resume and destroy those ad views, and the next
 * button forwards both extras to Info2.
 */
package com.ralroren.drawonanyscreen.screen

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences

class Info1 : AppCompatActivity() {
    /**
     * Value of the "transparent" extra; the next button passes it on to Info2 only for 0, 1 or 2,
     * and any other value makes the button do nothing.
     */
    var status: Int = 0
    var admobBanner: AdView? = null
    /**
     * Facebook fallback banner, created only after an AdMob load fails and replaced on each later
     * failure.
     */
    var adView: com.facebook.ads.AdView? = null
    /**
     * Copy of the stored "status" flag; true skips every ad load and every ad lifecycle call in
     * this activity.
     */
    var adsstatus: Boolean =false
    private var adContainerView: FrameLayout? = null
    private var banner_container: LinearLayout? = null

    /**
     * Resumes the AdMob banner after the base class; any exception from it is caught and dropped
     * so resuming the screen carries on.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!adsstatus) {
                admobBanner?.resume()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Releases both banners; either may still be null if no load was started or no fallback was
     * needed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!adsstatus) {
            admobBanner?.destroy()
            adView?.destroy()
        }
    }



    /**
     * Pauses the AdMob banner before the base class pauses the activity.
     */
    override fun onPause() {
        if (!adsstatus) {
            admobBanner?.pause()
        }
        super.onPause()
    }
    /**
     * Converts the container's width from pixels to density-independent units, which the adaptive
     * banner size expects.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Called only from inside the post callback in onCreate, so by then the container has
        // normally been measured.
        var adWidthPixels = adContainerView!!.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // For example, a 1080-pixel width at density 2.75 gives 392.7, which toInt truncates to
        // 392.
        val adWidth = (adWidthPixels / density).toInt()

        // Pass the adaptive ad width to the ad size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    var type:String?=null
    var next: FloatingActionButton? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info1)
        window.navigationBarColor =resources.getColor(R.color.bar)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.bar)
        type=intent.getStringExtra("type")
        status=intent.getIntExtra("transparent",0)
       SubscribePerrfrences.init(this)
        // The !! makes onCreate throw if readbool returns null.
        adsstatus=SubscribePerrfrences.readbool("status",false)!!
        Log.e("status",""+adsstatus)

        banner_container = findViewById(R.id.banner_container)

        adContainerView = findViewById<FrameLayout>(R.id.ad_view_container)
        if (adsstatus) {
            banner_container!!.visibility = View.GONE
            adContainerView!!.visibility =View.GONE
        } else {
            // Kotlin's equals on a nullable String returns false for a null type, so a missing
            // extra still loads ads.
            if (!type.equals("splash")){

                // Empty completion callback: the load below goes ahead without waiting for
                // initialization to finish.
                MobileAds.initialize(this) {}

                // Posting defers the banner setup until the container has been through layout, so
                // getAdSize can use its real width.
                adContainerView?.post {
                    admobBanner = AdView(this).apply {
                        adUnitId = getString(R.string.admobbanner)
                        // Clears any earlier views so only this banner sits in the container.
                        adContainerView?.removeAllViews()
                        adContainerView?.addView(this)
                        val adSize = this@Info1.getAdSize()
                        setAdSize(adSize)
                        val adRequest = AdRequest.Builder().build()
                        loadAd(adRequest)
                        // The listener is set after loadAd is called; it only moves visibility
                        // between the two containers.
                        adListener = object : AdListener() {
                            override fun onAdLoaded() {
                                adContainerView?.visibility =View.VISIBLE
                                banner_container!!.visibility =View.GONE
                            }

                            override fun onAdOpened() {}
                            override fun onAdClicked() {}
                            override fun onAdClosed() {}
                            // Shows the Facebook container in place of the AdMob one, then
                            // destroys any previous fallback banner before building a new one.
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                adContainerView?.visibility =View.GONE
                                banner_container!!.visibility =View.VISIBLE
                                // Fall back to a Facebook banner when AdMob fails
                                adView?.destroy()
                                banner_container!!.removeAllViews()
                                adView =
                                    com.facebook.ads.AdView(
                                        this@Info1,
                                        this@Info1.resources.getString(R.string.facebookbanner),
                                        com.facebook.ads.AdSize.BANNER_HEIGHT_50
                                    )
                                banner_container!!.addView(adView)



                                // onError takes no action, so banner_container stays visible
                                // whether or not the Facebook banner loads.
                                val loadAdConfig = adView!!.buildLoadAdConfig()
                                    .withAdListener(object : com.facebook.ads.AdListener {
                                        override fun onError(ad: Ad, adError: AdError) {
                                            // Ad error callback
                                        }

                                        override fun onAdLoaded(ad: Ad) {
                                            // Banner ad is loaded
                                            adContainerView?.visibility =View.GONE
                                            banner_container!!.visibility =View.VISIBLE
                                        }

                                        override fun onAdClicked(ad: Ad) {
                                            // Ad clicked callback
                                        }


                                        override fun onLoggingImpression(ad: Ad) {
                                            // Ad impression logged callback
                                        }



                                    }).build()
                                adView!!.loadAd(loadAdConfig)
                            }
                        }
                    }
                }

            } }


        next=findViewById(R.id.next)
        // Each branch forwards the same transparent value it read, together with type, and
        // finishes this activity so it is not left on the back stack.
        next!!.setOnClickListener {
            if (status==0){
                val intent=Intent(this,Info2::class.java)
                intent.putExtra("transparent",0)
                intent.putExtra("type",type)
                startActivity(intent)
                finish()
            }
            else if (status==1){
                val intent=Intent(this,Info2::class.java)
                intent.putExtra("transparent",1)
                intent.putExtra("type",type)
                startActivity(intent)
                finish()
            }
            else if (status==2){
                val intent=Intent(this,Info2::class.java)
                intent.putExtra("transparent",2)
                intent.putExtra("type",type)
                startActivity(intent)
                finish()
            }

        }






    }
}
