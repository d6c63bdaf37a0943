/*
 * Builds spinner rows that each show the same sample text in one typeface from fontList. The row
 * at the shared fontPosition gets a different text color from the rest. fontPosition lives in the
 * companion and starts at -1, so no row is highlighted until a caller sets it; nothing here
 * changes it.
 */
package com.ralroren.drawonanyscreen.binding

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ralroren.drawonanyscreen.R

import java.util.ArrayList

class AdapterSpinner(
    var context: Context?,
    var fontList: ArrayList<Typeface>?,

) : BaseAdapter() {


    var inflater: LayoutInflater? = LayoutInflater.from(context)
    override fun getCount(): Int {
        return fontList!!.size
    }

    override fun getItem(p0: Int): Any? {
        return null
    }

    override fun getItemId(p0: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh row is inflated on every call and convertView is not used, so no row carries
        // over text color or typeface from an earlier position.
        var view = inflater!!.inflate(R.layout.adapterspinner, null)
        var textViewName = view.findViewById<TextView>(R.id.tvSpinnerItem)
        textViewName.text = "HELLO"

        textViewName.typeface = fontList!![position]

        if (fontPosition == position) {
            // The highlighted row takes the dialgo_top_bg color and every other row is black.
            textViewName.setTextColor(context!!.resources.getColor(R.color.dialgo_top_bg))
        } else {
            textViewName.setTextColor(context!!.resources.getColor(R.color.black))
        }

        return view

    }

    companion object {
        var fontPosition = -1
    }

}
