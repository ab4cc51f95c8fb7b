/*
 * Drives a settings list for count-in: a separator, three bar-count checkboxes, a second separator
 * and a mute-voice switch. The fixed rows array maps each position to a label, and that label
 * picks both the view type and the way the row is bound. The adapter keeps the enabled flag, the
 * voice flag and the bar count itself. User taps update these fields first and then tell the
 * optional listener. The host calls setCountInEnabled to push the enabled state in, which redraws
 * every row that depends on it.
 */
package com.fendebex.pulse.ui.settings.app.countin

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.views.TealSwitchCompat
import java.util.UnknownFormatConversionException

/**
 * The constructor values seed the adapter's state, and later taps change the voice flag and bar
 * count here. The listener may be null, and then changes stay only in these fields.
 */
class CountInSettingsAdapter(
    private val mListener: CountInSettingsListener?,
    private val resources: Resources,
    private var isCountInEnabled: Boolean,
    private var isCountInVoiceEnabled: Boolean,
    private var countInNumBars: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each callback runs after the adapter has updated its own field. onCountInVoiceEnabled gets
     * the voice-enabled value, which is the inverse of the switch's checked state.
     */
    interface CountInSettingsListener {
        fun onCountInEnabledChanged(enabled: Boolean)
        fun onCountInBarsChanged(bars: Int)
        fun onCountInVoiceEnabled(enabled: Boolean)
    }

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder matches.
     */
    private var separatorType: Int = 0
    private val textCheckBoxType: Int = 1
    private val textSubtextSwitchType: Int = 2

    /**
     * Order matters: indices 1 to 3 double as bar counts 1, 2 and 3, and index 5 must match
     * muteVoicePosition. The labels are internal keys and never shown.
     */
    private val rows = arrayOf("first separator",
        "first bar option", "second bar option", "third bar option",
        "second separator", "mute voice")

    /**
     * These must agree with the indices of the matching labels in rows.
     */
    private val firstBarPosition = 1
    private val secondBarPosition = 2
    private val thirdBarPosition = 3
    private val muteVoicePosition = 5

    /**
     * Separator labels match no branch, so separator rows bind nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (rows[position]) {

            "first bar option", "second bar option", "third bar option" -> {
                // The cast holds because getItemViewType returns textCheckBoxType for these three
                // labels.
                holder as TextCheckBoxViewHolder

                // The row position doubles as the number of count-in bars.
                val text = getQuantityString(resources, position)
                holder.titleTextView.text = text

                // A disabled row is dimmed and loses its click listener, so a recycled holder
                // keeps no listener from an earlier bind.
                if (!isCountInEnabled) {
                    holder.titleTextView.alpha = 0.15f
                    holder.checkBoxView.alpha = 0.15f
                    holder.checkBoxView.isEnabled = false
                    holder.checkBoxView.setOnClickListener(null)
                } else {
                    holder.titleTextView.alpha = 1.0f
                    holder.checkBoxView.alpha = 1.0f
                    holder.checkBoxView.isEnabled = true
                    // Only the row whose position equals countInNumBars is checked; with
                    // countInNumBars = 2, only "second bar option" is.
                    holder.checkBoxView.isChecked = (position == countInNumBars)
                    holder.checkBoxView.setOnClickListener {
                        // Tapping row 3 while 1 is selected stores 3, reports 3, then rebinds rows
                        // 1 and 2 unchecked. Tapping the selected row sets it checked again, so
                        // the selection can't be cleared by a tap.
                        if (position != countInNumBars) {
                            countInNumBars = position
                            mListener?.onCountInBarsChanged(position)

                            // Uncheck the rest
                            for (i in 1..thirdBarPosition) {
                                if (i != position) {
                                    notifyItemChanged(i)
                                }
                            }
                        } else {
                            (holder as TextCheckBoxViewHolder).checkBoxView.isChecked = true
                        }
                    }
                }
            }

            "mute voice" -> {
                // The cast holds because getItemViewType returns textSubtextSwitchType for this
                // label.
                holder as TextSubtextSwitchViewHolder

                holder.titleTextView.setText(R.string.APP_SETTINGS_COUNT_IN_MUTE_VOICE_TITLE)
                holder.subtextTextView.setText(R.string.APP_SETTINGS_COUNT_IN_MUTE_VOICE_FOOTER)

                // Dims the row the same way as the bar options and disables the switch.
                if (!isCountInEnabled) {
                    holder.titleTextView.alpha = 0.15f
                    holder.subtextTextView.alpha = 0.15f
                    holder.switchView.alpha = 0.15f
                    holder.switchView.isEnabled = false
                    holder.switchView.setOnClickListener(null)

                } else {
                    holder.titleTextView.alpha = 1.0f
                    holder.subtextTextView.alpha = 1.0f
                    holder.switchView.alpha = 1.0f
                    holder.switchView.isEnabled = true

                    // The switch shows "muted", the inverse of voice enabled.
                    holder.switchView.setOnCheckedChangeListener(null)
                    // The listener was cleared on the line before, so setting the state during a
                    // bind doesn't report a change through a stale listener.
                    holder.switchView.isChecked = !isCountInVoiceEnabled
                    // Checked means muted: turning the switch on stores false and reports false.
                    holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                        isCountInVoiceEnabled = !isChecked
                        mListener?.onCountInVoiceEnabled(!isChecked)
                    }
                }
            }
        }
    }

    /**
     * Falls back to the number followed by a plain label when the plural format fails.
     */
    private fun getQuantityString(resources: Resources, quantity: Int) : String {
        return try {
            // The quantity serves both to choose the plural form and as its format argument.
            resources.getQuantityString(R.plurals.APP_SETTINGS_COUNT_IN_BARS, quantity, quantity)
        } catch (e: UnknownFormatConversionException) {
            // For example, a quantity of 2 gives "2 " followed by the no-number string, and a
            // non-fatal issue is logged.
            val text = "${quantity} " + resources.getString(R.string.APP_SETTINGS_COUNT_IN_BARS_NO_NUMBER)
            SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals")
            text
        }
    }

    /**
     * Any view type not listed falls back to the separator layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == separatorType) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_separator, parent, false)

            return SeparatorViewHolder(v)
        } else if (viewType == textCheckBoxType) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_settings_text_checkbox, parent, false)

            return TextCheckBoxViewHolder(v)
        } else if (viewType == textSubtextSwitchType) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_text_subtext_switch, parent, false)

            return TextSubtextSwitchViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_separator, parent, false)
            return SeparatorViewHolder(v)
        }
    }

    /**
     * The rows array has six entries, so the list always has six rows.
     */
    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any label not listed maps to the separator type.
        return when (rows[position]) {

            "first separator", "second separator" -> separatorType

            "first bar option", "second bar option", "third bar option" -> textCheckBoxType

            "mute voice" -> textSubtextSwitchType

            else -> {
                separatorType
            }
        }
    }

    /**
     * Stores the count-in state and redraws the rows that depend on it.
     */
    fun setCountInEnabled(enabled: Boolean) {
        // Notifies positions 1, 2, 3 and 5; the separators at 0 and 4 don't depend on the flag.
        this.isCountInEnabled = enabled
        notifyItemChanged(firstBarPosition)
        notifyItemChanged(secondBarPosition)
        notifyItemChanged(thirdBarPosition)
        notifyItemChanged(muteVoicePosition)
    }

    /**
     * A separator row holds no child views to bind.
     */
    private inner class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Looks up the title and checkbox once for each inflated row, and onBindViewHolder reuses
     * them.
     */
    private inner class TextCheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titleTextView: TextView
        internal var checkBoxView: CheckBox

        init {
            titleTextView = itemView.findViewById(com.shopify.sample.R.id.titleTextView)
            checkBoxView = itemView.findViewById(R.id.checkBoxView)
        }
    }

    /**
     * Holds the title, subtext and switch views that the mute-voice binding sets.
     */
    private inner class TextSubtextSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titleTextView: TextView
        internal var subtextTextView: TextView
        internal var switchView: TealSwitchCompat

        init {
            titleTextView = itemView.findViewById(com.shopify.sample.R.id.subtitleTextView)
            subtextTextView = itemView.findViewById(R.id.subtextView)
            switchView = itemView.findViewById(com.shopify.sample.R.id.switchView)
        }
    }
}
