/*
 * Shows one saved drawing image and lets the user share or delete it, with a banner ad unless the
 * stored subscription flag is set. The file path and a creation flag arrive as intent extras. When
 * creation is false, onCreate also dismantles the floating drawing overlay held in
 * FloatingViewService's static fields, stops that service and cancels its notification. The ad
 * path loads an AdMob adaptive banner sized from its container; if that fails, a Facebook banner
 * goes into a second container instead. The lifecycle methods pause, resume and destroy these
 * banners only when ads are shown.
 */
package com.ralroren.drawonanyscreen.screen

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.services.FloatingViewService
import com.ralroren.drawonanyscreen.view.StickerView
import java.io.File

class Viewer : AppCompatActivity() {
    var imageview: ImageView? = null
    var back: ImageView? = null
    var share: ImageView? = null
    var delete: ImageView? = null
    /**
     * Read from the intent; false triggers the overlay teardown in onCreate.
     */
    var creation: Boolean = false
    var path: String? = null
    /**
     * True when the stored "status" flag is set; it hides both ad containers and gates every ad
     * lifecycle call below.
     */
    var adsstatus: Boolean = false
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.viewer)
        window.navigationBarColor = resources.getColor(R.color.bar)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.bar)
        back = findViewById<ImageView>(R.id.back)
        share = findViewById<ImageView>(R.id.share)
        delete = findViewById<ImageView>(R.id.delete)
        imageview = findViewById<ImageView>(R.id.imageview)
        SubscribePerrfrences.init(this)
        adsstatus = SubscribePerrfrences.readbool("status", false)!!
    Log.e("status",""+adsstatus)
        banner_container = findViewById(R.id.banner_container)
        adContainerView = findViewById(R.id.ad_view_container)

        // With ads off, both containers are hidden and no ad SDK is initialised.
        if (adsstatus){
            banner_container!!.visibility= View.GONE
            adContainerView!!.visibility = View.GONE

        }else{
            MobileAds.initialize(this) {}
            // Posting defers the banner build until the container has been laid out, so adSize can
            // read its real width instead of 0.
            adContainerView?.post {
                // Create the AdView
                admobBanner = com.google.android.gms.ads.AdView(this)
                admobBanner!!.adUnitId = getString(R.string.admobbanner)
                adContainerView?.removeAllViews()
                adContainerView?.addView(admobBanner)



                // The ad size has to be set before loadAd is called, which fixes this order.
                admobBanner!!.setAdSize(adSize)

                // Create an ad request.
                val adRequest = AdRequest.Builder().build()

                // Start loading the ad in the background.
                admobBanner!!.loadAd(adRequest)

                // Falls back to a Facebook banner when the AdMob banner fails to load



                if (admobBanner != null) {
                    // Only one container is visible at a time: AdMob success shows adContainerView
                    // and hides banner_container, and failure does the reverse.
                    admobBanner!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
                        override fun onAdLoaded() {
                            adContainerView?.visibility = View.VISIBLE

                            banner_container!!.visibility = View.GONE

                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            adContainerView?.visibility = View.GONE
                            banner_container!!.visibility = View.VISIBLE
                            // Any earlier Facebook banner is destroyed and the container emptied,
                            // so a repeated failure does not stack banners.
                            adView?.destroy()
                            banner_container!!.removeAllViews()
                            adView = AdView(
                                this@Viewer, this@Viewer.resources.getString(R.string.facebookbanner), com.facebook.ads.AdSize.BANNER_HEIGHT_50
                            )
                            banner_container!!.addView(adView)
                            val adListener: com.facebook.ads.AdListener = object : com.facebook.ads.AdListener {
                                // A Facebook load error changes nothing, so banner_container stays
                                // visible but empty.
                                override fun onError(ad: Ad, adError: AdError) {}
                                override fun onAdLoaded(ad: Ad) {

                                    adContainerView?.visibility = View.GONE

                                    banner_container!!.visibility = View.VISIBLE


                                }

                                override fun onAdClicked(ad: Ad) {}
                                override fun onLoggingImpression(ad: Ad) {}
                            }
                            adView!!.loadAd(adView!!.buildLoadAdConfig().withAdListener(adListener).build())

                        }

                        override fun onAdOpened() {}
                        override fun onAdClicked() {}
                        override fun onAdClosed() {}
                    })
                }
            }
        }



        // Without extras, neither path nor creation is read, so path stays null and no image is
        // shown.
        if (intent != null && intent.getExtras() != null) {
            path = intent.getStringExtra("path")
            creation = intent.getBooleanExtra("creation", false)
            // Turns off drawing, gives every StickerView in mainrelative fresh wrap-content layout
            // params that replace any earlier rules or margins, and hides the service's views
            // before they are taken off the window.
            if (!creation) {
                if (FloatingViewService.floatingViewManager != null) {
                    FloatingViewService.floatingViewManager.removedrawview()
                    FloatingViewService.floatingViewManager.disabledrawview(FloatingViewService.mainrelative)
                    FloatingViewService.floatingViewManager.setdisabledrawtouch(true)

                    for (i in 0..<FloatingViewService.mainrelative.childCount) {
                        val view = FloatingViewService.mainrelative.getChildAt(i)
                        if (view is StickerView) {
                            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            view.setLayoutParams(params)
                        }
                    }

                    FloatingViewService.rlMain.visibility = View.GONE
                    FloatingViewService.drawviewmain.visibility = View.GONE
                    FloatingViewService.iconView.visibility = View.GONE
                    FloatingViewService.leftmenu.visibility = View.GONE
                    FloatingViewService.imgmenu.visibility = View.GONE
                }

                if (FloatingViewService.floatingViewManager != null) {
                    // If this second removedrawview call reports false, the draw view is put back
                    // into mainrelative before every view is removed from the window.
                    if (!FloatingViewService.floatingViewManager.removedrawview()) {
                        FloatingViewService.floatingViewManager.adddrawview(FloatingViewService.mainrelative)
                    }
                    FloatingViewService.floatingViewManager.removeAllViewToWindow()
                }
                val floatingWidgetIntent = Intent(this, FloatingViewService::class.java)
                stopService(floatingWidgetIntent)
                val nManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                nManager.cancel(FloatingViewService.NOTIFICATION_ID)
            }

            if (path != null) {
                try {
                    // Scales each side to 70%, so a 1080x1920 file shows as 756x1344. A missing or
                    // undecodable file gives a null bitmap, and reading its width throws into the
                    // catch.
                    val bitmap = BitmapFactory.decodeFile(path)
                    imageview!!.setImageBitmap(
                        Bitmap.createScaledBitmap(
                            bitmap,
                            (bitmap.width * 0.7).toInt(),
                            (bitmap.height * 0.7).toInt(),
                            true
                        )
                    )
                } catch (e: Exception) {
                    // Share and delete are hidden because both act on the file at path.
                    share!!.visibility = View.INVISIBLE
                    delete!!.visibility = View.INVISIBLE
                    Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show()
                }
            }
        }
        back!!.setOnClickListener(View.OnClickListener { finish() })
        share!!.setOnClickListener(View.OnClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "image/*"
            // The stream is a content URI from FileProvider with authority packageName +
            // ".provider"; getUriForFile throws if no provider with that authority covers the
            // file.
            sharingIntent.putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    this@Viewer, getPackageName() + ".provider",
                    File(path)
                )
            )
            startActivity(Intent.createChooser(sharingIntent, "Share Drawing Via"))
        })
        delete!!.setOnClickListener(View.OnClickListener {
            val dialog = Dialog(this@Viewer)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialoggeneral)
            dialog.findViewById<TextView>(R.id.dialogmaintitle).text = "... Delete ..."
            dialog.findViewById<TextView>(R.id.dialogtitle).text = "Do you want to Delete ?"
            dialog.findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismiss()
                }
            })
            dialog.findViewById<TextView>(R.id.yes).setOnClickListener {
                // The file is removed only if it exists, and a successful delete is followed by a
                // media scan of the same path so the media store drops the entry.
                val file = File(path)
                if (file.exists()) {
                    val deleted = file.delete()
                    if (deleted) {
                        MediaScannerConnection.scanFile(
                            this@Viewer, arrayOf<String>(
                                path!!
                            ), null, null
                        )
                        Toast.makeText(this@Viewer, "Drawing Image Deleted", Toast.LENGTH_SHORT).show()
                    }
                }
                // RESULT_OK is returned whether or not a file was actually deleted, and the
                // activity goes back before the dialog is dismissed.
                setResult(RESULT_OK)
                onBackPressed()
                dialog.dismiss()
            }
            dialog.show()
        })
    }

    override fun onResume() {
        super.onResume()
        try {
            // The banner is resumed only when ads are shown, and any exception from it is
            // swallowed.
            if (!adsstatus) {
                if (admobBanner != null) {
                    admobBanner!!.resume()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both banners are destroyed; adView is non-null only if the AdMob failure handler created
        // the Facebook fallback.
        if (!adsstatus) {
            if (admobBanner != null) {
                admobBanner!!.destroy()
            }
            if (adView != null) {
                adView!!.destroy()
            }
        }
    }

    override fun onPause() {
        if (!adsstatus) {
            if (admobBanner != null) {
                admobBanner!!.pause()
            }
        }
        super.onPause()
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner; for example, 1080 px
     * at density 2.75 gives 392 dp after truncation.
     */
    private val adSize: AdSize
        get() {
            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            var adWidthPixels = adContainerView!!.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Assigned in onCreate: adContainerView holds the AdMob banner and banner_container holds the
     * Facebook fallback.
     */
    var adContainerView: FrameLayout? = null
    var admobBanner: com.google.android.gms.ads.AdView? = null
    var adView: AdView? = null
    var banner_container: LinearLayout? = null

}
