/*
 * Runs the save path from the panel's save button through Capture's screen-capture consent to
 * ScreenShotServices, with ImageReader images replaced by WhiteFrame so each frame's pixels are
 * known. The first test hands over a projection and checks that one posted frame becomes an
 * all-white PNG in the drawings folder that Viewer opens on. The second checks a refused consent
 * and an accepted one without a projection. Order matters: the save click starts Capture, its
 * consent request is answered, and only then is ScreenShotServices built from the start request
 * that follows.
 */
package com.ralroren.drawonanyscreen.services

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.Image
import android.media.projection.IMediaProjection
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.binding.AdapterDrawOption
import com.ralroren.drawonanyscreen.drawingFolder
import com.ralroren.drawonanyscreen.resetApp
import com.ralroren.drawonanyscreen.screen.Capture
import com.ralroren.drawonanyscreen.screen.Transparent
import com.ralroren.drawonanyscreen.screen.Viewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO

/** Stands in for the compositor: each frame posted to the reader is white, its rows padded by 4 pixels. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class WhiteFrame : ShadowImageReader.ShadowSurfaceImage() {
    @Implementation
    fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        // Bytes per row: width 10 gives (10 + 4) × 4 = 56, the first 40 holding pixels and the
        // last 16 padding.
        override fun getRowStride() = (width + 4) * 4
        override fun getPixelStride() = 4
        override fun getBuffer(): ByteBuffer = ByteBuffer.allocate(rowStride * height).apply {
            // Byte -1 is 0xFF, so each pixel's four bytes are 0xFF, opaque white; padding stays 0,
            // so any padding read as pixels would fail the all-white check.
            for (i in 0 until capacity()) put(i, if (i % rowStride < width * 4) -1 else 0)
        }
    })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WhiteFrame::class])
class SaveTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder get() = drawingFolder()

    @Before
    fun setUp() {
        resetApp()
        // Cleared so any file found later was written by this test.
        folder.deleteRecursively()
    }

    private fun panel() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        Robolectric.buildActivity(Transparent::class.java).setup()
        Robolectric.buildService(FloatingViewService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    private fun save(resultCode: Int, data: Intent?): Capture {
        // Save starts Capture, which asks for consent with startActivityForResult; the test
        // answers that request with the given code and data.
        FloatingViewService.mainrelative.findViewById<View>(R.id.ivsave).performClick()
        val capture = Robolectric.buildActivity(Capture::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(capture).receiveResult(shadowOf(capture).nextStartedActivityForResult.intent, resultCode, data)
        return capture
    }

    private fun screenShots(): ScreenShotServices =
        Robolectric.buildService(ScreenShotServices::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()

    @Test
    fun savesTheFrameAsPngAndOpensViewer() {
        panel()
        val binder = Binder()
        // The binder is registered as an IMediaProjection keeping the AIDL defaults and put under
        // the key MediaProjectionManager reads, so the service gets a projection from this result.
        binder.attachInterface(object : IMediaProjection.Default() {}, IMediaProjection::class.java.name)
        save(Activity.RESULT_OK, Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) }))
        val service = screenShots()
        val surface = ScreenShotServices.imageReader.surface
        // The virtual display renders into the reader's surface, so a frame posted there reaches
        // the reader.
        assertSame(surface, service.virtualDisplay.surface)
        // Posting one empty canvas queues a frame; idling lets the service save it, stop and open
        // Viewer.
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Viewer::class.java.name, open.component!!.className)
        val file = File(open.getStringExtra("path")!!)
        assertEquals(folder, file.parentFile)
        val png = ImageIO.read(file)
        // Every pixel is checked by index, with x = it % width and y = it / width.
        assertTrue((0 until png.width * png.height).all { png.getRGB(it % png.width, it / png.width) == Color.WHITE })
    }

    @Test
    fun refusedConsentWarnsAndNoProjectionPutsThePanelBack() {
        panel()
        // A cancelled consent toasts, keeps Capture open and starts no screenshot service.
        val refused = save(Activity.RESULT_CANCELED, null)
        assertEquals("Please allow Capture Screen", ShadowToast.getTextOfLatestToast())
        assertFalse(refused.isFinishing)
        assertNull(shadowOf(app).nextStartedService)
        // An OK result whose Intent has no projection binder makes the service stop, show the menu
        // button, reset the option position to 0 and save nothing.
        save(Activity.RESULT_OK, Intent())
        val service = screenShots()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(View.VISIBLE, FloatingViewService.imgmenu.visibility)
        assertEquals(0, AdapterDrawOption.position)
        // listFiles gives null for a missing folder, so a missing and an empty folder both pass.
        assertNull(folder.listFiles()?.firstOrNull())
    }
}
