/*
 * Holds the caller's ArrayList itself, not a copy, so the row count and the bound files follow
 * that list, and whoever changes it must notify the adapter. Each row is one ImageView that Glide
 * fills from the File.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.R
import java.io.File

/**
 * Grid of status thumbnails over the fragment's own list, which the fragment refills in place.
 * A tap hands the file's path to the listener.
 */
class StatusAdapter(
    private val files: ArrayList<File>,
    private val context: Context,
    private val listener: OnFileClickListener
) : RecyclerView.Adapter<StatusAdapter.ViewHolder>() {

    interface OnFileClickListener {
        fun openFile(filePath: String)
    }

    class ViewHolder(val thumbnail: ImageView) : RecyclerView.ViewHolder(thumbnail)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_status, parent, false) as ImageView
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = files[position]
        Glide.with(context).load(file).into(holder.thumbnail)
        /**
         * The listener is reset on each bind, so a recycled row reports the file it now shows.
         */
        holder.thumbnail.setOnClickListener { listener.openFile(file.absolutePath) }
    }

    override fun getItemCount(): Int = files.size
}
