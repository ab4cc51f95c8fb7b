package com.fendebex.pulse.ui.metronome.metro

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MetronomeBaseTabsPagerAdapter(private val metronomeFragment: MetronomeBaseFragment) :
    FragmentStateAdapter(metronomeFragment) {
    /**
     * One instance of each page is created with the adapter and handed back on every
     * createFragment call.
     */
    val composeFragment1 = ComposeFragment.newInstance()
    val loadFragment1 = LoadFragment.newInstance()

    val composeFragment: ComposeFragment
        get() = metronomeFragment.childFragmentManager.fragments
            .filterIsInstance<ComposeFragment>().firstOrNull() ?: composeFragment1
    val loadFragment: LoadFragment
        get() = metronomeFragment.childFragmentManager.fragments
            .filterIsInstance<LoadFragment>().firstOrNull() ?: loadFragment1

    /**
     * Any position other than 0 or 1 falls back to the compose page.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> composeFragment1
            1 -> loadFragment1
            else -> composeFragment1
        }
    }

    override fun getItemCount() = 2
}
