/*
 * Drives the floating drawing panel end to end. Setup grants the overlay and image permissions,
 * builds Transparent so it starts FloatingViewService, then creates that service and runs its
 * start command. Tests reach the panel through the service's static views: mainrelative holds the
 * option bar, drawviewmain is the canvas and rlMain holds stickers. option clicks the menu row
 * whose label matches a string resource, and drag feeds a touch sequence. shot renders a view into
 * an ARGB bitmap, and alpha reads one pixel's alpha to tell drawn from empty. Every action helper
 * idles the main looper afterwards, so posted work and toasts land before the checks.
 */
package com.ralroren.drawonanyscreen

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.drawonanyscreen.binding.AdapterDrawOption
import com.ralroren.drawonanyscreen.screen.Transparent
import com.ralroren.drawonanyscreen.services.FloatingViewService
import com.ralroren.drawonanyscreen.services.FloatingViewService.drawviewmain
import com.ralroren.drawonanyscreen.services.FloatingViewService.mainrelative
import com.ralroren.drawonanyscreen.services.FloatingViewService.rlMain
import com.ralroren.drawonanyscreen.view.CurveView
import com.ralroren.drawonanyscreen.view.StickerView
import com.ralroren.drawonanyscreen.view.TextSticker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<FloatingViewService>

    @Before
    fun setUp() {
        resetApp()
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        Robolectric.buildActivity(Transparent::class.java).setup()
        // nextStartedService is the intent Transparent issued; startCommand passes flags 0 and
        // start id 1.
        service = Robolectric.buildService(FloatingViewService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle()
    }

    @After
    fun tearDown() {
        // Destroys the service built in setUp, so each test starts with a freshly created one.
        service.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun click(d: Dialog, id: Int) = d.findViewById<View>(id).performClick().also { idle() }
    private fun item(list: RecyclerView, i: Int, id: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id).performClick().also { idle() }

    private fun option(name: Int) {
        val rows = mainrelative.findViewById<RecyclerView>(R.id.rvDrawOption)
        // Rows are matched by label text, not position. indexOfFirst gives -1 when no label
        // matches, and the lookups that follow then fail.
        val i = (rows.adapter as AdapterDrawOption).list!!.indexOfFirst { it.optionName == app.getString(name) }
        // Off-screen rows have no view holder until scrolled into view, so the scroll must come
        // before item().
        rows.scrollToPosition(i)
        idle()
        item(rows, i, R.id.ivDrawOption)
    }

    private fun drag(view: View, vararg p: Pair<Int, Int>) = p.forEachIndexed { i, (x, y) ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == p.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
        idle()
    }

    /**
     * The default drawviewmain is read at call time, after setUp has filled the static field.
     */
    private fun shot(view: View = drawviewmain) =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * Passing one bitmap in lets several probes read the same snapshot instead of re-rendering
     * each time.
     */
    private fun alpha(x: Int, y: Int, b: Bitmap = shot()) = Color.alpha(b.getPixel(x, y))

    private fun addText(text: String) {
        option(R.string.textOnClick)
        // dialog() is re-read for each step, so it always targets the most recently shown dialog.
        dialog().findViewById<EditText>(R.id.edittext).setText(text)
        click(dialog(), R.id.select)
    }

    @Test
    fun penDrawsAndUndoRedoStepThroughStrokes() {
        option(R.string.undoOnClick)
        // Undo with no strokes only reports through a toast.
        assertEquals("No more undo", toast())
        option(R.string.drawOnClick)
        drag(drawviewmain, 50 to 100, 150 to 100, 250 to 100)
        drag(drawviewmain, 50 to 200, 250 to 200)
        assertEquals(app.getColor(R.color.drawdefaultcolor), shot().getPixel(150, 100))
        option(R.string.undoOnClick)
        // The first undo removes only the later stroke at y=200, leaving y=100 opaque. Two more
        // undos clear the first stroke and then hit the empty history. The two redos restore both
        // strokes in order, and a third finds nothing left.
        assertEquals(listOf(255, 0), listOf(alpha(150, 100), alpha(150, 200)))
        option(R.string.undoOnClick)
        option(R.string.undoOnClick)
        assertEquals("No more undo", toast())
        assertEquals(0, alpha(150, 100))
        option(R.string.redoOnClick)
        option(R.string.redoOnClick)
        assertEquals(listOf(255, 255), listOf(alpha(150, 100), alpha(150, 200)))
        option(R.string.redoOnClick)
        assertEquals("No more redo", toast())
    }

    @Test
    fun eraserClearsWhereItPassesAndItsSizeDialogSetsItsWidth() {
        // The stroke goes down before any option is picked, so the canvas accepts pen strokes from
        // the start.
        drag(drawviewmain, 20 to 100, 300 to 100)
        option(R.string.eraserOnClick)
        assertEquals("Erase mode selected", toast())
        drag(drawviewmain, 80 to 50, 80 to 150)
        // The default eraser along x=80 clears (80,100) but leaves (95,100), 15 px away,
        // untouched.
        assertEquals(listOf(0, 255), listOf(alpha(80, 100), alpha(95, 100)))
        option(R.string.eraserSizeOnClick)
        dialog().findViewById<SeekBar>(R.id.paintseekbar).progress = 60
        click(dialog(), R.id.select)
        assertEquals("Eraser stroke width changed", toast())
        drag(drawviewmain, 200 to 50, 200 to 150)
        // After progress 60 the eraser along x=200 clears (225,100), 25 px off centre, but keeps
        // (240,100), 40 px off.
        assertEquals(listOf(0, 255), listOf(alpha(225, 100), alpha(240, 100)))
    }

    /**
     * Opens the brush dialog, lets the caller adjust it, confirms with OK and checks the
     * confirmation toast.
     */
    private fun brush(pick: (Dialog) -> Unit) {
        option(R.string.drawBrushsizeClick)
        val d = dialog()
        pick(d)
        click(d, R.id.dialogok)
        assertEquals("Draw stroke width changed", toast())
    }

    private fun assertColour(argb: Long, x: Int, y: Int) {
        val p = shot().getPixel(x, y)
        // Each of the four 8-bit channels, at shifts 24, 16, 8 and 0, may differ by at most 2 to
        // absorb blending rounding. The failure message is the actual pixel in hex, and the top
        // byte 0x80 of each expected value is the opacity of 128 set below.
        assertTrue(Integer.toHexString(p), listOf(24, 16, 8, 0).all { Math.abs((argb shr it and 255).toInt() - (p shr it and 255)) <= 2 })
    }

    @Test
    fun brushDialogAppliesColourSizeAndOpacity() {
        // OK with no colour picked keeps the pen's colour.
        brush {
            it.findViewById<SeekBar>(R.id.paintseekbar).progress = 40
            it.findViewById<SeekBar>(R.id.transparencyseekbar).progress = 128
            // The preview keeps its opacity when its colour changes.
            val preview = it.findViewById<CurveView>(R.id.curveView)
            preview.setPaintColor(Color.BLUE)
            // The private paint is read by reflection; its alpha must still be 128 after the
            // colour change.
            assertEquals(128, ReflectionHelpers.getField<Paint>(preview, "paint").alpha)
        }
        drag(drawviewmain, 20 to 100, 300 to 100)
        assertColour(0x80E53935, 150, 100)
        // With size 40 the stroke along y=100 covers (150,117) but not (150,125).
        assertEquals(listOf(true, false), listOf(alpha(150, 117) > 0, alpha(150, 125) > 0))
        // Picking colour row 4 changes the hue but keeps the earlier opacity, as the 0x80 top byte
        // at 318 shows.
        brush { item(it.findViewById(R.id.rvBrushColor), 4, R.id.imageViewColor2) }
        drag(drawviewmain, 20 to 200, 300 to 200)
        assertColour(0x8000BCD4, 150, 200)
        // Entry 0 opens the colour picker; the middle of its field is the pure hue 180, cyan.
        brush {
            item(it.findViewById(R.id.rvBrushColor), 0, R.id.imageViewColor2)
            // Relies on the picker's view order: child 0 of its root is the colour field and child
            // 2 confirms the choice.
            val picker = dialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            val field = picker.getChildAt(0)
            // Equal start and end points make a DOWN then UP tap at the field's centre.
            drag(field, field.width / 2 to field.height / 2, field.width / 2 to field.height / 2)
            picker.getChildAt(2).performClick()
            assertEquals("Paint color selected", toast())
        }
        drag(drawviewmain, 20 to 300, 300 to 300)
        assertColour(0x8000FFFF, 150, 300)
    }

    @Test
    fun shapeButtonsSelectTheirDrawers() {
        // Each shape button is paired with a probe pixel. linkedMapOf keeps insertion order, so
        // buttons are tried in the listed order.
        val probes = linkedMapOf(
            R.id.ivShapeRectangle to (72 to 200), R.id.ivShapePen to (182 to 254), R.id.ivShapeLine to (139 to 133),
            R.id.ivShapeCircule to (15 to 326), R.id.ivShapeEllipse to (260 to 121),
            R.id.ivShapeQuadraticBezier to (115 to 153), R.id.ivShapeQubicBezier to (164 to 122)
        )
        for ((button, _) in probes) {
            option(R.string.drawShapeOnClick)
            assertEquals(View.VISIBLE, mainrelative.findViewById<View>(R.id.cadrviewShapes).visibility)
            mainrelative.findViewById<View>(button).performClick()
            // Every shape gets the same five-point gesture: DOWN at (70,100), three MOVEs, and UP
            // at (280,200).
            drag(drawviewmain, 70 to 100, 230 to 70, 200 to 270, 100 to 180, 280 to 200)
            val b = shot()
            // A probe must be painted exactly when it belongs to the selected button, so each
            // shape covers its own probe and none of the others'. The message names the button's
            // resource entry and the probe.
            probes.forEach { (other, p) -> assertEquals("${app.resources.getResourceEntryName(button)} at $p", other == button, alpha(p.first, p.second, b) > 0) }
            // Undo removes the shape so the next button starts on an empty canvas.
            option(R.string.undoOnClick)
        }
    }

    @Test
    fun textStickerIsAddedEditedAndDeleted() {
        addText(" ")
        // Space-only text is refused with a toast and adds no sticker; the next lines type into
        // the latest dialog again.
        assertEquals("Please Enter Text", toast())
        assertEquals(0, rlMain.childCount)
        dialog().findViewById<EditText>(R.id.edittext).setText("Hello")
        click(dialog(), R.id.select)
        val sticker = rlMain.getChildAt(0) as TextSticker
        assertEquals("Hello", sticker.textViewArt.text.toString())
        val font = sticker.font
        // Finds the sticker's direct child TextView labelled with the word and clicks it; first()
        // throws if there is none.
        fun control(word: String) = (0 until sticker.childCount).map { sticker.getChildAt(it) }.first { it is TextView && it.text == word }.performClick().also { idle() }
        control("Edit")
        val d = dialog()
        d.findViewById<EditText>(R.id.edText).setText("Bye")
        // Spinner position 1 must change the font, which is checked against the font saved before
        // editing.
        d.findViewById<Spinner>(R.id.spTextFont).setSelection(1)
        idle()
        // Row 3 of the text colour list must give the colour asserted at 369.
        item(d.findViewById(R.id.rvTextColor), 3, R.id.imageViewColor2)
        click(d, R.id.dialogok)
        assertEquals("Bye", sticker.textViewArt.text.toString())
        assertEquals(Color.parseColor("#FFA5D6A7"), sticker.textViewArt.currentTextColor)
        assertNotEquals(font, sticker.font)
        control("Delete")
        assertEquals(0, rlMain.childCount)
    }

    private fun bounds(b: Bitmap): Rect {
        val r = Rect(b.width, b.height, 0, 0)
        // Starts as an inverted rect so the first union moves it onto that pixel, and every pixel
        // with alpha above 0 then widens it. A fully clear bitmap returns the inverted start rect
        // unchanged.
        for (x in 0 until b.width) for (y in 0 until b.height) if (Color.alpha(b.getPixel(x, y)) > 0) r.union(x, y)
        return r
    }

    @Test
    fun assetStickerIsPickedMovedScaledAndDeleted() {
        option(R.string.stickerOnClick)
        val d = dialog()
        item(d.findViewById(R.id.gvSticker), 1, R.id.image)
        click(d, R.id.select)
        val sticker = rlMain.getChildAt(0) as StickerView
        val before = bounds(shot(sticker))
        // Dragging from (160,235) to (190,275) must shift the drawn bounds by exactly (30,40).
        drag(sticker, 160 to 235, 190 to 275, 190 to 275)
        val after = bounds(shot(sticker))
        assertEquals(Rect(before).apply { offset(30, 40) }, after)
        // Grabs 14 px inside the bottom-right of the drawn area; dragging it 30 px each way must
        // widen the drawing by more than 50 px.
        val corner = after.right - 14 to after.bottom - 14
        drag(sticker, corner, corner.first + 30 to corner.second + 30, corner.first + 30 to corner.second + 30)
        val scaled = bounds(shot(sticker))
        assertTrue("$scaled", scaled.width() > after.width() + 50)
        // A tap 14 px inside the top-left of the scaled bounds removes the sticker.
        drag(sticker, scaled.left + 14 to scaled.top + 14, scaled.left + 14 to scaled.top + 14)
        assertEquals(0, rlMain.childCount)
    }

    @Test
    fun clearRemovesStrokesAndEveryStickerFromTheScreen() {
        drag(drawviewmain, 20 to 100, 300 to 100)
        addText("one")
        addText("two")
        assertEquals(2, rlMain.childCount)
        option(R.string.clearDrawingOnClick)
        // Clearing asks for confirmation, and yes must wipe both the stroke and both text
        // stickers.
        click(dialog(), R.id.yes)
        assertEquals("Drawing cleared", toast())
        assertEquals(0, alpha(150, 100))
        assertEquals(0, rlMain.childCount)
    }
}
