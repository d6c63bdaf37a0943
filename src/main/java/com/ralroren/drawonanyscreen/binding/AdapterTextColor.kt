/*
 * Shows a row of text color swatches parsed from the hex strings in arr, with entry 0 standing for
 * a custom color chosen in ColorPickerDialog. Binding tints each swatch and shows the selection
 * marker only on the row that matches textColorPosition. That value lives in the companion object,
 * so every instance shares it. Tapping entry 0 opens the picker over other apps through
 * showCustomDialog, and the picked color updates entry 0 and goes to OnTextColorClick before all
 * rows are redrawn. Tapping any other entry only moves the selection.
 */
package com.ralroren.drawonanyscreen.binding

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

import androidx.recyclerview.widget.RecyclerView

import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.view.ColorPickerDialog

/**
 * Every string in arr goes through Color.parseColor, which throws IllegalArgumentException for
 * text it cannot parse.
 */
class AdapterTextColor(var context: Context?, var arr: Array<String?>,onTextColorClick: OnTextColorClick?) :
    RecyclerView.Adapter<AdapterTextColor.TextColorViewHolder>() {
    /**
     * Color shown on entry 0, which starts as arr[0] and is replaced by each picked color.
     */
    var textColor: Int
    /**
     * Color the picker opens with, so reopening it starts from the last pick.
     */
    var currentPickerColor: Int
    var onTextColorClick : OnTextColorClick?

    init {
        textColor = Color.parseColor(arr[0])
        currentPickerColor = Color .parseColor(arr[0])
        this.onTextColorClick=onTextColorClick
    }

    interface OnTextColorClick{
        fun onColorClick(i: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorViewHolder {
        return TextColorViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapterbrushcolor, parent, false)
        )
    }

    override fun onBindViewHolder(textColorViewHolder: TextColorViewHolder, position: Int) {
        // Entry 0 is tinted with textColor rather than arr[0], so it shows the latest picked
        // color.
        if (position != 0) {
            textColorViewHolder.imageViewColor1.setColorFilter(Color.parseColor(arr[position]), PorterDuff.Mode.SRC_IN)
            textColorViewHolder.imageViewColor2.setColorFilter(Color.parseColor(arr[position]), PorterDuff.Mode.SRC_IN)
        } else {
            textColorViewHolder.imageViewColor1.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            textColorViewHolder.imageViewColor2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        }
        // imageViewColor1 is the selection marker, shown only on the selected row and hidden again
        // on recycled rows.
        if (textColorPosition == position) {
            textColorViewHolder.imageViewColor1.setVisibility(View.VISIBLE)
        } else {
            textColorViewHolder.imageViewColor1.setVisibility(View.GONE)
        }

        textColorViewHolder.imageViewColor2.setOnClickListener(View.OnClickListener {
            // The first entry opens the color picker for a custom color
            if (position == 0) {
                val colorPickerDialog = ColorPickerDialog(
                    context, currentPickerColor
                ) { color ->
                    textColor = color
                    currentPickerColor = color
                    // The callback receives the picked color value itself, not a position, and
                    // textColorPosition stays unchanged.
                    onTextColorClick!!.onColorClick(color)
                    notifyDataSetChanged()
                }
                colorPickerDialog.setTitle("Pick a Text color")
                showCustomDialog(colorPickerDialog)
                return@OnClickListener
            }
            textColorPosition = position
            // All rows are redrawn because the previous selection index is not kept for refreshing
            // just that row.
            notifyDataSetChanged()
        })
    }

    fun showCustomDialog(dialog: Dialog) {
        // TYPE_APPLICATION_OVERLAY is required from API 26; older releases use TYPE_SYSTEM_ALERT.
        // Both need the overlay permission to show over other apps.
        dialog.window!!.attributes.windowAnimations = R.style.DialogTheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }

        // show() runs after the animation and window type are set, because the window is added
        // with those attributes when it is shown.
        dialog.show()
    }

    override fun getItemCount(): Int {
        return arr.size
    }

    class TextColorViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        var imageViewColor1: ImageView
        var imageViewColor2: ImageView
        init {
            imageViewColor1 = view.findViewById(R.id.imageViewColor1)
            imageViewColor2 = view.findViewById(R.id.imageViewColor2)
        }
    }

    companion object {
        /**
         * Starts at 0, so entry 0 carries the marker until another entry is tapped.
         */
        var textColorPosition = 0
    }
}
