/*
 * Shows the user's saved drawings as a two-column grid, newest first, and lets each one be shared,
 * previewed or deleted. Each onResume starts a new getAllCreation task, which lists the app's
 * "Draw on Screen" media folder off the main thread and then refills creationList and refreshes
 * bindingCreation. Unless the saved "status" flag is set, onCreate builds an adaptive AdMob banner
 * with a Facebook banner as fallback, and preloads both an AdMob and a Facebook interstitial. Back
 * navigation goes through adsDisplay, which shows whichever interstitial is ready before leaving.
 * onCreate also hides and resets the FloatingViewService overlay when its manager exists.
 */
package com.ralroren.drawonanyscreen.screen

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdView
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
import com.ralroren.drawonanyscreen.adapter.BindingCreation
import com.ralroren.drawonanyscreen.interfaces.OnCreationClick
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.services.FloatingViewService
import com.ralroren.drawonanyscreen.utils.FileUtils
import com.ralroren.drawonanyscreen.view.StickerView

import java.io.File
import java.util.Arrays
import java.util.Collections

class Creation : AppCompatActivity() {
    var back: ImageView? = null
    var emptylayout: RelativeLayout? = null
    var creationlist: RecyclerView? = null
    /**
     * Holds the "main" extra from the starting intent, or "no" when that extra is absent; only the
     * value "no" sends the user to Main on leaving, and any other value just finishes.
     */
    var statusMsg: String = "no"
    var creationList = ArrayList<File>()
    var bindingCreation: BindingCreation? = null
    @JvmField
    var banner_container: LinearLayout? = null
    /**
     * When true, no ad object is created, and every ad call in the lifecycle methods and on back
     * navigation is skipped.
     */
    var adsstatus = false
    var interstitialAd: com.facebook.ads.InterstitialAd? = null
    var adView: AdView? = null
    var admobBanner: com.google.android.gms.ads.AdView? = null
    var admobInterstitial: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    @JvmField
    var adContainerView: FrameLayout? = null


