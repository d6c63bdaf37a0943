/*
 * Tests the saved-drawings screen against real files. Each test empties the drawing folder and
 * writes one-byte files whose modified times set their order. It then opens Creation through a
 * controller and drains the main looper so the list is bound before any checks. AsyncTask work
 * runs inline, so a scan finishes inside execute(), while its result is still posted to the main
 * looper. row reaches into the RecyclerView's bound holder at a position, so it needs that row to
 * be laid out.
 */
package com.ralroren.drawonanyscreen

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.drawonanyscreen.screen.Creation
import com.ralroren.drawonanyscreen.screen.Viewer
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder get() = drawingFolder()

    @Before
    fun setUp() {
        resetApp()
        // Runs each background task synchronously on the calling thread; only the hand-back to the
        // main looper stays queued.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        folder.deleteRecursively()
        folder.mkdirs()
    }

    /**
     * Only the timestamp orders entries, and the one-byte content is never decoded. For example,
     * Drawing_0 at 2,000,000 ms is newer than Drawing_1 at 1,000,000 ms, so it must be row 0 even
     * though its name sorts first.
     */
    private fun drawing(name: String, time: Long) = File(folder, name).apply { writeBytes(byteArrayOf(1)); setLastModified(time) }

    private fun open(): ActivityController<Creation> {
        val controller = Robolectric.buildActivity(Creation::class.java, Intent(app, Creation::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * findViewHolderForAdapterPosition is null for a row that is not laid out, and `!!` then fails
     * the test.
     */
    private fun row(creation: Creation, i: Int, id: Int): View =
        creation.creationlist!!.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)

    @Test
    fun listsNewestFirstPreviewsAndShares() {
        drawing("Drawing_1.png", 1_000_000)
        val newest = drawing("Drawing_0.png", 2_000_000)
        val creation = open().get()
        assertEquals(2, creation.creationlist!!.adapter!!.itemCount)
        row(creation, 0, R.id.previewImage).performClick()
        // Tapping the newest row's preview must open Viewer for a result, with that file's
        // absolute path and the creation flag set to true.
        val preview = shadowOf(creation).nextStartedActivityForResult
        assertEquals(Viewer::class.java.name, preview.intent.component!!.className)
        assertEquals(newest.absolutePath, preview.intent.getStringExtra("path"))
        assertTrue(preview.intent.getBooleanExtra("creation", false))
        row(creation, 0, R.id.share).performClick()
        // Sharing goes through a chooser, so the real send intent sits in EXTRA_INTENT. Its stream
        // URI must use the app's provider authority and end in the file name.
        val send = shadowOf(creation).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals("content://com.ralroren.drawonanyscreen.provider", "${uri.scheme}://${uri.authority}")
        assertEquals(newest.name, uri.lastPathSegment)
    }

    @Test
    fun emptyStateThenANewDrawingOnReturnThenDeleteAfterConfirm() {
        val controller = open()
        val creation = controller.get()
        assertEquals(View.VISIBLE, creation.emptylayout!!.visibility)
        assertEquals(View.GONE, creation.creationlist!!.visibility)
        val file = drawing("Drawing_2.png", 1_000_000)
        // The scan runs off the main thread; the grid's list changes only once it is handed back.
        creation.getAllCreation().execute()
        // Right after execute() the grid's backing list is still empty, because the result has
        // only been posted.
        assertEquals(0, creation.creationList.size)
        // Pausing and resuming triggers the rescan the screen does on return, and idling delivers
        // its result, so the new file replaces the empty state.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, creation.emptylayout!!.visibility)
        row(creation, 0, R.id.delete).performClick()
        // Cancel must leave the file on disk. Only the confirm button at 149 deletes it, removes
        // the row and brings the empty layout back.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancel).performClick()
        assertTrue(file.exists())
        row(creation, 0, R.id.delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yes).performClick()
        assertFalse(file.exists())
        assertEquals(0, creation.creationlist!!.adapter!!.itemCount)
        assertEquals(View.VISIBLE, creation.emptylayout!!.visibility)
    }
}
