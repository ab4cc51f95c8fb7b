/*
 * Shows the deals in two tabs, active and expired, after fetching them and preloading their
 * images. onViewCreated checks the connection and fetches the deals. It sorts each deal into
 * activeData or expiredData by end date; a deal with no end date counts as active. Every deal's
 * images are collected into plusImages. When any images were collected, startDownload loads them
 * one at a time and builds the pager after the last one; otherwise the pager is built straight
 * away. initData gives the two lists to PlusSingleFragment pages inside a PlusPagerAdapter and
 * labels the tabs from tabTitle.
 */
package com.fendebex.discover.ui.plus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.parse.GetDataCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.DateUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.visible
import com.fendebex.discover.databinding.FragmentPlusDealDetailBinding
import com.fendebex.discover.repository.model.PlusDeal
import com.fendebex.discover.repository.model.PlusDealImage
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlusDetailFragment : Fragment() {

    lateinit var binding: FragmentPlusDealDetailBinding

    /**
     * Deals for the first tab; the list begins with the blank entry that onViewCreated adds before
     * fetching.
     */
    private val activeData: MutableList<PlusDeal> = mutableListOf()
    private val expiredData: MutableList<PlusDeal> = mutableListOf()
    /**
     * Tab labels indexed by pager position; onViewCreated fills them before initData can read
     * them.
     */
    private var tabTitle = arrayOf<String>()
    private lateinit var plusPagerAdapter: PlusPagerAdapter

    /**
     * Queue of images still to load; it is assigned only inside the fetch callback, so
     * startDownload cannot run before that point.
     */
    private lateinit var plusImages: ArrayList<PlusDealImage>

    /**
     * Loads the file's bytes in the background and reports only whether an exception came back;
     * the bytes are not passed to either callback.
     */
    private fun downloadFile(
        file: ParseFile,
        successCallback: () -> Unit,
        errorCallback: () -> Unit
    ) {
        file.getDataInBackground(object : GetDataCallback {
            override fun done(data: ByteArray?, e: ParseException?) {
                if (e == null) {
                    successCallback()
                } else {
                    errorCallback()
                }
            }
        })
    }

    private fun initAction() {
        binding.imgBtnClose.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun initData() {
        // Position 0 holds the active list with flag true and position 1 the expired list with
        // flag false, matching the order of tabTitle.
        val fragmentList: MutableList<Fragment> = mutableListOf(
            PlusSingleFragment.newInstance(activeData, true),
            PlusSingleFragment.newInstance(expiredData, false)
        )
        plusPagerAdapter = PlusPagerAdapter.newInstance(this, fragmentList)
        binding.pager.adapter = plusPagerAdapter
        // Each tab takes the title at its own position, so tabTitle needs at least one entry per
        // fragment in the list.
        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            tab.text = this.tabTitle[position]
        }.attach()
        // Swiping is turned off, so the user changes pages only through the tabs.
        binding.pager.isUserInputEnabled = false
        binding.viewShadow.visibility = View.VISIBLE
    }

    var totalImageGetComplete = 0

    // Downloads the queued images one after another, then sets up the pager
    suspend fun startDownload() {
        // Takes the head of plusImages and, once it is loaded or has failed, removes it and starts
        // again on a new coroutine, so images load one at a time in list order. The list must not
        // be empty on entry, because index 0 is read directly.
        val next: () -> Unit = {
            plusImages.removeAt(0)
            // The pager is built after the last queued image. initData touches views, so it is
            // posted to the UI thread.
            if (plusImages.size == 0)
            {
                binding.avloadingIndicatorView.gone()
                activity?.runOnUiThread {
                    initData()
                }
            }
            else
            {
                GlobalScope.launch {
                    startDownload()
                }
            }
        }
        // Success and failure both call next, so an image that fails to load still leaves the
        // queue and does not stop the chain.
        downloadFile(plusImages[0].imageFile, next, next)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPlusDealDetailBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isConnected = ContextUtils.isConnected(context)
        // With no connection, the dialog's acknowledge action leaves the screen and no fetch is
        // started.
        if (!isConnected) {
            showNoInternetErrorDialog(positiveListener = {
                activity?.onBackPressed()
            })
        } else {
            binding.avloadingIndicatorView.visible()
            tabTitle = arrayOf(
                resources.getString(R.string.ACTIVE_DEALS_TAB_CONTROL),
                resources.getString(R.string.EXPIRED_DEALS_TAB_CONTROL)
            )
            initAction()

            // Empty entry placed ahead of the fetched active deals
            activeData.add(PlusDeal())

            // Each deal's end date is compared with this value. For example, a deal whose endDate
            // is on or before it goes to expiredData, and a later one goes to activeData.
            val today = Date(System.currentTimeMillis())
            DateUtils.addDays(today, -1)
            PlusDeal.fetchPlusDeals { data, _ ->
                if (this@PlusDetailFragment.isVisible) {
                    plusImages = ArrayList()
                    if (!data.isNullOrEmpty())
                    {
                        data.forEach {
                            it.isShowAddedDescription = false
                            it.endDate?.let { endDate ->
                                if (DateUtils.isBeforeOrOn(endDate, today)) {
                                    expiredData.add(it)
                                } else {
                                    activeData.add(it)
                                }
                            } ?: kotlin.run {
                                activeData.add(it)
                            }

                            // Images from all deals go into a single queue in deal order, so the
                            // pager waits for every one of them.
                            it.images?.let {itImg ->
                                plusImages.addAll(itImg)
                            }
                        }
                        if (plusImages.size > 0){
                            // The first download runs on the IO dispatcher, and each later step of
                            // the chain is relaunched on GlobalScope.
                            GlobalScope.launch {
                                withContext(Dispatchers.IO) {
                                    startDownload()
                                }
                            }
                        }
                    }

                    // Reached when the result is empty or no deal had images; the pager is built
                    // at once and the download chain is skipped.
                    if (plusImages.size == 0) {
                        binding.avloadingIndicatorView.gone()
                        initData()
                    }
                }
                }
            }
        }

    /**
     * Shows the no-internet alert only while an activity is attached; positiveListener, when
     * given, runs on the acknowledge action.
     */
    fun showNoInternetErrorDialog(
        positiveListener: (() -> Unit)? = null) {
        if (activity != null) {
            val dialog = BasicMaterialDialog.getInstance(
                resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                action1Title = getString(R.string.GENERAL_ACKNOWLEDGE))
            positiveListener?.let { dialog.setAction1ClickListener(it) }
            (requireActivity() as? AppCompatActivity)?.let { activity ->
                dialog.show(activity.supportFragmentManager, "no internet")
            }
        }
    }
}
