/*
 * Opens the Viewer screen on a PNG written to the drawings folder before each test and checks how
 * it shows, shares and deletes it. The "creation" extra is false in the after-save test, which
 * also sees FloatingViewService stopped, and true in the others. The last test removes the file to
 * reach the not-found path.
 */
package com.ralroren.drawonanyscreen

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralroren.drawonanyscreen.screen.Viewer
import com.ralroren.drawonanyscreen.services.FloatingViewService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val file get() = File(drawingFolder(), "Drawing_1.png")

    @Before
    fun setUp() {
        resetApp()
        file.parentFile!!.mkdirs()
        // A 100 × 60 transparent PNG written with ImageIO; mkdirs runs first since the folder need
        // not exist yet.
        ImageIO.write(BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB), "png", file)
    }

    private fun open(path: String, creation: Boolean) = Robolectric.buildActivity(
        Viewer::class.java, Intent(app, Viewer::class.java).putExtra("path", path).putExtra("creation", creation)
    ).setup().get()

    @Test
    fun afterSaveShowsTheImageAt70PercentSharesAndGoesBack() {
        val viewer = open(file.path, false)
        // Opened with creation false, Viewer stops the floating panel service.
        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val shown = (viewer.findViewById<ImageView>(R.id.imageview).drawable as BitmapDrawable).bitmap
        // Shown at 70% of the file's size: 100 × 0.7 = 70 wide and 60 × 0.7 = 42 high.
        assertEquals(70 to 42, shown.width to shown.height)
        viewer.findViewById<View>(R.id.share).performClick()
        // Share starts a chooser; the SEND intent sits in its EXTRA_INTENT, with a stream Uri from
        // the app's provider ending in the file name.
        val send = shadowOf(viewer).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.ralroren.drawonanyscreen.provider", uri.authority)
        assertEquals(file.name, uri.lastPathSegment)
        viewer.findViewById<View>(R.id.back).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun deleteAsksFirstThenDeletesAndCloses() {
        val viewer = open(file.path, true)
        viewer.findViewById<View>(R.id.delete).performClick()
        // Cancel in the confirm dialog leaves both the file and the screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancel).performClick()
        assertTrue(file.exists())
        assertFalse(viewer.isFinishing)
        viewer.findViewById<View>(R.id.delete).performClick()
        // Yes deletes, toasts, sets RESULT_OK for the opener and finishes.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yes).performClick()
        assertFalse(file.exists())
        assertEquals("Drawing Image Deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun missingFileSaysImageNotFound() {
        // Refusing invalid image data makes Robolectric's decoding of the missing file give null,
        // so the viewer toasts and hides share and delete.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        file.delete()
        val viewer = open(file.path, true)
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, viewer.findViewById<View>(R.id.share).visibility)
        assertEquals(View.INVISIBLE, viewer.findViewById<View>(R.id.delete).visibility)
    }
}
