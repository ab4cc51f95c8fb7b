/*
 * Drives a four-row settings list for Ableton Link: a separator, an in-app notifications switch, a
 * connected apps subtitle and a connected-peers indicator. Each row's label in rows picks its view
 * type, and the view type picks the layout and holder. Binding then reads the adapter's
 * Link-enabled, notifications and peer-count state to set text, dimming and enablement. Callers
 * push new state through setAbletonLinkEnabled and setAbletonLinkNumPeersConnected, which refresh
 * only the rows that depend on it, while switch toggles flow out through the listener.
 */
package com.fendebex.pulse.ui.abletonlink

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
 * mListener may be null, in which case switch toggles only update local state. The three mutable
 * values seed the first bind and are later changed by the setters and the switch.
 */
class AbletonLinkSettingsAdapter(private val mListener: AbletonLinkSettingsListener?, private val resources: Resources, private var isAbletonLinkEnabled: Boolean, private var inAppNotificationsEnabled: Boolean, private var abletonLinkNumPeersConnected: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder, so they must
     * stay distinct.
     */
    private val separatorType = 0
    private val subtitleType = 1
    private val textSubtextSwitchType = 2
    private val textSubtextProgressbarType = 3

    /**
     * Row labels in display order, where the index is the adapter position. The position constants
     * below and the labels matched in getItemViewType and onBindViewHolder must agree with this
     * order.
     */
    private val rows = arrayOf("first separator", "in app notifications", "connected apps subtitle", "connected to indicator")

    /**
     * Positions used for targeted refreshes; for example, connectedToPosition 3 is the index of
     * "connected to indicator" in rows.
     */
    private val inAppNotificationsPosition = 1
    private val connectedAppsSubtitlePosition = 2
    private val connectedToPosition = 3

    interface AbletonLinkSettingsListener {
        fun onAbletonLinkEnabled(enabled: Boolean)
        fun onAbletonLinkInAppNotificationsEnabled(enabled: Boolean)
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * Maps a row's label to its view type, and a label that matches no case falls through to
     * separatorType.
     */
    override fun getItemViewType(position: Int): Int {
        when (rows[position]) {
            "first separator" -> return separatorType
            "connected apps subtitle" -> return subtitleType
            "in app notifications" -> return textSubtextSwitchType
            "connected to indicator" -> return textSubtextProgressbarType
        }
        return separatorType
    }

    /**
     * Inflates the layout for the view type without attaching it to parent, since RecyclerView
     * attaches it. The separator layout comes from the app's own resources and the others from the
     * imported commons R. Unknown types get a separator.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            separatorType -> {
                val view = LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.row_separator, parent, false)

                return SeparatorViewHolder(view)
            }
            subtitleType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_subtitle, parent, false)

                return SubtitleViewHolder(view)
            }
            textSubtextSwitchType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_text_subtext_switch, parent, false)

                return TextSubtextSwitchViewHolder(view)
            }
            textSubtextProgressbarType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_settings_details_text_subtext_progressbar, parent, false)

                return TextSubtextProgressbarViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.row_separator, parent, false)

                return SeparatorViewHolder(view)
            }
        }

    }


    /**
     * Each branch casts the holder to the class that onCreateViewHolder made for that row's view
     * type, so changing a row's label or type without also changing its holder throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (rows[position]) {
            "first separator" -> {

            }
            "connected apps subtitle" -> {
                val subTitleViewHolder = holder as SubtitleViewHolder
                subTitleViewHolder.subtitleTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_APPS_TITLE)

                // The subtitle is dimmed to 0.15 alpha while Link is off and is fully opaque
                // otherwise. Both branches set alpha because recycled views keep their last value.
                if (!isAbletonLinkEnabled) {
                    subTitleViewHolder.subtitleTextView.alpha = 0.15f
                } else {
                    subTitleViewHolder.subtitleTextView.alpha = 1.0f
                }

            }
            "in app notifications" -> {
                val textSubtextSwitchViewHolder = holder as TextSubtextSwitchViewHolder
                textSubtextSwitchViewHolder.titleTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_IN_APP_NOTIFICATIONS_TITLE)
                textSubtextSwitchViewHolder.subtextTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_IN_APP_NOTIFICATIONS_TEXT)

                // The listener is replaced on every bind. It forwards the new state to mListener
                // and stores it, so later rebinds, such as those after setAbletonLinkEnabled, show
                // the same checked state.
                textSubtextSwitchViewHolder.switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                    mListener?.onAbletonLinkInAppNotificationsEnabled(isChecked)
                    inAppNotificationsEnabled = isChecked
                }

                // The switch is synced to inAppNotificationsEnabled whether Link is enabled or
                // disabled.
                if (!isAbletonLinkEnabled) {
                    textSubtextSwitchViewHolder.titleTextView.alpha = 0.15f
                    textSubtextSwitchViewHolder.subtextTextView.alpha = 0.15f
                    textSubtextSwitchViewHolder.switchView.alpha = 0.15f
                    // While Link is off the switch is disabled, so the user cannot toggle it.
                    textSubtextSwitchViewHolder.switchView.isEnabled = false
                    textSubtextSwitchViewHolder.switchView.isChecked = inAppNotificationsEnabled
                } else {
                    textSubtextSwitchViewHolder.titleTextView.alpha = 1.0f
                    textSubtextSwitchViewHolder.subtextTextView.alpha = 1.0f
                    textSubtextSwitchViewHolder.switchView.alpha = 1.0f
                    textSubtextSwitchViewHolder.switchView.isEnabled = true
                    textSubtextSwitchViewHolder.switchView.isChecked = inAppNotificationsEnabled
                }
            }
            "connected to indicator" -> {
                val textSubtextProgressbarViewHolder = holder as TextSubtextProgressbarViewHolder
                textSubtextProgressbarViewHolder.titleTextView.setText(R.string.APP_SETTINGS_ABLETON_LINK_BROWSING)
                // The peer count fills the format placeholder of the localized string, so 2 peers
                // gives that text with 2 substituted.
                textSubtextProgressbarViewHolder.subtextTextView.text = String.format(resources.getString(R.string.APP_SETTINGS_ABLETON_LINK_CONNECTED_TO_APPS), abletonLinkNumPeersConnected)

                // When Link is off, the spinner is removed from layout with GONE rather than just
                // hidden, and both texts are dimmed. The count text still shows the last stored
                // number.
                if (!isAbletonLinkEnabled) {
                    textSubtextProgressbarViewHolder.progressbarView.visibility = View.GONE
                    textSubtextProgressbarViewHolder.titleTextView.alpha = 0.15f
                    textSubtextProgressbarViewHolder.subtextTextView.alpha = 0.15f
                } else {
                    textSubtextProgressbarViewHolder.progressbarView.visibility = View.VISIBLE
                    textSubtextProgressbarViewHolder.titleTextView.alpha = 1.0f
                    textSubtextProgressbarViewHolder.subtextTextView.alpha = 1.0f
                }
            }

        }

    }

    /**
     * Stores the flag and refreshes the three rows whose look depends on it. The separator at
     * position 0 does not read the flag and is left alone.
     */
    fun setAbletonLinkEnabled(enabled: Boolean) {
        this.isAbletonLinkEnabled = enabled

        notifyItemChanged(inAppNotificationsPosition)
        notifyItemChanged(connectedAppsSubtitlePosition)
        notifyItemChanged(connectedToPosition)
    }

    /**
     * Only the indicator row shows the count, so only that row is rebound.
     */
    fun setAbletonLinkNumPeersConnected(abletonLinkNumPeersConnected: Int) {
        this.abletonLinkNumPeersConnected = abletonLinkNumPeersConnected

        notifyItemChanged(connectedToPosition)
    }

    //region Holder
    private inner class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each holder looks up its views once at creation, so binding does not repeat findViewById.
     */
    private inner class SubtitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var subtitleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
    }

    /**
     * The title is found under the subtitleTextView id, so these layouts must define a view with
     * that id for the title.
     */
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
    //endregion

}
