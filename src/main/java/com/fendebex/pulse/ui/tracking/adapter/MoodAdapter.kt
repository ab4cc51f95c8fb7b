package com.fendebex.pulse.ui.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.model.MoodItem

// Adapter class for the Mood RecyclerView
class MoodAdapter(
    private val emojis: List<MoodItem>, // List of mood items to display
    private val onItemClick: (MoodItem) -> Unit // Click callback
) : RecyclerView.Adapter<MoodAdapter.ViewHolder>() {

    /**
     * -1 means no single mood is chosen. It starts at -1 whatever isSelected values the list
     * arrives with.
     */
    private var lastSelectedMoodPosition = -1 // Keeps track of the selected position

    // ViewHolder class for each mood item
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val emojiImageView: ImageView = itemView.findViewById(R.id.iv_emoji)

        init {
            // Handle item click for mood selection
            emojiImageView.setOnClickListener {
                val position = absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) { // Ensure valid position
                    val selectedItem = emojis[position]
                    onItemClick(selectedItem)
                    // The callback gets the item before its selection flags change. The flags are
                    // then updated here.
                    highlightOtherEmojis(selectedItem, absoluteAdapterPosition)
                }
            }
        }

        /**
         * Sets the mood emoji icon and the selected state
         */
        fun bind(emoji: MoodItem) {
            emojiImageView.setImageResource(emoji.iconRes)

            // Change the alpha of the selected state
            itemView.alpha = if (emoji.isSelected) 1f else 0.5f
        }
    }

    // Updates the selected state of the emojis when one is clicked
    fun highlightOtherEmojis(selectedMood: MoodItem, itemPosition: Int) {
        // A second tap on the chosen mood clears the choice. Example: tap item 2, and only item 2
        // shows at 1f while the rest show at 0.5f. Tap item 2 again, and all show at 1f and the
        // position resets to -1.
        if (lastSelectedMoodPosition == itemPosition) {
            // If the selected item is clicked again, set all the emojis alphas to 1f shades
            emojis.forEach { emoji -> emoji.isSelected = true }
            lastSelectedMoodPosition = -1
        } else {
            // Otherwise, update the selected state accordingly
            selectedMood.isSelected = true
            emojis.forEach { emoji ->
                if (emoji != selectedMood) emoji.isSelected = false
            }
            lastSelectedMoodPosition = itemPosition
        }

        // Several rows change alpha at once, so every visible row is rebound.
        notifyDataSetChanged() // Refresh the list
    }

    // Inflates the layout for each mood item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_end_practice_mood, parent, false)
        return ViewHolder(view)
    }

    // Binds the data to the ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(emojis[position])
    }

    // Returns the total number of mood items
    override fun getItemCount(): Int = emojis.size
}
