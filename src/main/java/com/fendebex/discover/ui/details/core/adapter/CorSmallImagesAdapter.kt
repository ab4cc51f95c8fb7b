/*
 * Shows a list of image resource ids from CoreDataUtil in a RecyclerView. Each row uses the
 * wear-it-anywhere layout and is drawn by a CoreSmallImagesViewHolder.
 */
package com.fendebex.discover.ui.details.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.core.viewholders.CoreSmallImagesViewHolder
import com.fendebex.discover.ui.details.core2.data.CoreDataUtil

class CorSmallImagesAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Read once when the adapter is built, so getItemCount and onBindViewHolder read the same
     * list.
     */
    private val imageSlides: List<Int> = CoreDataUtil.getCoreSmallImages()

    override fun getItemCount() = imageSlides.size

    /**
     * The cast relies on onCreateViewHolder creating every holder; a holder of another type would
     * throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CoreSmallImagesViewHolder).bind(
            imageSlides[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
        return CoreSmallImagesViewHolder(view)
    }
}
