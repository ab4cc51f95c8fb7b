/*
 * Shows one row per StatsAllSessionsModel: a header with the month-year, the session count and the
 * total time, above a nested vertical list of that month's sessions. onCreateViewHolder always
 * builds an AllPracticeSessionsViewHolder, and its bind wires a new SingleOldSessionAdapter and a
 * swipe-to-delete ItemTouchHelper for the inner list. Session clicks from the inner adapter go
 * straight to onPracticeSessionClick. setItems swaps the whole list and redraws every row.
 */
package com.fendebex.pulse.ui.tracking.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ItemStatsAllPracticesWithHeaderBinding
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.stats.StatsAllSessionsModel
import com.fendebex.pulse.ui.tracking.util.SwipeToDeleteCallback

class StateAllSessionsAdapter(
    private var listOfPractices: List<StatsAllSessionsModel>,
    val activity: Activity,
    val onPracticeSessionClick: (session: PracticeTrackingSession) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = listOfPractices.size

    /**
     * The safe cast skips any other holder type without error; this adapter only creates
     * AllPracticeSessionsViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AllPracticeSessionsViewHolder)?.bind(listOfPractices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if DataBindingUtil returns null for this layout. attachToRoot is false
        // because RecyclerView adds the row view itself.
        val binding: ItemStatsAllPracticesWithHeaderBinding =
            DataBindingUtil.inflate<ItemStatsAllPracticesWithHeaderBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_stats_all_practices_with_header,
                parent,
                false
            )!!
        return AllPracticeSessionsViewHolder(binding)
    }

    fun setItems(newItems: List<StatsAllSessionsModel>) {
        listOfPractices = newItems
        // The whole list is replaced with no diffing, so every visible row rebinds and rebuilds
        // its inner adapter.
        notifyDataSetChanged()
    }

    inner class AllPracticeSessionsViewHolder(val binding: ItemStatsAllPracticesWithHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Kept on the holder so that a recycled row can detach the helper from its previous bind.
         */
        private var attachedTouchHelper: ItemTouchHelper? = null

        fun bind(item: StatsAllSessionsModel) {
            val isLight = ColorsUtil.isSystemLight(CommonAppContext.context)
            binding.statsHeader.tvAllPracticeSessionsMonthOfYear.text = item.monthYear
            // The localized label is followed by ": " and the count, for example "<label>: 5" when
            // itemCount is 5.
            binding.statsHeader.tvAllPracticeSessionsNumberOfPracticeSessions.text =
                binding.root.context.getString(com.fendebex.commons.R.string.PRACTICE_STATS_ALL_SESSIONS) + ": " + item.itemCount
            // A literal "%d" in the string resource is replaced with the already formatted
            // totalDuration text, instead of using numeric formatting.
            binding.statsHeader.tvAllPracticeSessionsTotalPracticeTime.text =
                binding.root.context.getString(com.fendebex.commons.R.string.TOTAL_PRACTICE_TRACKING_TIME_HEADER)
                    .replace("%d", item.totalDuration)
            binding.rvAllSessions.layoutManager =
                LinearLayoutManager(binding.root.context, RecyclerView.VERTICAL, false)
            // Each bind builds a new inner adapter from a mutable copy of this month's sessions.
            binding.rvAllSessions.adapter =
                SingleOldSessionAdapter(
                    item.sessions.toMutableList(),
                    binding.rvAllSessions,
                    activity
                )
            {
                onPracticeSessionClick.invoke(it)
            }
            (binding.rvAllSessions.adapter as SingleOldSessionAdapter).let {
                // If the trash drawable cannot be loaded, the callback is null and no swipe helper
                // is attached.
                val swipeToDeleteCallback = ContextCompat.getDrawable(itemView.context,
                    R.drawable.ic_trash)?.let { icon ->
                    SwipeToDeleteCallback(it, icon, isLight)
                }
                val itemTouchhelper = swipeToDeleteCallback?.let { it1 -> ItemTouchHelper(it1) }
                // Detaching the old helper first keeps two helpers from handling swipes on the
                // same inner list after a rebind.
                attachedTouchHelper?.attachToRecyclerView(null)
                attachedTouchHelper = itemTouchhelper
                itemTouchhelper?.attachToRecyclerView(binding.rvAllSessions)
            }
        }
    }
}
