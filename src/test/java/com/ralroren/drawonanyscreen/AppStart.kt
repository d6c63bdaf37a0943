/*
 * Walks the app's chain of opening screens under Robolectric. It starts from the package's launch
 * intent and builds each activity through to resumed. It then advances the main looper's clock by
 * six seconds so delayed posts fire, records the screen, and follows the next intent that activity
 * started. The `seen` set of class names ends the walk when no activity was started or when one
 * already shown comes up again, so screens that lead back to each other cannot loop forever.
 * collect gathers texts depth-first from the decor view, and show prints them and renders the same
 * view to a PNG.
 */
package com.ralroren.drawonanyscreen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a launcher would (not part of the test run): opens the manifest's launcher
 * activity, lets its timers run, and follows each screen it opens, printing the screen's visible
 * texts and saving a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and the loop
        // then never runs.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val seen = HashSet<String>()
        // HashSet.add returns false for a class name already present, which stops the walk; `!!`
        // requires every followed intent to name an explicit component.
        while (intent != null && seen.add(intent.component!!.className)) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // idleFor moves the paused looper's clock forward and runs every task posted with a
            // delay of up to six seconds, such as a timer that opens the next screen, before the
            // capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            show(activity)
            // The shadow hands back and removes the next recorded start, or null when the screen
            // started nothing.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        println("Screen ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes draw produce real pixels rather than an empty bitmap.
        root.draw(Canvas(bitmap))
        val out = File("target/start/${activity.javaClass.simpleName}.png")
        // mkdirs creates target/start relative to the working directory; a second screen with the
        // same simple name overwrites the earlier PNG.
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved $out")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // Returning here cuts off the whole subtree, so the children of a hidden parent are never
        // listed even if they are VISIBLE themselves.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
