/*
 * Serves a fixed list of already-built fragments to a ViewPager2, one page per list entry.
 * newInstance swaps in the caller's list object itself, and createFragment hands back the stored
 * instance at each position rather than building a new one.
 */
package com.fendebex.app.discover.ui.plus

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PlusPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var mFragmentList: MutableList<Fragment> = mutableListOf()

    override fun getItemCount(): Int = mFragmentList.size

    override fun createFragment(position: Int): Fragment {
        return mFragmentList[position]
    }

    /**
     * Null fragments are skipped, so only real fragments add a page.
     */
    fun addFragment(fragment: Fragment?) {
        fragment?.let {
            mFragmentList.add(it)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            fragment: Fragment,
            data: MutableList<Fragment>
        ): PlusPagerAdapter {
            return PlusPagerAdapter(fragment).apply {
                mFragmentList = data
            }
        }
    }
}