    override fun onResume() {
        super.onResume()
        // An AsyncTask instance can run only once, so each resume builds a new one. That also
        // rescans the folder after returning from Viewer or a share. bindingSetup has already run
        // in onCreate, so bindingCreation is set by the time onPostExecute uses it.
        getAllCreation().execute()


        try {
            if (!adsstatus) {
                if (admobBanner != null) {
                    admobBanner!!.resume()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Both banners and the Facebook interstitial are destroyed only when ads were enabled, since
     * none of them is created otherwise.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (!adsstatus) {
            if (admobBanner != null) {
                admobBanner!!.destroy()
            }
            if (adView != null) {
                adView!!.destroy()
            }
            interstitialAd?.destroy()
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
     * Converts the container width from pixels to dp. For example, 1080 px at density 2.75 gives
     * 392 dp, which is passed to the anchored adaptive size for the current orientation.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density: Float = outMetrics.density
        // Called from inside adContainerView.post, so the container has normally been through
        // layout by the time its width is read here.
        var adWidthPixels: Float = adContainerView!!.getWidth().toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Leaves the screen behind an interstitial. The AdMob ad is preferred. Without one, the
     * Facebook ad is shown if it is loaded and still valid. In every other case the user leaves at
     * once, and a new AdMob load is started for next time.
     */
    fun adsDisplay() {
        if (admobInterstitial != null) {
            admobInterstitial!!.show(this@Creation)
            // The callback is where leaving happens for the AdMob path: on dismissal, or on a
            // failed show, the user goes to Main or the activity finishes, following statusMsg.
            admobInterstitial!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Preloads the next interstitial before leaving. The result lands in
                    // admobInterstitial, or null on failure.
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    InterstitialAd.load(this@Creation,
                        resources.getString(R.string.admobintrestial),
                        adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ads: InterstitialAd) {
                                admobInterstitial = ads
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                admobInterstitial = null
                            }
                        })
                    if (statusMsg == "no") {
                        val intent: Intent = Intent(this@Creation, Main::class.java)
                        intent.putExtra("open", "creation")
                        startActivity(intent)
                        finish()
                    } else {
                        finish()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // The ad can't be shown: it is dropped and the screen is left as on dismissal.
                    admobInterstitial = null
                    onAdDismissedFullScreenContent()
                }

                // Clearing the reference keeps a later back press from trying to show the same
                // one-shot ad again.
                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    admobInterstitial = null
                }
            })
        } else {
            // Reached only when no AdMob interstitial has loaded, for example when back is pressed
            // before the preload from onCreate has finished.
            if (interstitialAd != null && interstitialAd!!.isAdLoaded) {
                // An invalidated Facebook ad can't be shown, so the user leaves straight away, as
                // if no ad were ready.
                if (interstitialAd!!.isAdInvalidated()) {
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    InterstitialAd.load(this@Creation,
                        resources.getString(R.string.admobintrestial),
                        adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ads: InterstitialAd) {
                                admobInterstitial = ads
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                admobInterstitial = null
                            }
                        })
                    if (statusMsg == "no") {
                        val intent: Intent = Intent(this, Main::class.java)
                        intent.putExtra("open", "creation")
                        startActivity(intent)
                        finish()
                    } else {
                        finish()
                    }

                } else {
                    // On this path the user leaves only from onInterstitialDismissed in the
                    // listener set in onCreate, not from here.
                    interstitialAd!!.show()
                }
            } else {
                val adRequest: AdRequest = AdRequest.Builder().build()
                InterstitialAd.load(this@Creation,
                    resources.getString(R.string.admobintrestial),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ads: InterstitialAd) {
                            admobInterstitial = ads
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            admobInterstitial = null
                        }
                    })
                if (statusMsg == "no") {
                    val intent: Intent = Intent(this, Main::class.java)
                    intent.putExtra("open", "creation")
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            }
        }
    }


    /**
     * Runs each time the screen resumes; see onResume for why a fresh instance is needed.
     */
    inner class getAllCreation : AsyncTask<Void, Void, Void>() {
        // Filled off the main thread; the adapter's creationList takes it over in onPostExecute.
        val found = ArrayList<File>()

        override fun doInBackground(vararg p0: Void?): Void? {
            // Runs before the folder is listed; its result is not used here.
            FileUtils.getScreenShots(applicationContext)
            // Only the first external media directory is read; the folder is created if missing so
            // it exists for later saves.
            val external =
                File(externalMediaDirs[0].absolutePath + File.separator + "Draw on Screen")
            if (!external.exists()) {
                external.mkdirs()
            }
            // listFiles returns null if the path is not a directory or can't be read; in that case
            // found stays empty and the empty layout is shown.
            val files1 = external.listFiles()
            if (files1 != null) {
                found.addAll(Arrays.asList(*files1))
            }
            // Newest first
            Collections.sort<File>(found, object : Comparator<File> {
                public override fun compare(o1: File, o2: File): Int {
                    // Arguments are swapped for a descending order. For files modified at 100 and
                    // 200, compare(f100, f200) is 200.compareTo(100) = 1, so f200 comes first.
                    return o2.lastModified().compareTo(o1.lastModified())
                }
            })

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Clearing first keeps repeated resumes from adding the same files twice.
            creationList.clear()
            creationList.addAll(found)
            bindingCreation!!.notifyDataSetChanged()
            checkCreationList()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.creation)

        window.navigationBarColor = resources.getColor(R.color.bar)
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.bar)
        // getStringExtra returns null when the "main" extra is missing, and the !! then throws,
        // which lands here and sets "no".
        try {
            statusMsg = intent!!.getStringExtra("main")!!
        } catch (e: NullPointerException) {
            statusMsg = "no"
        }


        SubscribePerrfrences.init(this)
        // A stored true turns all ads off for this screen; when nothing is stored, the default
        // false keeps ads on.
        adsstatus = SubscribePerrfrences.readbool("status", false)!!
        this.banner_container = findViewById(R.id.banner_container)
        this.adContainerView = findViewById(R.id.ad_view_container)


        if (adsstatus) {
            this.banner_container!!.visibility = View.GONE
            this.adContainerView!!.visibility = View.GONE
        } else {
            MobileAds.initialize(this) {

            }
            // Deferred with post so that getAdSize can read the laid-out width of adContainerView
            // instead of falling back to the screen width.
            adContainerView?.post {
                admobBanner = com.google.android.gms.ads.AdView(this)
                admobBanner!!.adUnitId = getString(R.string.admobbanner)


                adContainerView?.removeAllViews()
                adContainerView?.addView(admobBanner)


                // The size has to be set before loadAd. Setting it after addView lets getAdSize
                // measure the container that will hold the banner.
                admobBanner!!.setAdSize(getAdSize())

                val adRequest: AdRequest = AdRequest.Builder().build()
                admobBanner!!.loadAd(adRequest)

                // On success the AdMob container is shown and the Facebook container hidden. On
                // failure the two swap, and a Facebook 50dp banner is built in banner_container.
                admobBanner?.adListener = object : AdListener() {
                    public override fun onAdLoaded() {
                        adContainerView?.visibility = View.VISIBLE
                        banner_container!!.visibility = View.GONE
                    }

                    public override fun onAdFailedToLoad(error: LoadAdError) {
                        adContainerView?.visibility = View.GONE
                        banner_container!!.visibility = View.VISIBLE

                        // Drops any Facebook banner from an earlier failure before creating a new
                        // one, so only one is ever attached to banner_container.
                        adView?.destroy()
                        banner_container!!.removeAllViews()
                        adView = AdView(
                            this@Creation,
                            resources.getString(R.string.facebookbanner),
                            com.facebook.ads.AdSize.BANNER_HEIGHT_50
                        )
                        banner_container!!.addView(adView)

                        val listener: com.facebook.ads.AdListener =
                            object : com.facebook.ads.AdListener {
                                override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {
                                }

                                override fun onAdLoaded(ad: Ad) {
                                    adContainerView?.visibility = View.GONE
                                    banner_container!!.visibility = View.VISIBLE
                                }

                                override fun onAdClicked(ad: Ad) {}

                                override fun onLoggingImpression(ad: Ad) {
                                }
                            }
                        adView!!.loadAd(adView!!.buildLoadAdConfig().withAdListener(listener).build())
                    }
                }
            }
        }


        if (!adsstatus) {

            val adRequest: AdRequest = AdRequest.Builder().build()

            // Preloads the AdMob interstitial that adsDisplay prefers; admobInterstitial stays
            // null until this load succeeds.
            InterstitialAd.load(
                this,
                resources.getString(R.string.admobintrestial),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ads: InterstitialAd) {
                        admobInterstitial = ads

                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        admobInterstitial = null
                    }
                })


            // Loaded alongside the AdMob ad as a fallback for adsDisplay.
            interstitialAd = com.facebook.ads.InterstitialAd(this, resources.getString(R.string.facebookintrestial))

            val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
                override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {

                }

                override fun onAdLoaded(ad: Ad) {

                }

                override fun onAdClicked(ad: Ad) {}

                override fun onInterstitialDisplayed(ad: Ad) {

                }

                // The only exit after a Facebook interstitial has been shown; it follows the same
                // statusMsg rule as the other exits.
                override fun onInterstitialDismissed(ad: Ad) {
                    if (statusMsg == "no") {
                        val intent: Intent = Intent(this@Creation, Main::class.java)
                        intent.putExtra("open", "creation")
                        startActivity(intent)
                        finish()
                    } else {
                        finish()
                    }
                }

                public override fun onLoggingImpression(ad: Ad) {
                }
            }

            this.interstitialAd!!.loadAd(
                interstitialAd!!.buildLoadAdConfig().withAdListener(interstitialAdListener).build()
            )


        }

        back = findViewById<ImageView>(R.id.back)
        emptylayout = findViewById<RelativeLayout>(R.id.emptylayout)
        creationlist = findViewById<RecyclerView>(R.id.creationlist)

        // Behaves the same as onBackPressed: it leaves directly when ads are off, or through
        // adsDisplay otherwise.
        back!!.setOnClickListener {
            if (adsstatus) {
                if (statusMsg == "no") {
                    val intent: Intent = Intent(this, Main::class.java)
                    intent.putExtra("open", "creation")
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            } else {
               adsDisplay()
            }
        }


        bindingSetup()



        // When the floating service has a manager, this calls removedrawview, disabledrawview on
        // mainrelative and setdisabledrawtouch(true). It then hides the service's overlay views
        // and calls removefloatingWindow while this screen is open.
        if (FloatingViewService.floatingViewManager != null) {
            FloatingViewService.floatingViewManager!!.removedrawview()
            FloatingViewService.floatingViewManager!!.disabledrawview(FloatingViewService.mainrelative)
            FloatingViewService.floatingViewManager!!.setdisabledrawtouch(true)
            // Walks mainrelative's children by index; only StickerView children are changed, and
            // other children are left as they are.
            var i = 0
            while (i < FloatingViewService.mainrelative.childCount) {
                val view = FloatingViewService.mainrelative.getChildAt(i)
                if (view is StickerView) {
                    // Resets the size of every StickerView child of mainrelative.
                    view.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                }
                i++
            }

            FloatingViewService.rlMain.visibility = View.GONE
            FloatingViewService.drawviewmain.visibility = View.GONE
            FloatingViewService.iconView.visibility = View.GONE
            if (FloatingViewService.floatingViewManager != null) {
                FloatingViewService.floatingViewManager!!.removefloatingWindow()
            }
            FloatingViewService.leftmenu.visibility = View.GONE
            FloatingViewService.imgmenu.visibility = View.GONE
        }

    }

    public override fun onBackPressed() {
        if (adsstatus) {
            if (statusMsg == "no") {
                val intent: Intent = Intent(this, Main::class.java)
                intent.putExtra("open", "creation")
                startActivity(intent)
                finish()
            } else {
              finish()
            }
        } else {
          adsDisplay()
        }
    }


    private fun bindingSetup() {
        // creationList is passed in here; each later change to it (refill in onPostExecute,
        // removal in deleteScreenshots) is followed by notifyDataSetChanged.
        bindingCreation = BindingCreation(this, creationList, object :
            OnCreationClick {
            public override fun onShare(fileToShare: File?) {
                val shareIntent: Intent = Intent(Intent.ACTION_SEND)
                shareIntent.setType("image/*")
                shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this@Creation,
                        packageName + ".provider",
                        fileToShare!!
                    )
                )
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        "Share Drawing via"
                    )
                )
            }

            public override fun onDelete(fileToDelete: File?) {
                val dialog: Dialog = Dialog(this@Creation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.dialoggeneral)
                val dialogmaintitle =
                    dialog.findViewById<TextView>(R.id.dialogmaintitle)
                dialogmaintitle.text = "... Delete ..."
                val dialogtitle = dialog.findViewById<TextView>(R.id.dialogtitle)
                dialogtitle.text = "Do you want to Delete ?"
                val dialogno = dialog.findViewById<TextView>(R.id.cancel)
                val dialogyes = dialog.findViewById<TextView>(R.id.yes)
                dialogno.setOnClickListener {
                    dialog.dismiss()
                }
                // The dialog is dismissed first, so it is gone before the list refreshes. Nothing
                // is deleted if the user cancels.
                dialogyes.setOnClickListener {
                    dialog.dismiss()
                    deleteScreenshots(fileToDelete!!)
                }
                dialog.show()
            }

            public override fun onPreview(fileToPreview: File?) {
                val intent =
                    Intent(this@Creation, Viewer::class.java)
                intent.putExtra("path", fileToPreview!!.absolutePath)
                intent.putExtra("creation", true)
                // No result is handled for request 100. Any change made in Viewer shows up because
                // onResume rescans the folder on return.
                startActivityForResult(intent, 100)
            }
        })
        creationlist!!.layoutManager = GridLayoutManager(
            this@Creation, 2,
            RecyclerView.VERTICAL, false
        )
        creationlist!!.adapter = bindingCreation
    }

    /**
     * Nothing happens for a file that no longer exists. The result of delete is not checked, so
     * the item is removed from the grid even if the file could not be deleted.
     */
    private fun deleteScreenshots(file: File) {
        if (file.exists()) {
            file.delete()
            // Scanning the removed path lets the media store drop its entry for it; the two null
            // arguments mean no MIME type and no completion callback.
            MediaScannerConnection.scanFile(
                this@Creation,
                arrayOf<String>(file.absolutePath),
                null, null
            )
            // File equality compares paths, so this removes the entry the adapter reported, even
            // if it is a different File instance with the same path.
            creationList.remove(file)
            bindingCreation!!.notifyDataSetChanged()
            checkCreationList()
        }
    }

    /**
     * Chooses between the grid and the empty-state layout by list size. A size of 0 shows only
     * emptylayout.
     */
    fun checkCreationList() {
        if (creationList.size > 0) {
            creationlist!!.visibility = View.VISIBLE
            emptylayout!!.visibility = View.GONE
        } else {
            creationlist!!.visibility = View.GONE
            emptylayout!!.visibility = View.VISIBLE
        }
    }
}
