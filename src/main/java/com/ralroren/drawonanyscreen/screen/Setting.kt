/*
 * Shows a settings screen that keeps a menu-panel opacity and four "yes"/"no" feature flags in the
 * private "Setting" preferences, and surrounds it with banner and interstitial ads unless a stored
 * "status" flag is true. onCreate reads the launch extra and the preferences, builds the banner
 * and preloads interstitials, then wires the seek bar and toggle buttons, which write to the
 * preferences as soon as they change. With ads enabled, leaving through the back arrow or the back
 * key goes through adsDisplay. Each exit path makes the same choice: reopen Main with
 * "open"="setting" when statusMsg is "no", otherwise just finish. The lifecycle methods pause,
 * resume and destroy the banner views only in the ads-enabled case.
 */
package com.ralroren.drawonanyscreen.screen

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.facebook.ads.Ad
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences

/**
 * Activity whose nullable view fields are all assigned in onCreate and then dereferenced with !!,
 * so none of them may be used before setContentView and the findViewById calls have run.
 */
@SuppressLint("SetTextI18n")
class Setting : AppCompatActivity() {
    var back: ImageView? = null
    var seekBar: SeekBar? = null
    var opacityvalues: TextView? = null
    /**
     * Stored alpha of menupanel, read from "opacity" with a default of 1f; the seek bar position
     * is derived from it in onCreate.
     */
    var opacityValue = 0.0f
    /**
     * One editor is shared by the seek bar and all four toggles, and each change is committed
     * synchronously right after it is put.
     */
    var editor: SharedPreferences.Editor? = null
    var settingperefrences: SharedPreferences? = null
    var menupanel: CardView? = null

    /**
     * Stays "no" unless the launching intent carries a "main" extra; "no" makes each exit start
     * Main with "open"="setting" instead of only finishing.
     */
    var statusMsg = "no"


    var texttoogle: ToggleButton? = null
    var shapetoogle: ToggleButton? = null
    var stickertoogle: ToggleButton? = null
    var imagetoogle: ToggleButton? = null

    /**
     * Mirror the last value read for each flag; every click reads the preference again rather than
     * trusting these fields.
     */
    var addtextStr: String? = null
    var addshapeStr: String? = null
    var addstickerStr: String? = null
    var addimageStr: String? = null


    private var banner_container: LinearLayout? = null
    var admobInterstitial: InterstitialAd? = null
    var interstitialAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Copied from SubscribePerrfrences "status" in onCreate; when true, no ad is requested and
     * both ad containers are hidden.
     */
    var adsstatus: Boolean = false

