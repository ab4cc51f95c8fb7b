/*
 * Supplies a two-page tab pager: page 1 is the load fragment and page 0 is a compose fragment
 * built from the optional constructor rhythm. Only the visible page is resumed.
 */
package com.fendebex.pulse.ui.metronome

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fendebex.devices.Rhythm

/**
 * Pager adapter holding the compose and load fragments
 */
class MetronomeBaseTabsPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val composeRhythm: Rhythm?) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        private const val NUMBER_OF_ITEMS = 2
    }

    override fun getItem(position: Int): Fragment {
        // getCount limits positions to 0 and 1, so the else branch serves only page 0.
        var fragment: Fragment = if (position == 1) { // load
            LoadFragment.newInstance()
        } else {
            ComposeFragment.newInstance(composeRhythm)
        }
        return fragment
    }

    /**
     * Must match FragmentPagerAdapter's own tag, which uses the item id (the position by default).
     * For example, pager id 7 and page 1 give "android:switcher:7:1".
     */
    private fun getFragmentTag(fragmentPosition: Int, viewPagerId: Int): String {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition
    }

    /**
     * Returns null until the pager has added that page.
     */
    fun getFragment(index: Int, viewpagerId: Int): Fragment? {
        return fragmentManager.findFragmentByTag(getFragmentTag(index, viewpagerId))
    }

    override fun getCount(): Int {
        return NUMBER_OF_ITEMS
    }

}
