/*
 * Shows a grid of sticker images, loading each string in list through the shared ImageLoader, and
 * tracks one selected sticker. A click reports the position to OnStickerClick, moves the selection
 * kept in the companion object, and redraws only the old and new rows. The selection lives in the
 * companion object, so every instance shares it and it outlives any one adapter.
 */
package com.ralroren.drawonanyscreen.binding

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import com.ralroren.drawonanyscreen.R

/**
 * Each list entry is handed to ImageLoader.displayImage as an image URI, and width sets each row's
 * height.
 */
class AdapterSticker(
    var context: Context?, var list: java.util.ArrayList<String>?,
    var onStickerClick: OnStickerClick?, var width: Int
) :
    RecyclerView.Adapter<AdapterSticker.StickerViewHolder>() {
    var imageLoader: ImageLoader?
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        return StickerViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adaptersticker, parent, false)
        )
    }

    override fun onBindViewHolder(stickerViewHolder: StickerViewHolder, position: Int) {
        // Row height is a third of width, so a width of 1080 gives cells 360 pixels tall.
        stickerViewHolder.linearsubsticker.layoutParams.height = width / 3
        imageLoader!!.displayImage(list!![position], stickerViewHolder.imageView)
        stickerViewHolder.imageView.setOnClickListener {
            onStickerClick!!.onClick(position)
            // The previously selected row is redrawn first, so its marker is hidden once
            // stickerPosition moves.
            notifyItemChanged(
                stickerPosition
            )
            stickerPosition = position
            notifyItemChanged(position)
        }
        // Visibility is set on every bind because a recycled holder keeps the marker state of the
        // row it showed before.
        if (stickerPosition == position) {
            stickerViewHolder.imageSelected.visibility = View.VISIBLE
        } else {
            stickerViewHolder.imageSelected.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var imageView: ImageView
        var imageSelected: ImageView
        var linearsubsticker: RelativeLayout

        init {
            linearsubsticker = view.findViewById(R.id.linearsubsticker)
            imageView = view.findViewById<ImageView>(R.id.image)
            imageSelected = view.findViewById<ImageView>(R.id.imageSelected)
        }
    }

    interface OnStickerClick {
        fun onClick(i: Int)
    }

    companion object {
        // Currently selected sticker; -1 when none is selected
        var stickerPosition = -1
    }

    init {
        imageLoader = ImageLoader.getInstance()
        // Caches images in a weak memory cache and on disk, decodes them as RGB_565 to use half
        // the memory per pixel of ARGB_8888, and fades each one in over 400 ms.
        imageLoader!!.init(
            ImageLoaderConfiguration.Builder(context).memoryCache(WeakMemoryCache()).defaultDisplayImageOptions(
                DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(
                    Bitmap.Config.RGB_565
                ).displayer(FadeInBitmapDisplayer(400)).build()
            ).build()
        )
    }


}
