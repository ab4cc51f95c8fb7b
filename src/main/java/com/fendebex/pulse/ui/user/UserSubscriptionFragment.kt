/*
 * Shows the subscriber perks screen: perk titles from a string array in a RecyclerView, plus
 * buttons that open the Play Store subscription management page for this app and the paid-services
 * terms page. onCreateView inflates the view binding, and onViewCreated then wires the list, back
 * handling and click listeners. The screen's back button and system back both go through
 * navigateBack, which finishes the activity when there is nothing to pop.
 */
package com.fendebex.pulse.ui.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentUserSubscriptionBinding
import com.fendebex.pulse.ui.subscriptions.PlusPerkAdapter

class UserSubscriptionFragment : Fragment() {
    companion object {
        const val PERK_TEXT_SIZE_DEFAULT = 14f
    }

    private lateinit var binding: FragmentUserSubscriptionBinding
    /**
     * Lazy, so resources are read on first use in setupPlusPerkRecyclerView, once the fragment is
     * attached.
     */
    private val perkTitlesList: List<String> by lazy {
        resources
            .getStringArray(R.array.SUBSCRIBED_PERKS)
            .toList()
    }
    private lateinit var adapter: PlusPerkAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Reassigned on each view creation, so the binding always refers to the current view.
        binding = FragmentUserSubscriptionBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setupEvent()
    }

    private fun initView() {
        setupPlusPerkRecyclerView()
        setOnBackPressedCallBack()
        // view is already set when onViewCreated calls this, so the non-null assertion holds on
        // this path.
        view!!.findViewById<View>(R.id.backButton).setOnClickListener { navigateBack() }
    }

    private fun setOnBackPressedCallBack() {
        val callback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            }
        // Bound to viewLifecycleOwner, so a recreated view does not leave a duplicate callback
        // behind.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun navigateBack() {
        val navController = findNavController()
        // popBackStack returns false when nothing can be popped, for example when this screen is
        // the graph's only entry.
        val didPop = navController.popBackStack()

        if (!didPop) {
            // If nowhere to go, close the underlying activity
            requireActivity().finish()
        }
    }

    private fun setupPlusPerkRecyclerView() {
        binding.plusPerksRecyclerView.layoutManager =
            LinearLayoutManager(
                context,
            )
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout.
        binding.plusPerksRecyclerView.setHasFixedSize(true)

        adapter = PlusPerkAdapter(perkTitlesList)

        adapter.applyTextSize(PERK_TEXT_SIZE_DEFAULT)

        binding.plusPerksRecyclerView.adapter = adapter
    }

    private fun setupEvent() {
        binding.manageSubscriptionButton.setOnClickListener {
            // Without an activity, the package parameter is left blank.
            val appContext = activity?.applicationContext
            val uri =
                Uri.parse(
                    "https://play.google.com/store/account/subscriptions?package=" +
                        (appContext?.packageName ?: ""),
                )
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    uri,
                ),
            )
        }

        binding.termsOfPaidButton.setOnClickListener {
            val uri = Uri.parse("https://www.metronome-app.example/terms-of-paid-services")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Does nothing when the fragment currently has no context.
            context?.startActivity(intent)
        }
    }
}
