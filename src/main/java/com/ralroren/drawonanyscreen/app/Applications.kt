/*
 * Sets up preferences when the app process starts. It initializes both ad SDKs only when the
 * stored "status" flag is false. SubscribePerrfrences.init must run first because the flag is read
 * through it.
 */
package com.ralroren.drawonanyscreen.app

import android.app.Application

import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences

class Applications : Application() {

    companion object{
        const val PEREFRENCES_NAME ="androidedge_prefs"
        const val is_Active ="isActivate"
    }
    var adsstatus = false
    override fun onCreate() {
        super.onCreate()
        SubscribePerrfrences.init(this)

        adsstatus = SubscribePerrfrences.readbool("status", false)!!

        if (!adsstatus)
        {
            MobileAds.initialize(this) {}

            AudienceNetworkAds.initialize(this);
        }


    }

}
