/*
 * Shows drawing tool icons from a list of OptionModel and forwards each tap's option name and icon
 * to DrawItemClick. The selected index is kept in the companion's position, which every instance
 * shares, and it sets each icon's selected state. Taps on the undo and redo entries are reported
 * like the others but leave the selection where it was.
 */
package com.ralroren.drawonanyscreen.binding

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.models.OptionModel

import java.util.ArrayList

class AdapterDrawOption(
    var context: Context?, var list: ArrayList<OptionModel>?,
    var drawItemClick: DrawItemClick?
) :
    RecyclerView.Adapter<AdapterDrawOption.DrawOptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawOptionViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.adapterdrawoption, parent, false)
        return DrawOptionViewHolder(view)
    }

    override fun onBindViewHolder(drawOptionViewHolder: DrawOptionViewHolder, position: Int) {
        val model = list!![position]
        Log.e("morgan", model.optionName.toString())
        drawOptionViewHolder.ivDrawOption.setImageResource(list!![position].imgId)

        // Sets the view's selected state, which its drawables can react to. For example, with
        // position 2 only the third icon is selected.
        drawOptionViewHolder.ivDrawOption.isSelected = position == AdapterDrawOption.position
        drawOptionViewHolder.ivDrawOption.setOnClickListener {
            // The callback runs before the selection changes, so during it the companion position
            // still holds the previous choice.
            drawItemClick!!.onClick(model.optionName, model.imgId)
            // Undo and redo do not change the selected option
            if (model.optionName != context!!.resources.getString(R.string.undoOnClick) && model.optionName != context!!.resources.getString(
                    R.string.redoOnClick
                )
            ) {
                AdapterDrawOption.position = position
            }


            // Rebinding every row is what clears the selected state of the previously chosen icon.
            notifyDataSetChanged()


        }
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    class DrawOptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivDrawOption: ImageView = view.findViewById(R.id.ivDrawOption)

    }

    interface DrawItemClick {
        fun onClick(option: String, icon: Int)
    }

    companion object {

        var position = 0
    }

}
