/*
 * Runs a screen that wires buttons to other activities and store pages, shows a subscription
 * prompt and an exit dialog, and either hides the banner area or loads an AdMob adaptive banner
 * that falls back to a Facebook banner. The start button walks a chain of checks: overlay
 * permission, image-read permission, exemption from battery optimization, then a route chosen by
 * manufacturer and Android version. Request code 1 returns to onRequestPermissionsResult and code
 * 101 to onActivityResult, and both repeat the same final routing. Preferences, the ad flag, the
 * views and the dialogs are all set in onCreate and read by the later lifecycle callbacks.
 */
package com.ralroren.drawonanyscreen.screen

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.utils.GoogleMobileAdsConsentManager

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class Main : AppCompatActivity() {
    /**
     * Button that starts the permission and routing chain; its click handler is set in onCreate.
     */
    var startservices: FloatingActionButton? = null
    /**
     * Holds the AdMob banner; getAdSize reads its width, and it is hidden whenever the Facebook
     * banner is shown instead.
     */
    @JvmField
    var adContainerView: FrameLayout? = null

    // Consent Management
    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager
    /**
     * Guards initializeMobileAdsSdk so that the consent callback and the check in onCreate, which
     * can both pass, initialize the SDK at most once between them.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private val initialLayoutComplete = AtomicBoolean(false)

    /**
     * Converts the available width from pixels to density-independent units and asks AdMob for an
     * anchored adaptive banner of that width. For example, a 1080 px container at density 2.75
     * gives 1080 / 2.75 = 392.7, truncated to 392.
     */
    private fun getAdSize(): AdSize {
        // Use the container width, or the screen width if the container is not laid out yet.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // adContainerView must already be set; this is only called from inside its post block,
        // after the view has been attached.
        val adWidthPixels = adContainerView!!.width.toFloat()
        // A width of 0 means the container has not been measured yet, so the full screen width
        // stands in for it.
        val widthPixels = if (adWidthPixels == 0f) outMetrics.widthPixels.toFloat() else adWidthPixels

        val adWidth = (widthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value and sets it to true atomically, so only the first
        // caller gets past this return.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        MobileAds.initialize(this) {}

        if (initialLayoutComplete.get()) {
        }
    }

    /**
     * The Facebook banner. onAdFailedToLoad creates it and adds it to banner_container, and it is
     * destroyed in onDestroy.
     */
    var adView: AdView? = null
    /**
     * The AdMob banner. It is created inside the container's post block, so it stays null until
     * that block runs or when adsstatus is true; the safe calls in the lifecycle methods allow for
     * this.
     */
    var admobBanner: com.google.android.gms.ads.AdView? = null
    override fun onResume() {
        // Runs after onCreate, so cleartoogle and settingperefrences are already set here.
        super.onResume()
        // The background here follows the key named by R.string.clearDrawing ("draw"), the one the
        // toggle in onCreate reads and writes.
        if (settingperefrences!!.getBoolean(
                resources.getString(R.string.clearDrawing),
                false
            )
        ) {
            // Only the background is refreshed here; the toggle's checked state is left as it is.
            cleartoogle!!.setBackgroundResource(R.drawable.on)
        } else {
            cleartoogle!!.setBackgroundResource(R.drawable.off)
        }

        // Any exception thrown while resuming the banner is caught and ignored, so the screen
        // still resumes.
        try {
            if (!adsstatus) {
                admobBanner?.resume()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Both banners are released here, but only when ads were in use; a subscriber never created
     * either of them.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!adsstatus) {
            admobBanner?.destroy()
            adView?.destroy()
        }
    }

    /**
     * The banner is paused before super.onPause, the reverse of onResume, which resumes it after
     * super.
     */
    override fun onPause() {
        if (!adsstatus) {
            admobBanner?.pause()
        }
        super.onPause()
    }

    /**
     * Editor on the "Setting" preferences. Every write below goes through commit, which writes
     * synchronously before the next step, such as finish, runs.
     */
    var editor: SharedPreferences.Editor? = null
    var settingperefrences: SharedPreferences? = null
    /**
     * True hides both banner containers and skips every ad lifecycle call. It is read once in
     * onCreate from SubscribePerrfrences under "status".
     */
    var adsstatus: Boolean = false
    @JvmField
    var banner_container: LinearLayout? = null
    var adsblock: ImageView? = null
    var rate: ImageView? = null
    var moreappslayout: RelativeLayout? = null
    var setting: RelativeLayout? = null
    var cleartoogle: ToggleButton? = null
    var creationlayout: RelativeLayout? = null
    var howtouselayout: RelativeLayout? = null
    /**
     * Exit dialog built once in onCreate and shown by onBackPressed.
     */
    var closedialog: Dialog? = null
    var maintype = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        window.setNavigationBarColor(getResources().getColor(R.color.bar))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.setStatusBarColor(getResources().getColor(R.color.bar))
        }
        val main = this
        val mContext: Context = this@Main

        // gatherConsent reports back through the callback later, while the canRequestAds check
        // after it uses consent from an earlier session. This lets ads start without waiting.
        googleMobileAdsConsentManager =
            GoogleMobileAdsConsentManager.getInstance(applicationContext)
        googleMobileAdsConsentManager.gatherConsent(
            this
        ) { consentError ->
            if (consentError != null) {
                // Consent not obtained in current session.
                Log.d("TAG", consentError.errorCode.toString() + ": " + consentError.message)
            }
            // The callback can run after the direct check below has already initialized the SDK;
            // the AtomicBoolean turns this second call into a no-op.
            if (googleMobileAdsConsentManager.canRequestAds) {
                initializeMobileAdsSdk()
            }

            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired) {
                // Regenerate the options menu to include a privacy setting.
                invalidateOptionsMenu()
            }
        }

        // This sample attempts to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds) {
            initializeMobileAdsSdk()
        }
        settingperefrences = getSharedPreferences("Setting", MODE_PRIVATE)
        editor = settingperefrences!!.edit()
        // SubscribePerrfrences must be initialized with a context before readbool is called.
        SubscribePerrfrences.init(mContext)
        // The !! throws if readbool returns null.
        adsstatus = SubscribePerrfrences.readbool("status", false)!!
        banner_container = findViewById<LinearLayout>(R.id.banner_container)
        adContainerView = findViewById<FrameLayout>(R.id.ad_view_container)
        // For a subscriber both banner areas are removed from the layout and no ad objects are
        // created.
        if (adsstatus) {
            banner_container!!.setVisibility(View.GONE)
            adContainerView!!.setVisibility(View.GONE)
        } else {
            // Start loading ads here...
            MobileAds.initialize(mContext) { initializationStatus: InitializationStatus? -> }
            // Deferring to post lets the container be laid out first, so getAdSize can usually
            // read a real width instead of falling back to the screen width.
            adContainerView?.post {
                admobBanner = com.google.android.gms.ads.AdView(this@Main)
                admobBanner!!.adUnitId = getString(R.string.admobbanner)
                adContainerView?.removeAllViews()
                adContainerView?.addView(admobBanner)
                // The size is set before loadAd, which is the order AdMob needs for a banner.
                admobBanner!!.setAdSize(getAdSize())
                val adRequest = AdRequest.Builder().build()

                admobBanner!!.loadAd(adRequest)
                // Fall back to a Facebook banner when the AdMob banner fails to load.
                admobBanner?.setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                    }

                    // When the AdMob banner fails, its container is hidden and a Facebook banner
                    // is added to banner_container, in place of one an earlier failure added.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adContainerView?.setVisibility(View.GONE)
                        banner_container!!.setVisibility(View.VISIBLE)
                        // Destroying the previous Facebook banner and clearing the container keeps
                        // repeated failures from stacking several banners.
                        adView?.destroy()
                        banner_container!!.removeAllViews()
                        adView = AdView(
                            this@Main,
                            resources.getString(R.string.facebookbanner),
                            com.facebook.ads.AdSize.BANNER_HEIGHT_50
                        )
                        banner_container!!.addView(adView)
                        val listener: com.facebook.ads.AdListener =
                            object : com.facebook.ads.AdListener {
                                override fun onError(ad: Ad, adError: AdError) {
                                    // Ad error callback
                                }

                                // A Facebook banner that loaded is shown in place of the hidden
                                // AdMob container.
                                override fun onAdLoaded(ad: Ad) {
                                    adContainerView?.setVisibility(View.GONE)
                                    banner_container!!.setVisibility(View.VISIBLE)
                                }

                                override fun onAdClicked(ad: Ad) {
                                    // Ad clicked callback
                                }

                                override fun onLoggingImpression(ad: Ad) {
                                    // Ad impression logged callback
                                }
                            }

                        // Request an ad
                        adView!!.loadAd(
                            adView!!.buildLoadAdConfig()
                                .withAdListener(listener)
                                .build()
                        )
                    }

                    // If AdMob loads, its container is shown and the Facebook container is hidden,
                    // whichever one was visible before.
                    override fun onAdLoaded() {
                        adContainerView?.setVisibility(View.VISIBLE)
                        banner_container!!.setVisibility(View.GONE)
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClicked() {
                    }
                })
            }
        }
        adsblock = findViewById<ImageView>(R.id.adsblock)
        adsblock!!.setOnClickListener { view ->
            val intent = Intent(main, Payment::class.java)
            startActivity(intent)
        }
        rate = findViewById<ImageView>(R.id.rate)
        // The market: URI opens the Play Store app; if no activity handles it,
        // ActivityNotFoundException switches to the https page in a browser.
        rate!!.setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())
                )
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                )
                startActivity(intent)
            }
        }
        moreappslayout = findViewById<RelativeLayout>(R.id.moreappslayout)
        // Same fallback as rate: a market: search first, then a web search URL if no store app is
        // present.
        moreappslayout!!.setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:EXAMPLE STUDIO")
                )
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:EXAMPLE STUDIO")
                )
                startActivity(intent)
            }
        }

        setting = findViewById<RelativeLayout>(R.id.setting)
        setting!!.setOnClickListener {
            val intent1 = Intent(main, Setting::class.java)
            // The "main" extra set to "yes" is passed to Setting, as it is for Creation below.
            intent1.putExtra("main", "yes")
            startActivity(intent1)
        }
        cleartoogle = findViewById<ToggleButton>(R.id.cleartoogle)
        // The toggle shows the stored "draw" value, set before the listener is attached.
        if (settingperefrences!!.getBoolean("draw", false)) {
            cleartoogle!!.setBackgroundResource(R.drawable.on)
            cleartoogle!!.isChecked = true
        } else {
            cleartoogle!!.setBackgroundResource(R.drawable.off)
        }
        // Only this listener keeps the background and the stored value in step.
        cleartoogle!!.setOnCheckedChangeListener { compoundButton, ischecked ->
            if (ischecked) {
                cleartoogle!!.setBackgroundResource(R.drawable.on)
                editor!!.putBoolean("draw", true)
                editor!!.commit()
            } else {
                cleartoogle!!.setBackgroundResource(R.drawable.off)
                editor!!.putBoolean("draw", false)
                editor!!.commit()
            }
        }
        creationlayout = findViewById<RelativeLayout>(R.id.creationlayout)
        creationlayout!!.setOnClickListener {
            val intent1 = Intent(main, Creation::class.java)
            intent1.putExtra("main", "yes")
            startActivity(intent1)
        }
        howtouselayout = findViewById<RelativeLayout>(R.id.howtouselayout)
        howtouselayout!!.setOnClickListener {
            val intent = Intent(main, Info1::class.java)
            // Passes "transparent" as 1 to Info1; the "type" extra goes onto this activity's own
            // intent, not onto the one being started.
            intent.putExtra("transparent", 1)
            main.intent.putExtra("type", "main")
            startActivity(intent)
        }
        startservices = findViewById<FloatingActionButton>(R.id.startservices)
        startservices!!.setOnClickListener {
            // Traces: overlay denied and images denied goes to the outer else (DisplayPermission);
            // overlay denied but images granted enters here and goes to DisplayPermission; overlay
            // granted always enters. Either way, a missing overlay permission ends at
            // DisplayPermission and this screen finishes.
            if (Settings.canDrawOverlays(mContext) || checkAndRequestPermissions()) {
                if (!Settings.canDrawOverlays(mContext)) {
                    val displaypermission = Intent(mContext, DisplayPermission::class.java)
                    startActivity(displaypermission)
                    finish()
                } else {
                    // Overlay is granted here but image access is not, so the permission is
                    // requested with code 1 and the flow continues in onRequestPermissionsResult.
                    if (!checkAndRequestPermissions()) {
                        val storagePermissions: ArrayList<String> = ArrayList()
                        storagePermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        val mediaPermissions: ArrayList<String> = ArrayList()
                        mediaPermissions.add(android.Manifest.permission.READ_MEDIA_IMAGES)
                        // From Android 13 (TIRAMISU) image access is READ_MEDIA_IMAGES, and before
                        // it READ_EXTERNAL_STORAGE; checkAndRequestPermissions uses the same
                        // split.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(
                                main,
                                mediaPermissions.toTypedArray(),
                                1
                            )
                        } else {
                            ActivityCompat.requestPermissions(main, storagePermissions.toTypedArray(), 1)
                        }
                    } else {
                        val pm = getSystemService(POWER_SERVICE) as PowerManager
                        // Without the battery exemption the dialog asks for it, and the flow
                        // continues in onActivityResult with code 101.
                        if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                            batteryOptimizationDialog()
                        } else {
                            var manufacturer = Build.MANUFACTURER
                            manufacturer = manufacturer.lowercase(Locale.ROOT)
                            // Manufacturer is lowercased with Locale.ROOT so the comparison does
                            // not depend on the device locale.
                            if ("xiaomi" != manufacturer) {
                                startActivity(Intent(mContext, Transparent::class.java))
                                finish()
                            } else {
                                // Only xiaomi devices on Android 9 (P) or lower can reach
                                // Permission1.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    startActivity(Intent(mContext, Transparent::class.java))
                                    finish()
                                } else {
                                    // "permission" defaults to true, so Permission1 is shown only
                                    // on the first pass; it is set to false and committed before
                                    // leaving, so later passes go straight to Transparent.
                                    if (settingperefrences!!.getBoolean("permission", true)) {
                                        editor!!.putBoolean("permission", false)
                                        editor!!.commit()
                                        startActivity(Intent(mContext, Permission1::class.java))
                                        finish()
                                    } else {
                                        startActivity(Intent(mContext, Transparent::class.java))
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                val displaypermission = Intent(mContext, DisplayPermission::class.java)
                startActivity(displaypermission)
                finish()
            }
        }
        // The subscription prompt is built each time onCreate runs; back, close and subscribe all
        // dismiss it, and subscribe also opens Payment.
        val subscribedialog = Dialog(mContext)
        subscribedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        subscribedialog.setCancelable(true)
        subscribedialog.setContentView(R.layout.subscribedialog)
        val back = subscribedialog.findViewById<ImageView>(R.id.back)
        val close = subscribedialog.findViewById<ImageView>(R.id.close)
        val subcribe = subscribedialog.findViewById<AppCompatButton>(R.id.subcribe)
        back.setOnClickListener(OnClickListener { view: View? -> subscribedialog.dismiss() })

        close.setOnClickListener { view: View? -> subscribedialog.dismiss() }
        subcribe.setOnClickListener(OnClickListener { view: View? ->
            val intent = Intent(
                main,
                Payment::class.java
            )
            startActivity(intent)
            subscribedialog.dismiss()
        })
        // getStringExtra returns null when "open" is missing, and Kotlin's nullable equals gives
        // false for null against "splash". So the prompt shows unless this screen was opened with
        // "open" equal to "splash".
        if (intent.getStringExtra("open").equals("splash", ignoreCase = false).not()) {
            subscribedialog.show()
        }
        closedialog = Dialog(mContext)
        closedialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        closedialog!!.setContentView(R.layout.closedialog)
        // Touching outside does not dismiss the exit dialog, but setCancelable(true) still lets
        // the back key close it.
        closedialog!!.setCanceledOnTouchOutside(false)
        closedialog!!.setCancelable(true)
        val close1 = closedialog!!.findViewById<ImageView>(R.id.close)
        // Closing the exit dialog from its close icon also finishes this activity, so back
        // followed by close exits the screen.
        close1.setOnClickListener {
            closedialog!!.dismiss()
            finish()
        }
        closedialog!!.findViewById<RelativeLayout>(R.id.layout1)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.pdfsigner"))
                // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task, and this activity
                // stays open under the dialog.
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        closedialog!!.findViewById<RelativeLayout>(R.id.layout2)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.invoicemaker"))
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        closedialog!!.findViewById<RelativeLayout>(R.id.layout3)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.texttoaudio"))
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        closedialog!!.findViewById<RelativeLayout>(R.id.layout4)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.cvmaker"))
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        closedialog!!.findViewById<RelativeLayout>(R.id.layout5)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.livemic"))
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        closedialog!!.findViewById<RelativeLayout>(R.id.layout6)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bluetoothfinder"))
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        closedialog!!.findViewById<RelativeLayout>(R.id.layout7)
            .setOnClickListener(OnClickListener { v: View? ->
                val playstore =
                    Intent(Intent.ACTION_VIEW)
                playstore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.pdfslideshow"))
                playstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(playstore)
            })
        // This local rate is the dialog's Button; it shadows the field rate for the rest of
        // onCreate, and the field still refers to the ImageView.
        val rate = closedialog!!.findViewById<Button>(R.id.rate)
        val more = closedialog!!.findViewById<Button>(R.id.more)
        val closebutton = closedialog!!.findViewById<Button>(R.id.closeb)
        rate.setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())
                )
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                )
                startActivity(intent)
            }
        }
        // The fallback here is a developer-page URL, not the search URL that moreappslayout uses.
        more.setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:EXAMPLE STUDIO")
                )
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=EXAMPLE STUDIO")
                )
                startActivity(intent)
            }
        }
        // The closeb button behaves the same as the close icon: it dismisses the dialog and
        // finishes the activity.
        closebutton.setOnClickListener {
            closedialog!!.dismiss()
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which matches the single permission requested with
        // code 1. An empty array, such as from an interrupted request, matches neither branch and
        // does nothing.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                // From here on, the steps repeat the click handler's path after image access is
                // granted, so any change to the routing must be made in all three places.
                batteryOptimizationDialog()
            } else {
                var manufacturer = Build.MANUFACTURER
                manufacturer = manufacturer.lowercase(Locale.ROOT)
                if ("xiaomi" != manufacturer) {
                    startActivity(Intent(this, Transparent::class.java))
                    finish()
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        startActivity(Intent(this, Transparent::class.java))
                        finish()
                    } else {
                        if (settingperefrences!!.getBoolean("permission", true)) {
                            editor!!.putBoolean("permission", false)
                            editor!!.commit()
                            startActivity(Intent(this, Permission1::class.java))
                            finish()
                        } else {
                            startActivity(Intent(this, Transparent::class.java))
                            finish()
                        }
                    }
                }
            }
        } else if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial only shows a toast and leaves the screen open, so the user can press start
            // again.
            Toast.makeText(this, "Please allow storage permission", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing below Android 6 (M), so on those versions a click that reaches this point
     * leaves the user on this screen.
     */
    private fun batteryOptimizationDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val main = this
            val alertDialog: AlertDialog = AlertDialog.Builder(main).setTitle("Background Running Permission").setMessage("Allow permission to run app in background")
                .setPositiveButton("OK") { dialog, which ->
                    val intent = Intent()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // This intent opens the system prompt that exempts this package, named by
                        // the package: URI, from battery optimization; the result comes back to
                        // onActivityResult with code 101.
                        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        intent.data = Uri.parse("package:" + main.packageName)
                        startActivityForResult(intent, 101)
                    }
                    dialog.dismiss()
                }.setNegativeButton("Cancel") { dialog, which ->
                    finish()
                    dialog.dismiss()
                }.create()
            showCustomDialog(alertDialog)
        }
    }

    fun showCustomDialog(alertDialog: AlertDialog) {
        // Sets the window animation from R.style.DialogTheme before the dialog is shown.
        alertDialog.window!!.attributes.windowAnimations = R.style.DialogTheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An overlay window type needs draw-over-apps permission; each path into
            // batteryOptimizationDialog runs only after canDrawOverlays has been true.
            alertDialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            alertDialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK continues the routing, which is the same as after a grant in
        // onRequestPermissionsResult. RESULT_CANCELED shows a toast, and any other result code
        // does nothing.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            var manufacturer = Build.MANUFACTURER
            manufacturer = manufacturer.lowercase(Locale.ROOT)
            if ("xiaomi" != manufacturer) {
                startActivity(Intent(this, Transparent::class.java))
                finish()
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    startActivity(Intent(this, Transparent::class.java))
                    finish()
                } else {
                    if (settingperefrences!!.getBoolean("permission", true)) {
                        editor!!.putBoolean("permission", false)
                        editor!!.commit()
                        startActivity(Intent(this, Permission1::class.java))
                        finish()
                    } else {
                        startActivity(Intent(this, Transparent::class.java))
                        finish()
                    }
                }
            }
        } else if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "Please allow Background Running Permission", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Back never uses the default finish; it opens the exit dialog, and leaving happens only
     * through that dialog's close controls.
     */
    override fun onBackPressed() {
        closedialog!!.show()
    }

    /**
     * Despite its name, this only checks and never requests: it returns true when the image-read
     * permission for this Android version is granted. The startservices handler makes the request.
     */
    fun checkAndRequestPermissions(): Boolean {
        // Checking if Permission is granted or not.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
