/*
 * Shows a list of files as image previews, each row with share and delete buttons. Glide loads
 * each file into its preview when a row is bound. Each button passes the row's file to the
 * OnCreationClick callback. The adapter reads filesList on every count and bind, so a change to
 * that list shows up only after the adapter is notified.
 */
package com.ralroren.drawonanyscreen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralroren.drawonanyscreen.R
import com.ralroren.drawonanyscreen.interfaces.OnCreationClick

import java.io.File
import java.util.ArrayList

class BindingCreation(
    var context: Context?,
    var filesList: ArrayList<File>?,
    var creationClick: OnCreationClick?,
) :
    RecyclerView.Adapter<BindingCreation.CreationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreationViewHolder {


        val view = LayoutInflater.from(context).inflate(R.layout.creationbinding, parent, false)
        return CreationViewHolder(view)
    }


    override fun onBindViewHolder(creationViewHolder: CreationViewHolder, position: Int) {


        // Glide loads straight from the File on disk into this recycled ImageView. It replaces any
        // earlier request that was bound to the same view.
        Glide.with(context!!).load(filesList!![position]).into(creationViewHolder.previewImage)
        // The click handlers read adapterPosition when the click happens rather than using the
        // captured position, so a row that has moved since binding still reports the file it now
        // shows.
        creationViewHolder.previewImage.setOnClickListener {
            creationClick!!.onPreview(
                filesList!![creationViewHolder.adapterPosition]
            )
        }
        creationViewHolder.share.setOnClickListener{
          creationClick!!.onShare(filesList!![creationViewHolder.adapterPosition])
        }

        creationViewHolder.delete.setOnClickListener {
            creationClick!!.onDelete(filesList!![creationViewHolder.adapterPosition])
        }

    }

    override fun getItemCount(): Int {
        // filesList must be set before the RecyclerView asks for the count, because a null list
        // throws here.
        return filesList!!.size
    }

    class CreationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var previewImage: ImageView = view.findViewById(R.id.previewImage)
        var delete: ImageView = view.findViewById(R.id.delete)
        var share: ImageView = view.findViewById(R.id.share)


    }
}
