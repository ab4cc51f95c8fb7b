/*
 * Runs a two-page pager inside the metronome fragment, with page 0 for compose and page 1 for
 * load, where any other position also falls back to compose. Both pages are built once up front,
 * and createFragment hands out those instances, while the accessors look for live child fragments
 * first.
 */
package com.fendebex.pulse.ui.metronome.metro

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MetronomeBaseTabsPagerAdapter(private val metronomeFragment: MetronomeBaseFragment) :
    FragmentStateAdapter(metronomeFragment) {
    val createdComposeFragment = ComposeFragment.newInstance()
    val createdLoadFragment = LoadFragment.newInstance()

    /**
     * The pager adds its pages to the host's child fragment manager, so a restored fragment found
     * there wins over the instance built in this adapter.
     */
    val composeFragment: ComposeFragment
        get() = metronomeFragment.childFragmentManager.fragments
            .filterIsInstance<ComposeFragment>().firstOrNull() ?: createdComposeFragment
    val loadFragment: LoadFragment
        get() = metronomeFragment.childFragmentManager.fragments
            .filterIsInstance<LoadFragment>().firstOrNull() ?: createdLoadFragment

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> createdComposeFragment
            1 -> createdLoadFragment
            else -> createdComposeFragment
        }
    }

    override fun getItemCount() = 2
}
