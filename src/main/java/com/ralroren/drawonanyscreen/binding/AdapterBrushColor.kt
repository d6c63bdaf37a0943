/*
 * Shows brush color swatches from an array of color strings, where the first entry stands for a
 * custom color chosen in a picker dialog. The selected index lives in the companion's
 * brushColorPosition, so every instance shares it and it outlives the adapter. Tapping a fixed
 * swatch stores its index and reports it through BrushColorClick. Tapping the first swatch opens
 * ColorPickerDialog as an overlay window and reports the chosen color instead. Every tap rebinds
 * all rows so the selection marker moves.
 */
package com.ralroren.drawonanyscreen.binding

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.view.ColorPickerDialog

class AdapterBrushColor(
    var context: Context?,
    var arr: Array<String>,
    var brushColorClick: BrushColorClick?
) :
    RecyclerView.Adapter<AdapterBrushColor.BrushColorViewHolder>() {
    /**
     * Starts as the parsed first entry, then holds the last color picked in the dialog; the first
     * swatch is tinted with it.
     */
    var drawColor = Color.parseColor(arr[0])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrushColorViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapterbrushcolor, parent, false)
        return BrushColorViewHolder(view)
    }

    override fun onBindViewHolder(
        brushColorViewHolder: BrushColorViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        // imageViewColor1 acts as the selection marker and imageViewColor2 as the swatch itself.
        if (position != 0) {
            // White swatches get a black marker so the marker stays visible. The ignoreCase flag
            // means "#ffffff" also matches.
            if (arr[position].equals("#FFFFFF", true)) {
                brushColorViewHolder.imageViewColor1.setColorFilter(
                    Color.BLACK,
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                brushColorViewHolder.imageViewColor1.setColorFilter(
                    Color.parseColor(arr[position]),
                    PorterDuff.Mode.SRC_IN
                )

            }
            brushColorViewHolder.imageViewColor2.setColorFilter(
                Color.parseColor(arr[position]),
                PorterDuff.Mode.SRC_IN
            )


        } else {

            brushColorViewHolder.imageViewColor1 .setColorFilter(drawColor, PorterDuff.Mode.SRC_IN)
            brushColorViewHolder.imageViewColor2 .setColorFilter(drawColor, PorterDuff.Mode.SRC_IN)


        }

        // Only the row equal to the shared brushColorPosition shows its marker. For example, after
        // tapping row 3, brushColorPosition is 3 and every other row hides imageViewColor1.
        if (brushColorPosition == position) {

            brushColorViewHolder.imageViewColor1.visibility = View.VISIBLE
        } else {
            brushColorViewHolder.imageViewColor1.visibility = View.GONE
        }
        brushColorViewHolder.imageViewColor2.setOnClickListener {
            // The first entry opens a picker for a custom color
            if (position == 0) {
                // The lambda gets the chosen color, reports it, keeps it in drawColor and rebinds
                // so the first swatch shows it. brushColorPosition is left as it was.
                val colorPicker = ColorPickerDialog(context, -0xbb7734, { integer ->
                    brushColorClick!!.OnBrushColorClick(integer)
                    drawColor = integer
                    notifyDataSetChanged()

                    Toast.makeText(context, "Paint color selected", Toast.LENGTH_SHORT).show()
                })
                colorPicker.setTitle("Pick a paint color")
                showCustomDialog(colorPicker)
            } else {
                brushColorPosition = position
                brushColorClick!!.OnDefaultBrushColorClick(brushColorPosition)
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Overlay window types let the dialog appear above other apps. Android 8.0 (API 26) and later
     * require TYPE_APPLICATION_OVERLAY, while older releases use TYPE_SYSTEM_ALERT. The type must
     * be set before show().
     */
    fun showCustomDialog(dialog: Dialog) {
        dialog.window!!.attributes.windowAnimations = R.style.DialogTheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }

        dialog.show()
    }

    override fun getItemCount(): Int {
        return arr.size

    }

    class BrushColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageViewColor1: ImageView = view.findViewById(R.id.imageViewColor1)
        var imageViewColor2: ImageView = view.findViewById(R.id.imageViewColor2)

    }

    interface BrushColorClick {
        fun OnBrushColorClick(drawColor: Int)
        fun OnDefaultBrushColorClick(pos: Int)
    }

    companion object {

        /**
         * Shared by all instances, and 0 marks the custom entry until a fixed swatch is tapped.
         */
        var brushColorPosition = 0
    }
}
