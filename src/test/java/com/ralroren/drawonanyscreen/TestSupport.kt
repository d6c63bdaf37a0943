package com.ralroren.drawonanyscreen

import com.android.billingclient.api.TestStore
import com.ralroren.drawonanyscreen.pref.SubscribePerrfrences
import com.ralroren.drawonanyscreen.services.FloatingViewService
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Called before each test: puts back what outlives one Robolectric test: the paid-status store
 * that SubscribePerrfrences opens once per process, the billing stand-in's products and purchases,
 * and the panel's static manager (while set, the service skips building the panel); gives the app
 * the external storage a device has (externalMediaDirs[0] holds the saved drawings' folder).
 */
fun resetApp() {
    val field = SubscribePerrfrences::class.java.getDeclaredField("PAYEDPAEREF")
    field.isAccessible = true
    field.set(null, null)
    SubscribePerrfrences.init(RuntimeEnvironment.getApplication())
    TestStore.clear()
    FloatingViewService.floatingViewManager = null
    ShadowEnvironment.addExternalDir("storage")
}

/** The folder the saved drawings go to and Creation lists. */
fun drawingFolder() = File(RuntimeEnvironment.getApplication().externalMediaDirs[0], "Draw on Screen")
