// Gathers the user's ad consent through the User Messaging Platform before ads are requested.
package com.ralroren.drawonanyscreen.utils

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * One instance serves the whole process: the constructor is private and getInstance hands out the
 * single shared object.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {

    /**
     * Fetched once when the instance is made; canRequestAds, isPrivacyOptionsRequired and
     * gatherConsent all read this same object.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    // Called once consent gathering is over, with the error that stopped it or null.
    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    /**
     * Read anew on every access, so the value can change once gatherConsent has finished.
     */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * True only for REQUIRED; NOT_REQUIRED and UNKNOWN both give false.
     */
    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Refreshes the consent info first, then loads the form on success. The listener gets the
     * form's error, or null when it is fine, or the update request's error if the refresh failed.
     */
    fun gatherConsent(activity: Activity, listener: OnConsentGatheringCompleteListener) {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Shows the consent form only when consent is required.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    listener.consentGatheringComplete(formError)
                }
            },
            { requestConsentError ->
                listener.consentGatheringComplete(requestConsentError)
            })
    }

    companion object {
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Only the first call's context is used; later calls return the stored instance and ignore
         * the context they pass.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager {
            if (instance == null) {
                instance = GoogleMobileAdsConsentManager(context)
            }
            return instance!!
        }
    }
}
