/*
 * Supplies RecyclerView rows for picking a metronome tone from an ordered map of keys to labels.
 * Fixed positions 0, 6, 9, 14 and 20 are section headers, and one extra position after the last
 * entry is a footer. The header labels come from the same arrays as the rows, so those map entries
 * hold the header texts. Every other position is a selectable row. A tap turns the adapter
 * position into a tone id by subtracting the headers above it, then reports the key and id to the
 * RowListener, or asks for a preview if the row is already checked. Further taps are then blocked
 * for 300 ms before a full refresh.
 */
package com.fendebex.pulse.ui.settings.app.tone

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.fendebex.commons.R

/**
 * {@link RecyclerView.Adapter} subclass used for the list of options
 * on a "select one of many" page.
 */
class MetronomeToneSelectionAdapter(
    private val mListener: RowListener,
    private val tonesMap: LinkedHashMap<String, String>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called with the key and tone id of a newly chosen row, or without arguments when the already
     * checked row is tapped.
     */
    interface RowListener {
        fun onSelectionChanged(selectionText: String, toneId: Int)
        fun onPreview()
    }

    companion object {
        private const val ROW_TYPE = 1
        private const val SOUND_HEADER_TYPE = 2
        private const val FOOTER_TYPE = 4

        /**
         * These indices drive both the view type and the tone-id arithmetic in the click handler,
         * so all of them must stay in step with the map's layout.
         */
        private const val header1position = 0
        private const val header2position = 6
        private const val header3position = 9
        private const val header4position = 14
        private const val header5position = 20
    }

    /**
     * Index just past the last map entry, matching the extra item that getItemCount adds.
     */
    private var footerPosition = 0

    private var mRecyclerView: RecyclerView? = null
    /**
     * True for 300 ms after a tap; while set, rows bind without click listeners and any click
     * already queued returns early.
     */
    private var toneSelectionTemporarilyDisabled = false

    /**
     * Adapter position of the checked row, counting headers; -1 means nothing is selected yet.
     */
    private var selectedPosition: Int = -1

    /**
     * The id of the tone corresponding to the selectedPosition.
     */
    var selectionToneId: Int = -1

    init {
        footerPosition = tonesMap.size
    }

    /**
     * Parallel arrays in map insertion order, indexed directly by adapter position.
     */
    private val keys = tonesMap.keys.toTypedArray()
    private val strings = tonesMap.values.toTypedArray()

    private inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var optionTextView: TextView = itemView.findViewById(com.fendebex.pulse.R.id.optionTextView)
        internal var optionRadioButton: MaterialRadioButton = itemView.findViewById(com.fendebex.pulse.R.id.optionRadioButton)
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var footerTextView: TextView = itemView.findViewById(com.fendebex.commons.R.id.footerTextView)
        internal var footerImageView: ImageView = itemView.findViewById(com.fendebex.commons.R.id.footerImageView)
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var headerTextView: TextView = itemView.findViewById(com.fendebex.pulse.R.id.headerTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ROW_TYPE -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(com.fendebex.pulse.R.layout.row_option_check, parent, false)

                RowViewHolder(view)
            }

            SOUND_HEADER_TYPE -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(
                    com.fendebex.commons.R.layout.row_settings_sound_header, parent, false
                )

                HeaderViewHolder(view)
            }

            FOOTER_TYPE -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.row_settings_footer_text_image, parent, false)

                FooterViewHolder(view)
            }

            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.row_settings_footer_text_image, parent, false)

                FooterViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var position = position
        // Replaces the passed position with the holder's current binding position.
        position = holder.bindingAdapterPosition

        val viewType = getItemViewType(position)
        when (viewType) {
            ROW_TYPE -> {
                val rvh = holder as RowViewHolder
                rvh.optionTextView.setText(strings[position])
                rvh.optionRadioButton.setChecked(selectedPosition == position)

                if (toneSelectionTemporarilyDisabled) {
                    rvh.itemView.setOnClickListener(null)
                } else {
                    rvh.itemView.setOnClickListener { view ->
                        if (toneSelectionTemporarilyDisabled) return@setOnClickListener
                        val previousSelectedPosition = selectedPosition
                        var correctedPosition = position

                        // Example: position 12 is past header3 (9) but not past header4 (14), so 2
                        // is subtracted to give 10, and the tone id below becomes 9; position 1
                        // gives tone id 0.
                        if (position > header5position) {
                            correctedPosition -= 4
                        } else if (position > header4position) {
                            correctedPosition -= 3
                        } else if (position > header3position) {
                            correctedPosition -= 2
                        } else if (position > header2position) {
                            correctedPosition -= 1
                        }

                        // The extra 1 accounts for the header at position 0, so every header above
                        // the row is removed from the count.
                        selectionToneId = correctedPosition - 1;
                        // An unchecked row becomes the new selection; tapping the row that is
                        // already checked only triggers a preview.
                        if (!rvh.optionRadioButton.isChecked) {
                            selectedPosition = position

                            // Only the old row is refreshed right away; the new row shows as
                            // checked through the delayed block and the full rebind.
                            if (previousSelectedPosition >= 0) notifyItemChanged(previousSelectedPosition)
                            mListener.onSelectionChanged(keys[selectedPosition], selectionToneId)
                        } else {
                            mListener.onPreview()
                        }

                        // Taps are ignored for 300 ms, which ignores repeated taps. The delayed
                        // full refresh then restores the listeners.
                        toneSelectionTemporarilyDisabled = true
                        // Needs a Looper on the current thread; click handlers run on the main
                        // thread, which always has one.
                        Handler(Looper.myLooper()!!).postDelayed(
                            {
                                rvh.optionRadioButton.setChecked(true)
                                toneSelectionTemporarilyDisabled = false
                                notifyDataSetChanged()
                            },
                            300
                        )
                    }
                }
            }

            SOUND_HEADER_TYPE -> {
                val hvh = holder as HeaderViewHolder
                hvh.headerTextView.text = strings[position]
            }

            FOOTER_TYPE -> {
                val fvh = holder as FooterViewHolder
                fvh.footerTextView.text =
                    fvh.itemView.getResources().getString(com.fendebex.commons.R.string.APP_SETTINGS_METRONOME_TONE_JR_ROBINSON_FOOTER)
                fvh.footerImageView.setImageResource(com.fendebex.pulse.R.drawable.bg_settings_metronome_tone_footer)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        mRecyclerView = recyclerView

        // Scrolls to a selection set before the adapter was attached; position 0 is a header, so
        // it is skipped.
        if (selectedPosition > 0 && selectedPosition < tonesMap.size) {
            mRecyclerView!!.scrollToPosition(selectedPosition)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Headers are checked first, so a footerPosition equal to a header index would render as a
        // header.
        if (position == header1position || position == header2position || position == header3position || position == header4position || position == header5position) {
            return SOUND_HEADER_TYPE
        } else if (position == footerPosition) {
            return FOOTER_TYPE
        } else {
            return ROW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // One extra item for the footer row.
        return tonesMap.size + 1
    }

    /**
     * Selects the first key equal to code and refreshes the new and old rows; returns false for
     * null or no match, leaving the selection unchanged. selectionToneId is left as it was.
     */
    fun setSelectedString(code: String?): Boolean {
        if (code != null) {
            val previouslySelectedPosition = selectedPosition

            for (i in keys.indices) {
                if (code == keys[i]) {
                    selectedPosition = i

                    // Update UI
                    notifyItemChanged(selectedPosition)
                    if (previouslySelectedPosition >= 0) notifyItemChanged(previouslySelectedPosition)


                    return true
                }
            }
        }
        return false
    }

}
