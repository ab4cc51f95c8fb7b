/*
 * Shows deals in two tabs, active and expired, after checking for a connection. onViewCreated
 * fetches the deals and sorts them by end date into activeData and expiredData. It then starts a
 * background load of every deal image. Only when the count of finished loads equals the count
 * started does initData build the two-page pager and hide the loading indicator. tabTitle must be
 * filled before initData runs, because the tab mediator reads it by page position.
 */
package com.fendebex.app.discover.ui.plus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.parse.GetDataCallback
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.PlusDeal
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.DateUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible

import java.util.Date

class PlusDetailFragment : Fragment() {

    private var tabTitle: Array<String> = emptyArray()
    private lateinit var plusPagerAdapter: PlusPagerAdapter
    private val activeData: MutableList<PlusDeal> = mutableListOf()
    private val expiredData: MutableList<PlusDeal> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plus_deal_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a connection the dialog is shown and setup stops here, so the close button, tabs
        // and pager are never set up; acknowledging the dialog leaves the screen.
        if (!ContextUtils.isConnected(context)) {
            showNoInternetErrorDialog {
                activity?.onBackPressed()
            }
            return
        }
        requireView().findViewById<View>(R.id.avloadingIndicatorView)?.visible()
        tabTitle = arrayOf(
            resources.getString(R.string.ACTIVE_DEALS_TAB_CONTROL),
            resources.getString(R.string.EXPIRED_DEALS_TAB_CONTROL)
        )
        initAction()
        // activeData begins with a blank PlusDeal, so the active tab has that entry ahead of any
        // fetched deal, even when the fetch returns nothing.
        activeData.add(PlusDeal())
        val today = Date()
        DateUtils.addDays(today, -1)

        // If the fragment is no longer visible when results arrive, nothing is sorted and the
        // loading indicator is left showing.
        PlusDeal.fetchPlusDeals { data, _ ->
            if (!isVisible) return@fetchPlusDeals
            // The pager is built only once every deal image has finished loading
            var imageGetTotalCount = 0
            var imageGetCompleteCount = 0
            if (!data.isNullOrEmpty()) {
                data.forEach { plusDeal ->
                    plusDeal.isShowAddedDescription = false
                    val endDate = plusDeal.endDate
                    if (endDate != null) {
                        // A deal whose end date is on or before today counts as expired, so one
                        // ending exactly on today lands in expiredData; a deal with no end date is
                        // always treated as active.
                        if (DateUtils.isBeforeOrOn(endDate, today)) {
                            expiredData.add(plusDeal)
                        } else {
                            activeData.add(plusDeal)
                        }
                    } else {
                        activeData.add(plusDeal)
                    }
                    // Each image raises the total before its load starts, and the callback that
                    // brings the completed count up to that total builds the pager.
                    plusDeal.images?.forEach { plusImage ->
                        imageGetTotalCount++
                        plusImage.imageFile.getDataInBackground(GetDataCallback { _, _ ->
                            if (view == null) return@GetDataCallback
                            imageGetCompleteCount++
                            if (imageGetTotalCount == imageGetCompleteCount) {
                                initData()
                                requireView().findViewById<View>(R.id.avloadingIndicatorView)?.gone()
                            }
                        })
                    }
                }
            }
            // When no deal has images, or no deal came back, no callback will ever fire, so the
            // pager is built and the indicator hidden here instead.
            if (imageGetTotalCount == imageGetCompleteCount) {
                initData()
                requireView().findViewById<View>(R.id.avloadingIndicatorView)?.gone()
            }
        }
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(R.id.img_btn_close).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun initData() {
        val listFragment: MutableList<Fragment> = mutableListOf()
        // Page order matters: position 0 is the active list with enableTitle true and position 1
        // the expired list, matching the order of the strings in tabTitle.
        listFragment.add(PlusSingleFragment.newInstance(activeData, true))
        listFragment.add(PlusSingleFragment.newInstance(expiredData, false))
        plusPagerAdapter = PlusPagerAdapter.newInstance(this, listFragment)
        requireView().findViewById<ViewPager2>(R.id.pager)?.let { viewPager ->
            viewPager.adapter = plusPagerAdapter
            TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tab_layout), viewPager) { tab, position ->
                tab.text = tabTitle[position]
            }.attach()
            // Disable swipe page
            viewPager.isUserInputEnabled = false
        }
        requireView().findViewById<View>(R.id.view_shadow).visibility = View.VISIBLE
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the acknowledge button, which then
     * runs positiveListener if one was given; with no attached activity no dialog appears and the
     * listener never runs.
     */
    fun showNoInternetErrorDialog(positiveListener: (() -> Unit)? = null) {
        activity?.let { activity ->
            MaterialDialog.Builder(activity)
                .title(resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                .content(resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
                .cancelable(false)
                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                .onPositive { _, _ ->
                    positiveListener?.invoke()
                }
                .show()
        }
    }
}
