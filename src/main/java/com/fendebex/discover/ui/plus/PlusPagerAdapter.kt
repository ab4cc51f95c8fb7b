/*
 * ViewPager2 adapter that serves pages from a list of fragments, one page for each entry, in list
 * order.
 */
package com.fendebex.discover.ui.plus

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PlusPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private var mFragmentList: MutableList<Fragment> = ArrayList()

    fun addFragment(fragment: Fragment?) {
        if (fragment != null) {
            mFragmentList.add(fragment)
        }
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance rather than a new one, so each position maps to one prebuilt
        // fragment.
        return mFragmentList[position]
    }

    override fun getItemCount(): Int {
        return mFragmentList.size
    }

    companion object {
        @JvmStatic
        fun newInstance(
            fragment: Fragment,
            data: MutableList<Fragment>
        ): PlusPagerAdapter {
            val adapter = PlusPagerAdapter(fragment)
            // The caller's list is kept as the same object, so later changes to that list change
            // the pages.
            adapter.mFragmentList = data
            return adapter
        }
    }
}
