/*
 * Shows the Ableton Link settings screen: a master switch plus a RecyclerView of rows driven by an
 * adapter. Saved preferences are loaded in onCreate and handed to the adapter in onCreateView.
 * Toggles from the switch or from adapter rows go through checkMidiStatusAndEnableAbletonLink,
 * which keeps Link off while MIDI clock input sync is on and offers a dialog to turn that sync off
 * first. State changes go to both the adapter and the host activity, which onAttach casts to
 * OnMetronomeSettingsInteractionListener. Peer counts come from AbletonLinkEventHub.numPeersEvents
 * while the view is at least STARTED.
 */
package com.fendebex.pulse.ui.settings.app.abletonlink

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.util.DeviceUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentAbletonLinkSettingsBinding
import com.fendebex.pulse.ui.common.views.TealSwitchCompat
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.interfaces.OnMetronomeSettingsInteractionListener
import kotlinx.coroutines.launch

/**
 * The settings screen for the Ableton Link integration
 */
class AbletonLinkSettingsFragment : Fragment(), AbletonLinkSettingsAdapter.AbletonLinkSettingsListener {
    /**
     * Set in onAttach and cleared in onDetach; every use goes through ?. so calls made while
     * detached do nothing.
     */
    private var mListener: OnMetronomeSettingsInteractionListener? = null

    private var masterSwitchView: TealSwitchCompat? = null
    internal var abletonLinkSettingsAdapter: AbletonLinkSettingsAdapter? = null

    /**
     * Snapshot copied into the adapter when it is built; later changes go through
     * enableAbletonLink so the field, adapter and host stay in step.
     */
    private var isAbletonLinkEnabled = false
    private var isAbletonLinkInAppNotificationsEnabled = false
    /**
     * Updated by the peer-count collector, so an adapter rebuilt in a later onCreateView starts
     * from the latest count.
     */
    internal var abletonLinkNumPeersConnected: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(activity, "ableton_link_enabled", false)
        isAbletonLinkInAppNotificationsEnabled =
            SharedPreferencesUtils.getBoolean(activity, "ableton_link_in_app_notifications_enabled", true)
        // onAttach runs before onCreate, so mListener is normally set here; with no listener the
        // count starts at 0.
        abletonLinkNumPeersConnected = mListener?.abletonLinkNumPeersConnected() ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Must be assigned here, before onViewCreated reads binding.
        binding = FragmentAbletonLinkSettingsBinding.inflate(this.layoutInflater)
        val rootView = binding.root

        masterSwitchView = binding.masterSwitchView
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not call onAbletonLinkEnabled.
        masterSwitchView?.isChecked = isAbletonLinkEnabled
        masterSwitchView?.setOnCheckedChangeListener { _, isChecked ->
            onAbletonLinkEnabled(isChecked)
        }

