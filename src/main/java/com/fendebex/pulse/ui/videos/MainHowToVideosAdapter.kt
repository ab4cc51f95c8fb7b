/*
 * Lists rows with an icon and a title, and each tap reports that row's fragmentId to an optional
 * listener. The list starts empty and shows nothing until replaceItems is called.
 */
package com.fendebex.pulse.ui.videos

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R

class MainHowToVideosAdapter(
    private val rowInteractionListener: MainHowToVideosRowInteractionListener?
) : RecyclerView.Adapter<IconAndTitleViewHolder>() {

    private var items: List<MainHowToVideosRow> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: IconAndTitleViewHolder, position: Int) {
        val details = items[position]
        holder.textView.setText(details.title)
        holder.imageView.setImageResource(details.image)
        holder.itemView.setOnClickListener {
            // With a null listener, taps do nothing.
            rowInteractionListener?.triggerHowToVideos(details.fragmentId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconAndTitleViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_icon_text, parent, false)
        return IconAndTitleViewHolder(rowView)
    }

    fun replaceItems(items: List<MainHowToVideosRow>) {
        // Keeps the passed list as given, and notifyDataSetChanged rebinds every row.
        this.items = items
        notifyDataSetChanged()
    }
}
