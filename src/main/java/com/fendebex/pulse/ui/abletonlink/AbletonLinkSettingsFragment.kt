/*
 * Shows the Ableton Link settings screen: a master switch, a list of settings rows from
 * AbletonLinkSettingsAdapter, and two "learn more" links that open the same website. onCreate
 * reads the enabled flags from shared preferences and the peer count from the arguments, and
 * onCreateView passes these values to the adapter, so onCreate must run first. Turning the switch
 * or an adapter row on or off goes through checkMidiStatusAndEnableAbletonLink. That method may
 * block enabling behind a dialog, then enableAbletonLink updates the stored flag, the adapter and
 * the host activity. Peer-count events arrive over EventBus while the fragment is registered, from
 * onStart or onResume until onPause, and are passed on to the adapter.
 */
package com.fendebex.pulse.ui.abletonlink

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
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
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.views.AppSettingsToolbarConfigurator
import com.fendebex.pulse.ui.common.views.TealSwitchCompat
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.midi.MidiSettingsFragment
import com.fendebex.pulse.utilities.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * [Fragment] subclass to display available settings for Ableton Link
 */
class AbletonLinkSettingsFragment : Fragment(),
    AbletonLinkSettingsAdapter.AbletonLinkSettingsListener {

    companion object {
        /**
         * This is the arguments key. onCreate reads it with !!, so a fragment built without
         * arguments, that is not through newInstance, throws there.
         */
        private const val ARG_NUM_PEERS_CONNECTED = "abletonLinkNumPeersConnected"

        /**
         * Factory method to create an instance of this fragment
         *
         * @return A new instance of fragment [AbletonLinkSettingsFragment].
         */
        fun newInstance(abletonLinkNumPeersConnected: Int) =
            AbletonLinkSettingsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_NUM_PEERS_CONNECTED, abletonLinkNumPeersConnected)
                }
            }
    }

    /**
     * It is lazy because requireActivity and getString need an attached fragment. Its first access
     * is in onCreate, which runs after onAttach.
     */
    private val appSettingsToolbarConfigurator by lazy {
        AppSettingsToolbarConfigurator(
            requireActivity(),
            AppSettingsToolbarConfigurator.Configuration(
                getString(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_ABLETON_LINK),
                R.drawable.ic_baseline_arrow_back_24
            )
        )
    }

    /**
     * It is set in onAttach and cleared in onDetach. Every use goes through ?., so callbacks after
     * detach reach no host.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * It stays null until onCreateView, so peer counts and toggles that come earlier only update
     * the fields.
     */
    private var abletonLinkSettingsAdapter: AbletonLinkSettingsAdapter? = null

    private var abletonLinkNumPeersConnected: Int = 0

    private var masterSwitchView: TealSwitchCompat? = null

    private var isAbletonLinkEnabled = false

    private var isAbletonLinkInAppNotificationsEnabled = false

    /**
     * It is assigned in onCreateView. Reading it earlier, including in onViewCreated's super
     * chain, throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentAbletonLinkSettingsBinding

    /**
     * The switch listener and the adapter's settings listener both call this.
     */
    override fun onAbletonLinkEnabled(enabled: Boolean) {
        checkMidiStatusAndEnableAbletonLink(enabled)
    }

    /**
     * Disabling always goes through without checks. Enabling is held back only when MIDI is on,
     * MIDI clock input sync is on, and the device supports MIDI, all at once.
     */
    private fun checkMidiStatusAndEnableAbletonLink(enabled: Boolean) {
        if (!enabled) {
            enableAbletonLink(false)
            return
        }
        // Below Marshmallow this is false, so enabling proceeds straight to enableAbletonLink.
        val isMidiOn =
            VersionUtils.isMarshmallowOrUp() && SharedPreferencesUtils.getBoolean(
                context,
                "midi_enabled",
                false
            )

        // This is evaluated only on Marshmallow or later. With a MainActivity host, it asks that
        // activity whether MIDI clock input sync is enabled.
        val isMidiExternalSyncOn =
            VersionUtils.isMarshmallowOrUp() && (mListener == null || mListener is MainActivity) && (mListener as? MainActivity)?.isMidiClockInputSyncEnabled()!!

        if (isMidiOn && isMidiExternalSyncOn && DeviceUtils.deviceSupportsMidi(context)) {
            // Unchecking fires the switch's change listener with false. That reaches
            // enableAbletonLink(false), so the flag, the adapter and the host all read disabled
            // while the dialog is open.
            masterSwitchView?.isChecked = false
            val stackMaterialDialog =
                StackMaterialDialog.getInstance(
                    getString(com.fendebex.commons.R.string.ABLETON_LINK_POPUP_TURN_OFF_MIDI_FIRST_TITLE),
                    getString(com.fendebex.commons.R.string.ABLETON_LINK_POPUP_TURN_OFF_MIDI_FIRST_MESSAGE),
                    null,
                    getString(com.fendebex.commons.R.string.BATTERY_OPTIMISATION_POPUP_HEADER),
                    getString(com.fendebex.commons.R.string.GENERAL_DECLINE)
                )
            // Only the first action gets a listener here. It asks a MidiInteractionListener host
            // to turn clock sync off and enables Link. Re-checking the switch then fires the
            // listener again with true, which repeats the MIDI check against the host's new sync
            // state.
            stackMaterialDialog.setAction1ClickListener {
                if (mListener is MidiSettingsFragment.MidiInteractionListener) {
                    (mListener as? MidiSettingsFragment.MidiInteractionListener)?.onMidiClockInputSyncEnabled(
                        false
                    )
                }
                enableAbletonLink(enabled)
                masterSwitchView?.isChecked = true
            }

            // requireActivity throws when the fragment is not added. The dialog also needs an
            // AppCompatActivity's supportFragmentManager, so for any other host it is not shown.
            if (isAdded) {
                val activity = requireActivity()
                (if (activity is AppCompatActivity) activity else null)?.let {
                    stackMaterialDialog.show(
                        it.supportFragmentManager,
                        "disableMidiExtSyncButtonCallback"
                    )
                }
            }
        } else {
            enableAbletonLink(enabled)
        }
    }

    /**
     * Every change to the enabled flag goes through this method, which keeps the field, the
     * adapter rows and the host in step.
     */
    private fun enableAbletonLink(isEnabled: Boolean) {
        isAbletonLinkEnabled = isEnabled
        abletonLinkSettingsAdapter?.setAbletonLinkEnabled(isAbletonLinkEnabled)
        mListener?.onAbletonLinkEnabled(isAbletonLinkEnabled)
    }

    /**
     * Unlike the master toggle, this skips any MIDI check and forwards the value unchanged.
     */
    override fun onAbletonLinkInAppNotificationsEnabled(enabled: Boolean) {
        isAbletonLinkInAppNotificationsEnabled = enabled
        mListener?.onAbletonLinkInAppNotificationsEnabled(isAbletonLinkInAppNotificationsEnabled)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface raises ClassCastException, which is
            // rethrown through Utils with a message. A null activity yields a null listener.
            mListener = activity as OnFragmentInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(appSettingsToolbarConfigurator)
        isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(
            activity,
            "ableton_link_enabled",
            false
        )
        isAbletonLinkInAppNotificationsEnabled = SharedPreferencesUtils.getBoolean(
            activity,
            "ableton_link_in_app_notifications_enabled",
            true
        )
        // getInt returns 0 when the key is absent. Only missing arguments make the !! throw.
        abletonLinkNumPeersConnected = arguments?.getInt(ARG_NUM_PEERS_CONNECTED)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // This uses the fragment's own layoutInflater with no parent container, and the inflater
        // and container parameters are not used.
        binding = FragmentAbletonLinkSettingsBinding.inflate(
            layoutInflater
        )

        val root = binding.root

        masterSwitchView = binding.masterSwitchView
        // The checked state is set before the listener is attached, so restoring it from
        // preferences does not re-run the enable logic or notify the host.
        masterSwitchView?.isChecked = isAbletonLinkEnabled
        masterSwitchView?.setOnCheckedChangeListener { _, isChecked ->
            onAbletonLinkEnabled(isChecked)
        }

        val learnMorePart1TextView = root.findViewById<TextView>(R.id.learnMorePart1)
        val learnMorePart2TextView = root.findViewById<TextView>(R.id.learnMorePart2)

        val abletonLinkWebsiteUrl = "https://www.ableton.com/"

        learnMorePart1TextView?.setOnClickListener {
            WebUtils.openWebsiteInBrowser(
                abletonLinkWebsiteUrl,
                requireActivity()
            )
        }

        learnMorePart2TextView?.setOnClickListener {
            WebUtils.openWebsiteInBrowser(
                abletonLinkWebsiteUrl,
                requireActivity()
            )
        }

        val abletonLinkSettingsRecyclerView =
            root.findViewById<RecyclerView>(R.id.abletonLinkSettingsRecyclerView)

        // A new adapter is built on each view creation with the current field values, replacing
        // any earlier one that later updates were sent to.
        abletonLinkSettingsAdapter = AbletonLinkSettingsAdapter(
            this,
            resources,
            isAbletonLinkEnabled,
            isAbletonLinkInAppNotificationsEnabled,
            abletonLinkNumPeersConnected
        )

        abletonLinkSettingsRecyclerView?.apply {
            setHasFixedSize(true)
            // Items stack vertically, with a divider decoration between rows.
            layoutManager = LinearLayoutManager(activity as Context?)
            addItemDecoration(DividerDecoration(context, false))
            adapter = abletonLinkSettingsAdapter
        }

        return root
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    @Subscribe
    fun onEvent(event: AbletonLinkNumPeersConnectedEvent) {
        // The count is stored even before the adapter exists, so a view created later picks it up.
        abletonLinkNumPeersConnected = event.peersConnected
        abletonLinkSettingsAdapter?.setAbletonLinkNumPeersConnected(abletonLinkNumPeersConnected)
    }

    /**
     * Registration happens in onStart or onResume and is dropped here. The isRegistered check avoids
     * unregistering an object that is not registered, and because onPause always unregisters, the
     * next onStart does not register twice.
     */
    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Typical sequence: onStart registers, onResume sees it registered and skips, onPause
     * unregisters, and a resume without a stop registers again in onResume.
     */
    override fun onStart() {
        super.onStart()
        // register EventBus
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the top bar forwards a click to the switch. This toggles it and runs the same
        // checked-change path as a direct tap.
        binding.sbSettingsTopView.setOnClickListener {
            masterSwitchView?.performClick()
        }
    }
}