        val learnMore1 = rootView.findViewById<TextView>(R.id.learnMorePart1)
        val learnMore2 = rootView.findViewById<TextView>(R.id.learnMorePart2)
        val url = "https://www.ableton.com/"
        // Both parts of the text open the same URL.
        learnMore1?.setOnClickListener {
            WebUtils.openWebsiteInBrowser(url, requireActivity())
        }
        learnMore2?.setOnClickListener {
            WebUtils.openWebsiteInBrowser(url, requireActivity())
        }

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.abletonLinkSettingsRecyclerView)

        // The adapter gets the three cached values and calls back into this fragment as its
        // listener.
        abletonLinkSettingsAdapter = AbletonLinkSettingsAdapter(
            this,
            resources,
            isAbletonLinkEnabled,
            isAbletonLinkInAppNotificationsEnabled,
            abletonLinkNumPeersConnected
        )

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true)

            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.addItemDecoration(DividerDecoration(recyclerView.context, false))

            recyclerView.adapter = abletonLinkSettingsAdapter
        }
        return rootView
    }

    /**
     * Accessing this before onCreateView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentAbletonLinkSettingsBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // performClick toggles the switch and fires its checked-change listener, so tapping this
        // area takes the same path as tapping the switch.
        binding.sbSettingsTopView.setOnClickListener {
            masterSwitchView?.performClick()
        }

        setOnBackPressedCallBack()

        val backButton = binding.headerView.findViewById<View>(R.id.backButton)
        backButton?.setOnClickListener {
            navigateBackFromSettings()
        }

        // Collect number of peers connected in real time
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts when it
            // returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                AbletonLinkEventHub.numPeersEvents.collect { numPeers ->
                    abletonLinkNumPeersConnected = numPeers
                    abletonLinkSettingsAdapter?.setAbletonLinkNumPeersConnected(abletonLinkNumPeersConnected)
                }
            }
        }
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBackFromSettings()
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed; it is
        // created enabled, so it handles every back press while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface makes this cast throw, and the catch
            // block hands off to Utils.throwClassCastException.
            mListener = activity as OnMetronomeSettingsInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(
                activity as Activity?,
                "must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Both the master switch and the adapter rows reach the MIDI check through here.
     */
    override fun onAbletonLinkEnabled(isEnabled: Boolean) {
        this.checkMidiStatusAndEnableAbletonLink(isEnabled)
    }

    override fun onAbletonLinkInAppNotificationsEnabled(isEnabled: Boolean) {
        // Unlike enabling Link, this setting has no MIDI check and goes straight to the host.
        isAbletonLinkInAppNotificationsEnabled = isEnabled
        mListener?.onAbletonLinkInAppNotificationsEnabled(isEnabled)
    }

    private fun checkMidiStatusAndEnableAbletonLink(isEnabled: Boolean) {
        // Turning Link off is always allowed and needs no checks.
        if (!isEnabled) {
            // Disable ableton link
            enableAbletonLink(false)
            return
        }

        // Below Marshmallow both MIDI flags count as false, so Link is enabled directly.
        val isMidiEnabled = if (VersionUtils.isMarshmallowOrUp()) {
            SharedPreferencesUtils.getBoolean(context, "midi_enabled", false)
        } else {
            false
        }

        val isMidiClockInputSyncEnabled = if (VersionUtils.isMarshmallowOrUp()) {
            mListener?.isMidiClockInputSyncEnabled() == true
        } else { false }

        // Link is blocked only when all three checks are true, for example midi_enabled true,
        // clock sync reported on and MIDI hardware support.
        if (isMidiEnabled && isMidiClockInputSyncEnabled && DeviceUtils.deviceSupportsMidi(context)) {
            // Ableton Link AND MIDI Sync should not be enabled at the same time -> uncheck the switch and show popup
            masterSwitchView?.isChecked = false

            // If the switch was checked, unchecking it above fires its listener, which runs this
            // method with false and disables Link in the adapter and host before the dialog is
            // built.
            val alertDialog = StackMaterialDialog.getInstance(
                getString(com.fendebex.commons.R.string.ABLETON_LINK_POPUP_TURN_OFF_MIDI_FIRST_TITLE),
                getString(com.fendebex.commons.R.string.ABLETON_LINK_POPUP_TURN_OFF_MIDI_FIRST_MESSAGE),
                null,
                getString(com.fendebex.commons.R.string.BATTERY_OPTIMISATION_POPUP_HEADER),
                getString(com.fendebex.commons.R.string.GENERAL_DECLINE)
            )
            // The first action turns off clock sync, enables Link, then rechecks the switch; that
            // recheck fires the switch listener, which runs this method again with true.
            alertDialog.setAction1ClickListener {
                mListener?.onMidiClockInputSyncEnabled(false)

                enableAbletonLink(isEnabled)
                masterSwitchView?.isChecked = true
            }
            // If the fragment is no longer added or the host is not an AppCompatActivity, no
            // dialog appears and Link stays off.
            if (isAdded) {
                val activity = requireActivity()
                if (activity is AppCompatActivity) {
                    alertDialog.show(activity.getSupportFragmentManager(), "disableMidiExtSyncButtonCallback")
                }
            }
            return
        } else {
            // Enable ableton link
            enableAbletonLink(isEnabled)
        }
    }

    /**
     * The single place that updates the field, the adapter and the host, in that order.
     */
    private fun enableAbletonLink(enabled: Boolean) {
        isAbletonLinkEnabled = enabled
        abletonLinkSettingsAdapter?.setAbletonLinkEnabled(isAbletonLinkEnabled)
        mListener?.onAbletonLinkEnabled(isAbletonLinkEnabled)
    }
}
