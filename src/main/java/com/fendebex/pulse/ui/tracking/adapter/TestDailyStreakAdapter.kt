/*
 * Shows one streak card per PracticeTrackingStreak in a list fixed at construction, with no method
 * to replace it. Each card passes seven weekday labels and its streak to stateProgressBar. It then
 * asks PracticeStreakHandler.shared.getStreakHandler for the title, the subtitle and the flame
 * state. An active flame switches the icon and tints the title. An inactive flame restores the
 * title colors captured when the holder was created.
 */
package com.fendebex.pulse.ui.tracking.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.discover.R
import com.fendebex.discover.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.discover.ui.custom.streaks_progress.utils.PracticeStreakHandler
import com.fendebex.pulse.databinding.ItemStreakTestBinding

class TestDailyStreakAdapter(val practiceTrackingStreak: List<PracticeTrackingStreak>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = practiceTrackingStreak.size

    /**
     * bind takes no item; the holder reads its streak with absoluteAdapterPosition.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? TestDailyStreakViewHolder)?.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the RecyclerView.
        val itemBinding =
            ItemStreakTestBinding.inflate(LayoutInflater.from(parent.context))
        return TestDailyStreakViewHolder(itemBinding)
    }

    inner class TestDailyStreakViewHolder(val binding: ItemStreakTestBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Captured once, before any tinting, so a recycled holder can return to the untinted title
         * colors.
         */
        private val defaultTitleColors = binding.tvHomeStreakPeriod.textColors

        fun bind() {
            // The labels are in order from Monday through Sunday, and stateProgressBar receives
            // them in that order.
            val daysOfWeek = arrayOf(
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_MON),
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_TUE),
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_WED),
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_THU),
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_FRI),
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_SAT),
                itemView.context.resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_SUN)
            )

            binding.stateProgressBar.setStateDescriptionData(daysOfWeek)
            binding.stateProgressBar.setPracticeTrackingStreakObject(practiceTrackingStreak[absoluteAdapterPosition])
            setStreakTitleAndSubTitle()
        }

        private fun setStreakTitleAndSubTitle() {
            // All three values come from separate calls with the same arguments. If a call returns
            // null, that value is null.
            val homeTitle =
                PracticeStreakHandler.shared.getStreakHandler(
                    itemView.context,
                    practiceTrackingStreak[absoluteAdapterPosition]
                )?.homeTitle
            val isFlameEnable =
                PracticeStreakHandler.shared.getStreakHandler(
                    itemView.context,
                    practiceTrackingStreak[absoluteAdapterPosition]
                )?.isFlameActive
            val subTitle = PracticeStreakHandler.shared.getStreakHandler(
                itemView.context,
                practiceTrackingStreak[absoluteAdapterPosition]
            )
                ?.homeSubtitle

            binding.tvHomeStreakPeriod.text = homeTitle

            // When the flame state is null, the icon and the title color are left as the previous
            // bind set them.
            if (isFlameEnable != null) {
                if (isFlameEnable) {
                    binding.flame.setImageResource(R.drawable.ic_home_streak_unlock)
                    binding.tvHomeStreakPeriod.setTextColor(
                        ColorsUtil.resolveColorInt(
                            binding.tvHomeStreakPeriod.context,
                            com.fendebex.commons.R.attr.trackingHighlightColor
                        )
                    )
                } else {
                    binding.flame.setImageResource(R.drawable.ic_home_streak)
                    binding.tvHomeStreakPeriod.setTextColor(defaultTitleColors)
                }
            }
            // A null subtitle leaves the message view with no text.
            binding.tvHomeStreakMessage.text = subTitle
        }
    }
}
