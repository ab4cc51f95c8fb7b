/*
 * Shows a single list of what's-new entries, loaded once from DataUtil when the adapter is built,
 * that mixes title rows and content rows. Each position's item class picks a view type, that type
 * picks which holder is inflated, and the holder's class then picks which bind cast runs. All
 * three overrides must therefore stay in step when a new item class is added.
 */
package com.fendebex.pulse.ui.whatsnew.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.whatsnew.WhatsNewModel
import com.fendebex.pulse.databinding.ItemWhatsnewContentsBinding
import com.fendebex.pulse.databinding.ItemWhatsnewHeaderBinding
import com.fendebex.pulse.utilities.whatsnew.DataUtil

class WhatsNewAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only WhatsNewModel.Title and WhatsNewModel.Content objects, since anything else makes
     * getItemViewType throw. The list is read at construction and is not reassigned afterwards.
     */
    private val whatsNewItems: ArrayList<Any> = DataUtil.getWhatsNewData(context)

    override fun getItemViewType(position: Int): Int {
        // Maps the item's class to a view type constant. For example, a Content at position 3
        // yields 2, which onCreateViewHolder turns into a ContentViewHolder.
        return when (whatsNewItems[position]) {
            is WhatsNewModel.Title -> VIEW_TYPE_TITLE
            is WhatsNewModel.Content -> VIEW_TYPE_CONTENT
            else -> throw Exception("No matching views for WhatsNewAdapter")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TITLE -> {
                val binding = ItemWhatsnewHeaderBinding.inflate(LayoutInflater.from(parent.context))
                TitleViewHolder(binding)
            }
            VIEW_TYPE_CONTENT -> {
                val binding = DataBindingUtil.inflate<ItemWhatsnewContentsBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.item_whatsnew_contents, parent, false
                )
                ContentViewHolder(binding!!)
            }
            else -> throw Exception("No matching viewType for WhatsNewAdapter")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // No else branch is needed here. The holder was created from this position's view type, so
        // its class matches the item and the cast holds.
        val item = whatsNewItems[position]
        when (holder) {
            is TitleViewHolder -> holder.bind(item as WhatsNewModel.Title)
            is ContentViewHolder -> holder.bind(item as WhatsNewModel.Content)
        }
    }

    override fun getItemCount() = whatsNewItems.size

    class TitleViewHolder(private val binding: ItemWhatsnewHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: WhatsNewModel.Title) {
            binding.ivTitle.setImageResource(item.icon)
            binding.ivTitle.setColorFilter(item.iconTint)
            binding.tvTitle.setText(item.title)
        }
    }

    class ContentViewHolder(private val binding: ItemWhatsnewContentsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: WhatsNewModel.Content) {
            binding.tvContent.text = item.message
        }
    }

    companion object {
        private const val VIEW_TYPE_TITLE = 1
        private const val VIEW_TYPE_CONTENT = 2
    }
}
