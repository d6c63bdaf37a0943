package com.ralroren.drawonanyscreen

import com.android.billingclient.api.TestStore
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

/**
 * Called before each test: puts back what outlives one Robolectric test: the paid-status store that SubscribePerrfrences
 * opens once per process, and the billing stand-in's products and purchases; gives the app the
 * external storage a device has (externalMediaDirs[0] holds the "Draw on Screen" folder).
 */
fun resetApp() {
    val field = SubscribePerrfrences::class.java.getDeclaredField("PAYEDPAEREF")
    field.isAccessible = true
    field.set(null, null)
    SubscribePerrfrences.init(RuntimeEnvironment.getApplication())
    TestStore.clear()
    ShadowEnvironment.addExternalDir("storage")
}