    private var adContainerView: FrameLayout? = null
    var admobBanner: com.google.android.gms.ads.AdView? = null
    override fun onResume() {
        super.onResume()
        try{
            if (adsstatus){

            }else{
                // Only the AdMob banner is resumed, and any exception from it is swallowed so
                // resuming the screen does not fail because of the ad.
                if (admobBanner != null) admobBanner!!.resume()
            }
        }catch (_: Exception){}
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adsstatus){

        }else{
            // Releases both banner views and the Facebook interstitial; the AdMob interstitial has
            // no release step here.
            if (admobBanner != null) admobBanner!!.destroy()
            if (adView != null) adView!!.destroy()
            interstitialAd?.destroy()
        }
    }

    override fun onPause() {
        if (adsstatus){

        }else{
            // The banner is paused before the superclass call, the reverse of onResume, which
            // resumes it after.
            if (admobBanner != null) admobBanner!!.pause()
        }
        super.onPause()
    }
    /**
     * Facebook banner used as a fallback, created only when the AdMob banner fails to load.
     */
    var adView: com.facebook.ads.AdView? = null
    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner; for example
     * a 1080 px container at density 2.75 gives 392 dp. The width is only known after layout,
     * which is why this is called from a posted block.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density

        var adWidthPixels = adContainerView!!.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting)

        // Setting Navigation bar
        window.navigationBarColor = resources.getColor(R.color.bar)

        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // clear FLAG_TRANSLUCENT_STATUS flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // finally change the color
        window.statusBarColor = this.resources.getColor(R.color.bar)


        // getStringExtra gives null when the extra is absent, and the !! turns that into a
        // NullPointerException that is caught to fall back to "no".
        statusMsg = try {
            intent.getStringExtra("main")!!
        } catch (e: NullPointerException) {
            "no"
        }

        // The same "Setting" file holds opacity and the four "yes"/"no" flags.
        settingperefrences = getSharedPreferences("Setting", MODE_PRIVATE)

        // The editor is created once here and reused by every listener below.
        editor = settingperefrences!!.edit()
        opacityValue = settingperefrences!!.getFloat("opacity", 1f)


        SubscribePerrfrences.init(this)
        adsstatus = SubscribePerrfrences.readbool("status", false)!!
        Log.e("status", "" + adsstatus)


        banner_container = findViewById(R.id.banner_container)
        adContainerView = findViewById(R.id.ad_view_container)
        // With ads disabled both containers are hidden and nothing else in this block runs;
        // otherwise the SDK is initialized and the AdMob banner is built after layout.
        if (adsstatus){
            banner_container!!.visibility = View.GONE
            adContainerView!!.visibility = View.GONE

        }else{
            MobileAds.initialize(this) {

            }
            // Posting defers the banner setup until the container has been measured, so getAdSize
            // can use its real width rather than the full screen width.
            adContainerView?.post {



                admobBanner = com.google.android.gms.ads.AdView(this@Setting)
                admobBanner!!.adUnitId = getString(R.string.admobbanner)

                // Clearing the container first keeps only one banner view inside it.
                adContainerView?.removeAllViews()
                adContainerView?.addView(admobBanner)


                admobBanner!!.setAdSize(getAdSize())


                val adRequest = AdRequest.Builder().build()

                admobBanner!!.loadAd(adRequest)
                admobBanner?.adListener = object : AdListener() {
                    // On success the AdMob container is shown and the Facebook container stays
                    // hidden.
                    override fun onAdLoaded() {
                        adContainerView?.visibility = View.VISIBLE
                        banner_container!!.visibility = View.GONE

                    }

                    // On failure the display switches to banner_container, and a Facebook banner
                    // is loaded into it; its own load callback keeps that container visible.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adContainerView?.visibility = View.GONE
                        banner_container!!.visibility = View.VISIBLE

                        // fall back to a Facebook banner, replacing one an earlier failure added
                        adView?.destroy()
                        banner_container!!.removeAllViews()
                        adView = com.facebook.ads.AdView(this@Setting, resources.getString(R.string.facebookbanner), com.facebook.ads.AdSize.BANNER_HEIGHT_50)
                        banner_container!!.addView(adView)
                        val adListener: com.facebook.ads.AdListener = object : com.facebook.ads.AdListener {
                            override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {
                                // Ad error callback
                            }

                            override fun onAdLoaded(ad: Ad) {
                                adContainerView?.visibility = View.GONE
                                banner_container!!.visibility = View.VISIBLE
                            }

                            override fun onAdClicked(ad: Ad) {}
                            override fun onLoggingImpression(ad: Ad) {}
                        }

                        adView!!.loadAd(adView!!.buildLoadAdConfig().withAdListener(adListener).build())
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdClosed() {
                    }
                }
            }
        }

        // Both interstitials are preloaded when the screen opens, so adsDisplay can show one at
        // once when the user leaves.
        if (!adsstatus){

            // admob start
            var adRequest = AdRequest.Builder().build()

            InterstitialAd.load(this,resources.getString(R.string.admobintrestial), adRequest, object :
                InterstitialAdLoadCallback() {
                // Stores the loaded ad in the field that adsDisplay checks first.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The admobInterstitial reference will be null until
                    // an ad is loaded.
                    admobInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error
                    admobInterstitial = null
                }
            })
            // admob end

            // facebook start
            interstitialAd = com.facebook.ads.InterstitialAd(this,resources.getString(R.string.facebookintrestial))
            val interstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {}
                // When the Facebook interstitial was shown, closing it is what leaves the screen,
                // using the same Main-or-finish rule as the other exits.
                override fun onInterstitialDismissed(ad: Ad) {


                    if (statusMsg == "no"){
                        val intent = Intent(this@Setting, Main::class.java)
                        intent.putExtra("open", "setting")
                        startActivity(intent)
                        finish()
                    }else{
                        finish()
                    }

                }

                override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {}
                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }
            // The listener is attached through the load config, so onInterstitialDismissed fires
            // only for this instance.
            interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig().withAdListener(interstitialAdListener).build())
            // facebook end

        }



        back = findViewById(R.id.back)

        // With ads disabled the arrow leaves at once; otherwise adsDisplay decides whether an ad
        // is shown before leaving.
        back!!.setOnClickListener{
            if (adsstatus){

                if (statusMsg == "no"){
                    val intent = Intent(this, Main::class.java)
                    intent.putExtra("open", "setting")
                    startActivity(intent)
                    finish()
                }else{
                    finish()
                }

            }else{
                adsDisplay()
            }
        }



        opacityvalues = findViewById(R.id.opacityvalues)
        menupanel = findViewById(R.id.menupanel)
        seekBar = findViewById(R.id.seekbar)


        // Seekbar
        menupanel!!.alpha = opacityValue

        // Maps opacity to progress as value*10-3 and shows (progress+3)*10 percent; for example 1f
        // gives progress 7 and "100%", and 0.5f gives 2 and "50%".
        val progressValue = (opacityValue * 10f - 3f).toInt()
        seekBar!!.progress = progressValue
        opacityvalues!!.text = "${((progressValue) + 3) * 10}%"



        // The listener is attached after the initial progress is set, so loading the stored value
        // does not write it back.
        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progressValue: Int, p2: Boolean) {
                var progressValue = progressValue

                // Undoes the offset of 3, so progress 0 gives alpha 0.3 and "30%", and progress 7
                // gives alpha 1.0 and "100%"; each move is saved at once.
                progressValue += 3
                opacityvalues!!.text = "${progressValue * 10}%"
                val floatValue = progressValue.toFloat()/10.0f
                menupanel!!.alpha = floatValue

                editor!!.putFloat("opacity", floatValue)
                editor!!.commit()
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}
            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })



        texttoogle = findViewById(R.id.texttoogle)
        shapetoogle = findViewById(R.id.shapetoogle)
        stickertoogle = findViewById(R.id.stickertoogle)
        imagetoogle = findViewById(R.id.imagetoogle)

        // A missing key defaults to "yes", so each feature starts switched on; the match ignores
        // case, and any other stored value shows the off background.
        addtextStr = settingperefrences!!.getString("txt", "yes")
        if (addtextStr.equals("yes",true)){
            texttoogle!!.setBackgroundResource(R.drawable.on)
        }else{
            texttoogle!!.setBackgroundResource(R.drawable.off)
        }

        addshapeStr = settingperefrences!!.getString("shape", "yes")
        if (addshapeStr.equals("yes",true)){
            shapetoogle!!.setBackgroundResource(R.drawable.on)
        }else{
            shapetoogle!!.setBackgroundResource(R.drawable.off)
        }

        addstickerStr = settingperefrences!!.getString("sticker", "yes")
        if (addstickerStr.equals("yes",true)){
            stickertoogle!!.setBackgroundResource(R.drawable.on)
        }else{
            stickertoogle!!.setBackgroundResource(R.drawable.off)
        }

        addimageStr = settingperefrences!!.getString("image", "yes")
        if (addimageStr.equals("yes",true)){
            imagetoogle!!.setBackgroundResource(R.drawable.on)
        }else{
            imagetoogle!!.setBackgroundResource(R.drawable.off)
        }

        // Each toggle reads its stored value again on click, flips it, swaps the on/off background
        // and commits; the four listeners differ only in key and button.
        texttoogle!!.setOnClickListener{
            addtextStr = settingperefrences!!.getString("txt", "yes")
            if (addtextStr.equals("yes",true)){
                texttoogle!!.setBackgroundResource(R.drawable.off)
                editor!!.putString("txt", "no")
                editor!!.commit()
            }else{
                texttoogle!!.setBackgroundResource(R.drawable.on)
                editor!!.putString("txt", "yes")
                editor!!.commit()
            }
        }

        shapetoogle!!.setOnClickListener{
            addshapeStr = settingperefrences!!.getString("shape", "yes")
            if (addshapeStr.equals("yes",true)){
                shapetoogle!!.setBackgroundResource(R.drawable.off)
                editor!!.putString("shape", "no")
                editor!!.commit()
            }else{
                shapetoogle!!.setBackgroundResource(R.drawable.on)
                editor!!.putString("shape", "yes")
                editor!!.commit()
            }
        }

        stickertoogle!!.setOnClickListener{
            addstickerStr = settingperefrences!!.getString("sticker", "yes")
            if (addstickerStr.equals("yes",true)){
                stickertoogle!!.setBackgroundResource(R.drawable.off)
                editor!!.putString("sticker", "no")
                editor!!.commit()
            }else{
                stickertoogle!!.setBackgroundResource(R.drawable.on)
                editor!!.putString("sticker", "yes")
                editor!!.commit()
            }
        }

        imagetoogle!!.setOnClickListener{
            addimageStr = settingperefrences!!.getString("image", "yes")
            if (addimageStr.equals("yes",true)){
                imagetoogle!!.setBackgroundResource(R.drawable.off)
                editor!!.putString("image", "no")
                editor!!.commit()
            }else{
                imagetoogle!!.setBackgroundResource(R.drawable.on)
                editor!!.putString("image", "yes")
                editor!!.commit()
            }
        }

    }

    /**
     * Chooses what happens on leaving: a loaded AdMob interstitial is shown first, then a loaded
     * and still valid Facebook interstitial, and if neither is ready a fresh AdMob ad is requested
     * and the screen is left at once.
     */
    fun adsDisplay(){
        if (admobInterstitial != null) {
            admobInterstitial!!.show(this)

            // The screen is left from these callbacks, not here, so the activity stays open until
            // the ad is dismissed or fails to show.
            admobInterstitial!!.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {

                    // A replacement ad is requested before leaving, and its callback stores it in
                    // admobInterstitial.
                    var adRequest = AdRequest.Builder().build()

                    InterstitialAd.load(this@Setting, resources.getString(R.string.admobintrestial), adRequest, object :
                        InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // The admobInterstitial reference will be null until
                            // an ad is loaded.
                            admobInterstitial = interstitialAd
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Handle the error
                            admobInterstitial = null
                        }
                    })

                    if (statusMsg == "no"){
                        val intent = Intent(this@Setting, Main::class.java)
                        intent.putExtra("open", "setting")
                        startActivity(intent)
                        finish()
                    }else{
                        finish()
                    }


                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // The ad can't be shown: it is dropped and the screen is left as on dismissal.
                    admobInterstitial = null
                    onAdDismissedFullScreenContent()
                }

                // Clearing the field once the ad is shown keeps adsDisplay from offering this ad
                // again; the next one comes from the reload on dismissal.
                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    admobInterstitial = null

                }
            }

        }else{

            // isAdInvalidated keeps an expired Facebook ad from being shown; leaving is then
            // handled by onInterstitialDismissed.
            if (interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated){
                interstitialAd!!.show()

            }else{
                // No ad is ready, so a new AdMob request is started and the screen is left without
                // waiting for it.
                var adRequest = AdRequest.Builder().build()

                InterstitialAd.load(this@Setting, resources.getString(R.string.admobintrestial), adRequest, object :
                    InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The admobInterstitial reference will be null until
                        // an ad is loaded.
                        admobInterstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Handle the error
                        admobInterstitial = null
                    }
                })

                if (statusMsg == "no"){
                    val intent = Intent(this, Main::class.java)
                    intent.putExtra("open", "setting")
                    startActivity(intent)
                    finish()
                }else{
                    finish()
                }
            }




        }
    }

    /**
     * Mirrors the back arrow: leaves directly when ads are disabled, otherwise defers to
     * adsDisplay.
     */
    override fun onBackPressed() {
        if (adsstatus){
            if (statusMsg == "no"){
                val intent = Intent(this@Setting, Main::class.java)
                intent.putExtra("open", "setting")
                startActivity(intent)
                finish()
            }else{
                finish()
            }
        }else{
            adsDisplay()
        }

    }




}
