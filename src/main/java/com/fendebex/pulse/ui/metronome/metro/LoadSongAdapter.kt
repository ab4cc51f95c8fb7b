/*
 * Shows a loaded setlist's songs as a single-selection list. Each row has the song name and the
 * bpm, time signature and note symbol of the song's first section. The adapter holds the selected
 * index. Tapping a row updates that index, redraws every row with notifyDataSetChanged, then
 * reports the new position to onClickItemListener. Typefaces are loaded on the first
 * onCreateViewHolder and shared by all rows. A row's separator depends on the selected index, so a
 * change of selection redraws the whole list.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.databinding.RowLoadedSong1Binding
import com.fendebex.pulse.utilities.FontUtils

class LoadSongAdapter(val loadedParseSetlist: LoadedParseSetlist) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = javaClass.simpleName

    /**
     * These stay null until the first view holder is created, and noteTypeface being non-null
     * marks all three as loaded.
     */
    private var noteTypeface: Typeface? = null
    private var selectedTypeface: Typeface? = null
    private var normalTypeface: Typeface? = null

    /**
     * Index of the highlighted row, starting at the first song. Setting it from outside does not
     * redraw any rows by itself.
     */
    var selectedItem = 0
    var onClickItemListener: ((position: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        // A null song list counts as empty, so no rows are shown.
        return if (loadedParseSetlist.songs != null && loadedParseSetlist.songs!!.isNotEmpty())
            loadedParseSetlist.songs!!.size
        else
            0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (noteTypeface == null) {
            noteTypeface = FontUtils.getNoteTypeface(parent.context)
            selectedTypeface = FontUtils.getTypeface(parent.context, FontUtils.FontStyle.SEMI_BOLD)
            normalTypeface = FontUtils.getTypeface(parent.context, FontUtils.FontStyle.REGULAR)
        }

        val binding = RowLoadedSong1Binding.inflate(LayoutInflater.from(parent.context), parent, false)

        return LoadSongViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LoadSongViewHolder).bindData(position)
    }

    inner class LoadSongViewHolder(_binding: RowLoadedSong1Binding) :
        RecyclerView.ViewHolder(_binding.root) {

        val binding: RowLoadedSong1Binding = _binding

        fun bindData(position: Int) {
            // Here songs is taken as non-null, which holds whenever itemCount is above zero.
            val song: Song = loadedParseSetlist.songs!![position]

            if (position == selectedItem) {
                selectTextsInTheRow(binding, true)
                binding.cbSelected.isChecked = true
            } else {
                selectTextsInTheRow(binding, false)
                binding.cbSelected.isChecked = false
            }

            // The separator is hidden on the last row, on the selected row and on the row just
            // above it, so no line touches the highlight. With 5 rows and selectedItem 2, rows 1,
            // 2 and 4 hide it, while rows 0 and 3 show it.
            if (position == itemCount - 1 || position == selectedItem || position == selectedItem - 1) {
                binding.separator.gone()
            } else
                binding.separator.visible()
            // Only the last row uses the separate background selector.
            if (position == itemCount - 1) {
                binding.cbSelected.background = ContextCompat.getDrawable(binding.root.context, R.drawable.selector_metronome_song_bg_last)
            } else {
                binding.cbSelected.background = ContextCompat.getDrawable(binding.root.context, R.drawable.selector_metronome_song_bg)
            }

            binding.tvSongName.text = song.name

            binding.root.setOnClickListener {
                // layoutPosition is read when the tap happens rather than using the bound
                // position, which may be stale by then. Tapping the already selected row does
                // nothing.
                if (selectedItem != layoutPosition) {
                    selectedItem = layoutPosition
                    notifyDataSetChanged()

                    onClickItemListener?.invoke(layoutPosition)
                }
            }

            val sections = song.sections
            // Only the first section is shown. A song with no sections gets blank fields, so a
            // recycled row does not keep the previous song's values.
            if (sections.isNotEmpty()) {
                val section = sections[0]

                val bpm = RhythmUtilities.getBpmAsPresentableString(section.bpm!!)
                binding.tvBpm.text =
                    " $bpm ${ContextCompat.getString(itemView.context, com.fendebex.commons.R.string.METRONOME_BPM_LABEL)}"

                binding.tvNumeratorDenominator.text =
                    "${section.numerator}/${section.denominator}"

                // If the first subdivision is missing or null, 1 is used instead.
                val subdivision: Int =
                    if (section.subdivisions.isNotEmpty()) section.subdivisions[0] ?: 1 else 1

                // The text is empty when no symbol exists for this denominator and subdivision.
                binding.tvNote.text = com.fendebex.pulse.utilities.RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(
                    section.denominator!!,
                    subdivision
                ) ?: ""
            } else {
                binding.tvBpm.text = ""
                binding.tvNumeratorDenominator.text = ""
                binding.tvNote.text = ""
            }
        }
    }

    /**
     * The selected state drives the state-based styling of six text views, but only the name, time
     * signature and bpm switch between the semi-bold and regular typefaces.
     */
    private fun selectTextsInTheRow(binding: RowLoadedSong1Binding, isSelected: Boolean) {
        binding.tvSongName.isSelected = isSelected
        binding.tvNumeratorDenominator.isSelected = isSelected
        binding.tvBpm.isSelected = isSelected
        binding.tvNote.isSelected = isSelected
        binding.tvP1.isSelected = isSelected
        binding.tvP2.isSelected = isSelected

        if (isSelected) {
            binding.tvSongName.typeface = selectedTypeface
            binding.tvNumeratorDenominator.typeface = selectedTypeface
            binding.tvBpm.typeface = selectedTypeface
        } else {
            binding.tvSongName.typeface = normalTypeface
            binding.tvNumeratorDenominator.typeface = normalTypeface
            binding.tvBpm.typeface = normalTypeface
        }
    }
}
