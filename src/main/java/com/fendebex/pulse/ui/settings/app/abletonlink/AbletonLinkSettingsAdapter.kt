/*
 * Shows a fixed four-row settings list: a separator, an in-app notifications switch, a
 * connected-apps subtitle, and a row with the peer count and a progress bar. The rows array drives
 * the work. getItemViewType maps each label to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder and fills it from three state fields. The
 * two setters change that state and refresh only the rows it affects. The switch stores its new
 * value and forwards it to the optional listener. When Link is disabled, the dependent rows drop
 * to 0.15 alpha.
 */
package com.fendebex.pulse.ui.settings.app.abletonlink

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.pulse.ui.common.views.TealSwitchCompat

/**
 * The three var parameters seed the initial state. The setters and the switch callback change them
 * later, and every bind reads them.
 */
class AbletonLinkSettingsAdapter(
    private val mListener: AbletonLinkSettingsListener?,
    private val resources: Resources,
    private var isAbletonLinkEnabled: Boolean,
    private var inAppNotificationsEnabled: Boolean,
    private var abletonLinkNumPeersConnected: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These ids only need to be distinct, because getItemViewType and onCreateViewHolder compare
     * against these same fields.
     */
    private val separatorType = 0
    private val subtitleType = 1
    private val textSubtextSwitchType = 2
    private val textSubtextProgressbarType = 3

    /**
     * Each label is a key in both when blocks, so renaming one means changing all three places. An
     * unmatched label binds nothing and gets the separator type.
     */
    private val rows = arrayOf(
        "first separator",
        "in app notifications",
        "connected apps subtitle",
        "connected to indicator"
    )

    /**
     * These indexes must follow the order of rows. For example, 3 is "connected to indicator".
     * Reordering the array without updating them refreshes the wrong row.
     */
    private val inAppNotificationsPosition = 1
    private val connectedAppsSubtitlePosition = 2
    private val connectedToPosition = 3

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts to the holder class that onCreateViewHolder built for the same label.
        // If this block and getItemViewType disagree, the cast throws ClassCastException.
        when (rows[position]) {
            "first separator" -> {

            }
            "connected apps subtitle" -> {
                val viewHolder = holder as SubtitleViewHolder
                viewHolder.subtitleTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_APPS_TITLE)
                // Alpha is set for both the disabled and the enabled case here.
                if (!isAbletonLinkEnabled) {
                    viewHolder.subtitleTextView.setAlpha(0.15f)
                }
                else {
                    viewHolder.subtitleTextView.setAlpha(1.0f)
                }
            }
            "in app notifications" -> {
                val viewHolder = holder as TextSubtextSwitchViewHolder
                viewHolder.titleTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_IN_APP_NOTIFICATIONS_TITLE)
                viewHolder.subtextTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_IN_APP_NOTIFICATIONS_TEXT)

                // Setting the listener on each bind replaces the one from an earlier bind of a
                // recycled holder. Storing isChecked makes a later rebind show the user's choice.
                viewHolder.switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                    mListener?.onAbletonLinkInAppNotificationsEnabled(isChecked)
                    inAppNotificationsEnabled = isChecked
                }
                if (!isAbletonLinkEnabled) {
                    viewHolder.titleTextView.setAlpha(0.15f)
                    viewHolder.subtextTextView.setAlpha(0.15f)
                    viewHolder.switchView.setAlpha(0.15f)
                    viewHolder.switchView.setEnabled(false)
                    // The stored flag is applied even while the switch is disabled, so the dimmed
                    // row still shows the saved setting.
                    viewHolder.switchView.setChecked(inAppNotificationsEnabled)
                }
                else {
                    viewHolder.titleTextView.setAlpha(1.0f)
                    viewHolder.subtextTextView.setAlpha(1.0f)
                    viewHolder.switchView.setAlpha(1.0f)
                    viewHolder.switchView.setEnabled(true)
                    viewHolder.switchView.setChecked(inAppNotificationsEnabled)
                }
            }
            "connected to indicator" -> {
                val viewHolder = holder as TextSubtextProgressbarViewHolder
                viewHolder.titleTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_BROWSING)
                // String.format fills the resource's placeholder with the peer count, using the
                // default locale.
                viewHolder.subtextTextView.setText(String.format(resources.getString(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_TO_APPS), abletonLinkNumPeersConnected))
                if (!isAbletonLinkEnabled) {
                    // GONE removes the spinner and its space, while INVISIBLE would keep the
                    // space.
                    viewHolder.progressbarView.visibility = View.GONE
                    viewHolder.titleTextView.setAlpha(0.15f)
                    viewHolder.subtextTextView.setAlpha(0.15f)
                }
                else {
                    viewHolder.progressbarView.visibility = View.VISIBLE
                    viewHolder.titleTextView.setAlpha(1.0f)
                    viewHolder.subtextTextView.setAlpha(1.0f)
                }
            }
        }
    }

    /**
     * The else branch is reached only for an id outside the four types, and it falls back to a
     * separator.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        separatorType -> SeparatorViewHolder(LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.row_separator, parent, false))
        subtitleType -> SubtitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_subtitle, parent, false))
        textSubtextSwitchType -> TextSubtextSwitchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_text_subtext_switch, parent, false))
        textSubtextProgressbarType -> TextSubtextProgressbarViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_text_subtext_progressbar, parent, false))
        else -> SeparatorViewHolder(LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.row_separator, parent, false))
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        "first separator" -> separatorType
        "connected apps subtitle" -> subtitleType
        "in app notifications" -> textSubtextSwitchType
        "connected to indicator" -> textSubtextProgressbarType
        else -> separatorType
    }

    /**
     * Only row 3 rebinds, so the count text updates without touching the switch row.
     */
    fun setAbletonLinkNumPeersConnected(abletonLinkNumPeersConnected: Int) {
        this.abletonLinkNumPeersConnected = abletonLinkNumPeersConnected
        notifyItemChanged(connectedToPosition)
    }

    /**
     * Rows 1 to 3 all depend on the flag for alpha, switch enablement and spinner visibility. The
     * separator at 0 does not.
     */
    fun setAbletonLinkEnabled(enabled: Boolean) {
        isAbletonLinkEnabled = enabled
        notifyItemChanged(inAppNotificationsPosition)
        notifyItemChanged(connectedAppsSubtitlePosition)
        notifyItemChanged(connectedToPosition)
    }

    private inner class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class SubtitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var subtitleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
    }

    private inner class TextSubtextSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
        internal var subtextTextView: TextView = itemView.findViewById(R.id.subtextView)
        internal var switchView: TealSwitchCompat = itemView.findViewById(R.id.switchView)
    }

    private inner class TextSubtextProgressbarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
        internal var subtextTextView: TextView = itemView.findViewById(R.id.subtextView)
        internal var progressbarView: ProgressBar = itemView.findViewById(R.id.progressBarView)
    }

    /**
     * The adapter calls onAbletonLinkInAppNotificationsEnabled from the switch callback, through a
     * listener that may be null.
     */
    interface AbletonLinkSettingsListener {
        fun onAbletonLinkEnabled(enabled: Boolean)
        fun onAbletonLinkInAppNotificationsEnabled(enabled: Boolean)
    }
}
