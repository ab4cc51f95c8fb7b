/*
 * Shows a fixed list of drawable resource ids from CoreDataUtil in a RecyclerView. The list is
 * read once when the adapter is built, and each row inflates one layout and hands its id to
 * CoreSmallImagesViewHolder.
 */
package com.fendebex.discover.ui.details.core2.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.core2.data.CoreDataUtil
import com.fendebex.discover.ui.details.core2.viewholders.CoreSmallImagesViewHolder

class CorSmallImagesAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once at construction, so the item count stays fixed at the three ids from
     * getCoreSmallImages.
     */
    private val imageSlides = CoreDataUtil.getCoreSmallImages()

    override fun getItemCount(): Int {
        return imageSlides.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CoreSmallImagesViewHolder).bind(imageSlides[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pulse_wear_it_anywhere, parent, false)
        return CoreSmallImagesViewHolder(view)
    }
}
