package com.fendebex.pulse.ui.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.model.SongsPlayedItem

/**
 * Lists played songs with their play counts. Each row is clickable as a whole.
 */
class SongsPlayedAdapter(
    private val songs: List<SongsPlayedItem>,
    private val onItemClick: (SongsPlayedItem) -> Unit // Click listener
) : RecyclerView.Adapter<SongsPlayedAdapter.ViewHolder>() {

    // ViewHolder class for each song item
    inner class ViewHolder(val binding: View) : RecyclerView.ViewHolder(binding) {

        /**
         * These ids must exist in item_end_practice_songs_played. A missing one fails when the
         * holder is created.
         */
        private val title: TextView = binding.findViewById(R.id.tv_song_title)
        private val numberOfPlayedTime: TextView = binding.findViewById(R.id.tv_song_number_of_played)

        init {
            // Set click listener for the item
            binding.setOnClickListener {
                val position = absoluteAdapterPosition
                // Taps arriving while the row is being removed or laid out are ignored.
                if (position != RecyclerView.NO_POSITION) { // Ensure valid position
                    val selectedItem = songs[position] // Get the clicked song
                    onItemClick(selectedItem) // Trigger the click callback
                }
            }
        }

        /**
         * Populates the song item view with song data
         */
        fun bind(song: SongsPlayedItem) {
            title.text = song.songTitle // Set song title
            // The count is shown as given, with no formatting here.
            numberOfPlayedTime.text = song.songsPlayedCount // Set the play count
        }
    }

    // Inflates the song item layout and creates the ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_end_practice_songs_played, parent, false)
        return ViewHolder(view)
    }

    // Binds song data to the ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(songs[position])
    }

    // Returns the total number of songs in the list
    override fun getItemCount(): Int = songs.size
}
