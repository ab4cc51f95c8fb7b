/*
 * Backs the metronome tone picker list. Adapter position 0 is a description, positions 1, 7, 10,
 * 15 and 21 are section headers, the last position is a footer and every other position is a
 * selectable tone row. Headers and rows both take their text from tonesMap entry position - 1, so
 * the map holds header labels as well as tones. The selection is kept as a map index, set either
 * by setSelectedString or by a row tap, which reports the chosen key and a computed tone id to the
 * RowListener and then blocks row taps for 400 ms.
 */
package com.fendebex.pulse.ui.settings.app

import android.annotation.SuppressLint
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.fendebex.pulse.R

class MetronomeToneSelectionAdapter(
  private val mListener: RowListener,
  private val tonesMap: LinkedHashMap<String, String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * The header positions here must match the literal positions tested in getItemViewType.
   */
  companion object {
    private const val DESCRIPTION_TYPE = 0
    private const val ROW_TYPE = 1
    private const val SOUND_HEADER_TYPE = 2
    private const val SEPARATOR_TYPE = 3
    private const val FOOTER_TYPE = 4
    private const val header1position = 1
    private const val header2position = 7
    private const val header3position = 10
    private const val header4position = 15
    private const val header5position = 21
  }

  private var mRecyclerView: RecyclerView? = null

  private var toneSelectionTemporarilyDisabled = false
  /**
   * Map index of the checked entry, or -1 when none is checked; its adapter position is one
   * higher.
   */
  private var selectedPosition = -1
  /**
   * Zero-based count of tone rows before the tapped one, not counting the description or the
   * headers.
   */
  var selectionToneId = -1
  /**
   * Last adapter position. For example, a map of 25 entries gives 27 items with the footer at 26.
   */
  private var footerPosition = tonesMap.size + 1
  private val keys = tonesMap.keys.toTypedArray()
  private val strings = tonesMap.values.toTypedArray()

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    return when (viewType) {
      ROW_TYPE -> {
        val v =
          LayoutInflater.from(parent.context).inflate(R.layout.row_option_check, parent, false)
        RowViewHolder(v)
      }
      SOUND_HEADER_TYPE -> {
        val v = LayoutInflater.from(parent.context)
          .inflate(R.layout.row_settings_sound_header, parent, false)
        HeaderViewHolder(v)
      }
      SEPARATOR_TYPE -> {
        val v =
          LayoutInflater.from(parent.context).inflate(R.layout.row_separator, parent, false)
        SeparatorViewHolder(v)
      }
      FOOTER_TYPE -> {
        val v = LayoutInflater.from(parent.context)
          .inflate(R.layout.row_settings_footer_text_image, parent, false)
        FooterViewHolder(v)
      }
      else -> {
        val v = LayoutInflater.from(parent.context)
          .inflate(R.layout.row_description, parent, false)
        DescriptionViewHolder(v)
      }
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    @SuppressLint("RecyclerView") position: Int
  ) {
    when (getItemViewType(position)) {
      DESCRIPTION_TYPE -> {
        val descriptionHolder = holder as DescriptionViewHolder
        // Requires the listener to be a Fragment; a listener of any other type makes this cast
        // throw.
        descriptionHolder.descriptionTextView.text =
          (mListener as Fragment).resources.getString(R.string.TONE_SELECTION_MENU_ITEM_FOOTER_METRONOME_TONE)
      }

      SOUND_HEADER_TYPE -> {
        val headerHolder = holder as HeaderViewHolder
        headerHolder.headerTextView.text = strings[position - 1]
      }

      ROW_TYPE -> {
        val rowHolder = holder as RowViewHolder
        rowHolder.optionTextView.text = strings[position - 1]
        rowHolder.optionRadioButton.isChecked = selectedPosition == position - 1

        // While the 400 ms lock is on, rebinding removes the click handler, so taps do nothing.
        if (toneSelectionTemporarilyDisabled) {
          rowHolder.itemView.setOnClickListener(null)
        } else {
          rowHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
              // Tone id skips the description row and the headers above this position
              selectionToneId = if (position > header5position) {
                position - 6 // 5 headers + description row
              } else if (position > header4position) {
                position - 5 // 4 headers + description row
              } else if (position > header3position) {
                position - 4 // 3 headers + description row
              } else if (position > header2position) {
                position - 3 // 2 headers + description row
              } else if (position > header1position) {
                position - 2 // 1 header + description row
              } else {
                position - 1 // description row
              }

              // Tapping an unchecked row makes it the selection and reports it. Tapping the row
              // that is already checked only asks for a preview.
              if (!rowHolder.optionRadioButton.isChecked) {
                val prevSelectedPosition = selectedPosition
                selectedPosition = position - 1
                notifyItemChanged(prevSelectedPosition + 2)
                mListener.onSelectionChanged(
                  keys[selectedPosition], selectionToneId
                )
              } else {
                mListener.onPreview()
              }
              toneSelectionTemporarilyDisabled = true
              // Handler() posts to the current thread's looper. After the delay, the callback
              // re-enables taps and rebinds all rows.
              Handler().postDelayed(object : Runnable {
                override fun run() {
                  rowHolder.optionRadioButton.isChecked = true
                  toneSelectionTemporarilyDisabled = false
                  notifyDataSetChanged()
                }
              }, 400)
              // The immediate full rebind applies the new check marks and the disabled click state
              // to every visible row.
              notifyDataSetChanged()
            }
          })
        }
      }

      SEPARATOR_TYPE -> {
        holder.itemView.visibility = View.GONE
      }

      FOOTER_TYPE -> {
        val footerHolder = holder as FooterViewHolder?
        footerHolder!!.footerTextView.text =
          footerHolder.itemView.resources.getString(R.string.APP_SETTINGS_METRONOME_TONE_JR_ROBINSON_FOOTER)
        footerHolder.footerImageView.setImageResource(R.drawable.bg_settings_metronome_tone_footer)
      }

      else -> {}
    }
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
    mRecyclerView = recyclerView
    // Scrolls to the selected entry's adapter position, selectedPosition + 1. This happens only
    // when an index from 1 to size - 1 was set before the adapter was attached.
    if (selectedPosition > 0 && selectedPosition < tonesMap.size) mRecyclerView?.scrollToPosition(
      selectedPosition + 1
    )
  }

  override fun getItemViewType(position: Int): Int {
    // Position 0 and the header positions are tested before the footer, and any position left over
    // is a tone row.
    return if (position == 0) {
      DESCRIPTION_TYPE
    } else if (position == 1 || position == 7 || position == 10 || position == 15 || position == 21) { // show header at the top of a range
      SOUND_HEADER_TYPE
    } else if (position == footerPosition) {
      FOOTER_TYPE
    } else {
      ROW_TYPE
    }
  }

  override fun getItemCount(): Int {
    return tonesMap.size + 2 // +2 for description at top and footer
  }

  inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal var optionTextView: TextView = itemView.findViewById(R.id.optionTextView)
    internal var optionRadioButton: MaterialRadioButton = itemView.findViewById(R.id.optionRadioButton)
  }

  private inner class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  private inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal var descriptionTextView: TextView =
      itemView.findViewById(R.id.textView)

  }

  private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal var headerTextView: TextView = itemView.findViewById(R.id.headerTextView)

  }

  private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal var footerTextView: TextView = itemView.findViewById(R.id.footerTextView)
    internal var footerImageView: ImageView = itemView.findViewById(R.id.footerImageView)
  }

  /**
   * A tap reports either a changed selection with its key and tone id, or a preview request for
   * the current selection.
   */
  interface RowListener {
    fun onSelectionChanged(selectionText: String?, toneId: Int)
    fun onPreview()
  }

  /**
   * Finds code among the map keys by a linear scan, stores its index and refreshes the new and old
   * entries at their adapter positions (index + 1). Returns false and leaves the selection
   * unchanged for a null or unknown code. When nothing was selected before, the old refresh
   * targets position 0, the description.
   */
  fun setSelectedString(code: String?): Boolean {
    if (code != null) {
      val oldSelection = selectedPosition
      for (i in keys.indices) {
        if (code == keys[i]) {
          selectedPosition = i
          notifyItemChanged(i + 1)
          notifyItemChanged(oldSelection + 1)
          return true
        }
      }
    }
    return false
  }
}
