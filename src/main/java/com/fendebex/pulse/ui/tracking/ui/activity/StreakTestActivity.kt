/*
 * Test screen with a two-page ViewPager that switches between a daily and a weekly streak
 * fragment. onCreate applies the theme, inflates the binding and creates both fragments once. It
 * then attaches the adapter, which hands out those same instances, and wires two buttons to jump
 * to page 0 or 1.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.databinding.ActivityStreakTestBinding
import com.fendebex.pulse.ui.tracking.ui.fragment.StreakDailyTestFragment
import com.fendebex.pulse.ui.tracking.ui.fragment.StreakWeeklyTestFragment

class StreakTestActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStreakTestBinding

    /**
     * Set in onCreate before the adapter is attached; getItem reads these, so they must exist
     * before the pager asks for a page.
     */
    lateinit var dailyFragment: StreakDailyTestFragment
    lateinit var weeklyFragment: StreakWeeklyTestFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before any view is
        // inflated.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        binding = ActivityStreakTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Create fragments
        dailyFragment = StreakDailyTestFragment.newInstance()
        weeklyFragment = StreakWeeklyTestFragment.newInstance()

        // Adapter setup
        binding.pager.adapter = StreakTestAdapter(this, supportFragmentManager)

        // Button listeners
        binding.btnDaily.setOnClickListener {
            binding.pager.currentItem = 0
        }
        binding.btnWeekly.setOnClickListener {
            binding.pager.currentItem = 1
        }
    }

    // ViewPager Adapter
    inner class StreakTestAdapter(var act: Activity, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Position 0 is daily and 1 is weekly; any other position falls back to the daily
         * fragment, though getCount limits the pager to two pages.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> dailyFragment
                1 -> weeklyFragment
                else -> dailyFragment
            }
        }

        override fun getCount(): Int = 2
    }
}
