/*
 * Supplies the five pages of a first-steps pager as RecyclerView items, each inflated from the
 * same page layout and filled in by position. Page 0 shows the logo-only image with the first
 * title, while pages 1 to 4 go through setOnBoardingData, which switches to a labelled icon and
 * sets the title, label, top icon and background image. The item count is fixed by
 * NUMBER_OF_ITEMS, so it and the position branches must change together.
 */
package com.fendebex.pulse.ui.firststeps

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.databinding.PageFirstStepsViewHolderBinding

class FirstStepsPagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Must equal the number of position branches in onBindViewHolder, since a position without
         * a branch would keep whatever a recycled holder last showed.
         */
        const val NUMBER_OF_ITEMS = 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = PageFirstStepsViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FirstStepsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates FirstStepsViewHolder, so this check passes and
        // smart-casts holder to reach its binding.
        if (holder is FirstStepsViewHolder?) {
            // itemView provides the resources used to resolve the page strings.
            holder?.itemView?.let {
                when (position) {
                    // Undoes both visibility toggles made by setOnBoardingData, so a holder
                    // recycled from a later page shows the logo-only image again.
                    0 -> {
                        holder.binding.ivOnboardingLogoOnly.visible()
                        holder.binding.tvOnboardingLogoWithText.gone()
                        holder.binding.tvOnboardingTitle.setText(R.string.FIRST_STEPS_TITLE_1)
                        holder.binding.imageView.setImageResource(com.fendebex.pulse.R.drawable.ic_first_steps_metronome)
                    }
                    1 -> {
                        setOnBoardingData(
                            holder,
                            it.resources.getString(R.string.FIRST_STEPS_TITLE_2),
                            com.fendebex.pulse.R.drawable.ic_onboarding_metronome_icon,
                            it.resources.getString(R.string.TAB_BAR_METRONOME),
                            com.fendebex.pulse.R.drawable.ic_first_steps_two
                        )
                    }
                    2 -> {
                        setOnBoardingData(
                            holder,
                            it.resources.getString(R.string.SAVE_SONGS_AND_SETLISTS),
                            com.fendebex.pulse.R.drawable.ic_onboarding_library_icon,
                            it.resources.getString(R.string.TAB_BAR_LIBRARY),
                            com.fendebex.pulse.R.drawable.ic_first_steps_three
                        )
                    }
                    3 -> {
                        setOnBoardingData(
                            holder,
                            it.resources.getString(R.string.TRACK_YOUR_PROGRESS),
                            com.fendebex.pulse.R.drawable.ic_onboarding_practice_tracker_icon,
                            it.resources.getString(R.string.FIRST_STEPS_SUBTITLE_TRACKER),
                            com.fendebex.pulse.R.drawable.ic_first_steps_four
                        )
                    }
                    4 -> {
                        setOnBoardingData(
                            holder,
                            it.resources.getString(R.string.FIRST_STEPS_TITLE_5),
                            com.fendebex.pulse.R.drawable.ic_onboarding_learn_icon,
                            it.resources.getString(R.string.TAB_BAR_LEARN),
                            com.fendebex.pulse.R.drawable.ic_first_steps_five
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets every view that differs among pages 1 to 4, so a reused holder keeps nothing stale;
     * icon and background are drawable resource ids.
     */
    private fun setOnBoardingData(
        viewHolder: FirstStepsViewHolder,
        title: String,
        icon: Int,
        iconText: String,
        background: Int
    ) {
        viewHolder.binding.ivOnboardingLogoOnly.gone()
        viewHolder.binding.tvOnboardingLogoWithText.visible()
        viewHolder.binding.tvOnboardingLogoWithText.text = iconText
        viewHolder.binding.tvOnboardingTitle.text = title
        viewHolder.binding.imageView.setImageResource(background)
        // Puts the icon above the label text; the zeros leave the left, right and bottom drawables
        // empty.
        viewHolder.binding.tvOnboardingLogoWithText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            icon,
            0,
            0
        )
    }

    override fun getItemCount(): Int {
        return NUMBER_OF_ITEMS
    }

    /**
     * Keeps the inflated binding so onBindViewHolder reaches page views directly.
     */
    private inner class FirstStepsViewHolder(val binding: PageFirstStepsViewHolderBinding) :
        RecyclerView.ViewHolder(binding.root)
}
