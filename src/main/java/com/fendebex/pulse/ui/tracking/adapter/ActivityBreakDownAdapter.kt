/*
 * Shows a fixed list of activity entries, one row per entry, with play-time and name labels both
 * tinted with the entry's activityColor. Each ViewHolder sets its click listener once and looks up
 * the item from its current adapter position. bind shows or hides both labels based on the same
 * play-time check.
 */
package com.fendebex.pulse.ui.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.gone
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.model.ActivityBreakDownModel

/**
 * Rows are read from the list by index. The adapter never calls a notify method, so the
 * RecyclerView is not told about changes to the list.
 */
class ActivityBreakDownAdapter(
    private val activityBreakDownList: List<ActivityBreakDownModel>,
    private val onItemClick: (ActivityBreakDownModel) -> Unit

) : RecyclerView.Adapter<ActivityBreakDownAdapter.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed so
        // the root's layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_end_practice_activity_breakdown,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        holder.bind(activityBreakDownList[position])
    }

    override fun getItemCount(): Int = activityBreakDownList.size

    inner class ViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        var tvActivityTime: TextView = itemView.findViewById(R.id.tv_activity_time)
        var tvActivityTitle: TextView = itemView.findViewById(R.id.tv_activity_title)

        init {
            itemView.setOnClickListener {
                val position = absoluteAdapterPosition
                // NO_POSITION (-1) is returned while a row is being removed or not yet laid out,
                // and indexing the list with it would throw.
                if (position != RecyclerView.NO_POSITION) {
                    val selectedItem = activityBreakDownList[position]
                    onItemClick(selectedItem) // Invoke the callback
                }
            }
        }

        fun bind(activity: ActivityBreakDownModel) {

            tvActivityTime.text = activity.activityPlayTime.playTime

            tvActivityTime.setTextColor(activity.activityColor)

            // The VISIBLE branch matters because a recycled holder keeps whatever gone() set for
            // an earlier entry. For example, a row last bound to an empty playTime would stay
            // hidden when reused for a filled one.
            if (activity.activityPlayTime.playTime.isNullOrEmpty()) {
                tvActivityTime.gone()
            } else {
                tvActivityTime.visibility = View.VISIBLE
            }

            tvActivityTitle.text = activity.activityName

            tvActivityTitle.setTextColor(activity.activityColor)

            // The title is hidden together with the play time when there is none
            if (activity.activityPlayTime.playTime.isNullOrEmpty()) {
                tvActivityTitle.gone()
            } else {
                tvActivityTitle.visibility = View.VISIBLE
            }
        }
    }
}
