/*
 * A settings screen where the user turns MIDI on or off, picks a MIDI channel, chooses the clock
 * sync direction, toggles Bluetooth MIDI advertising and connects to input or output devices.
 * Initial flags come from shared preferences in onCreate. onViewCreated then builds the rows and
 * the two device adapters, and onActivityCreated subscribes to the MidiViewModel for device lists.
 * Each choice is passed to the host activity through MidiInteractionListener. isMidiEnabled gates
 * nearly everything: rows are dimmed and lose listeners, and the device list is cleared, while it
 * is false.
 */
package com.fendebex.pulse.ui.midi

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.ui.setSbColorSchemeColors
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.databinding.FragmentMidiSettingsBinding
import com.fendebex.pulse.ui.common.views.AppSettingsToolbarConfigurator
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.Utils
import java.util.concurrent.TimeUnit

/**
 * Acts as the adapters' row-click listener, so device rows in both lists reach onRowClicked, which
 * forwards them to the activity.
 */
class MidiSettingsFragment : Fragment(), MidiSettingsIoDevicesAdapter.MidiIoInteractionListener {

    companion object {
        fun newInstance() = MidiSettingsFragment()
    }

    /**
     * Lazy because requireActivity and getString need an attached fragment; it is first touched
     * when onCreate registers it as a lifecycle observer.
     */
    private val appSettingsToolbarConfigurator: AppSettingsToolbarConfigurator by lazy {
        AppSettingsToolbarConfigurator(
            requireActivity(),
            AppSettingsToolbarConfigurator.Configuration(
                getString(CommonsR.string.APP_SETTINGS_MENU_ITEM_MIDI),
                R.drawable.ic_baseline_arrow_back_24
            )
        )
    }

    private var midiInputSettingsAdapter: MidiSettingsIoDevicesAdapter? = null
    private var midiOutputSettingsAdapter: MidiSettingsIoDevicesAdapter? = null
    /**
     * Loaded from "midi_enabled" in onCreate and changed only through onMidiEnabled; most methods
     * here check it before touching rows, adapters or the listener.
     */
    private var isMidiEnabled: Boolean = false
    /**
     * Never read from preferences, so it starts false each time the fragment is created.
     */
    private var isAdvertisingBluetoothMidi: Boolean = false
    private lateinit var binding: FragmentMidiSettingsBinding

    private var inputMidiHeaderTextView: TextView? = null
    private var outputMidiHeaderTextView: TextView? = null

    private val TAG = "MidiSettingsFragment"
    private var mListener: MidiInteractionListener? = null
    /**
     * 30 seconds expressed as 30000 milliseconds, the delay before advertise mode is switched back
     * off.
     */
    private val ADVERTISE_MIDI_SWITCH_RESET_TIME_IN_MS = TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS)
    /**
     * Both clock flags default to true but are overwritten from preferences in onCreate and
     * updated by the clock dialog; setupMidiClockRow reads them to pick the initial clock option.
     */
    private var isMidiClockInputSyncEnabled = true
    private var isMidiClockOutputSyncEnabled = true

    /**
     * Replaced rather than mutated: the view-model observer assigns a new list and disabling MIDI
     * assigns an empty one, and both adapters receive this same reference.
     */
    private var midiDevices: ArrayList<SBMidiObject> = arrayListOf()

    /**
     * Posted by updateMidiAdvertiseUI after the 30-second delay. Clearing the flag and calling
     * updateMidiAdvertiseUI unchecks the switch; when the switch's checked listener is attached,
     * this calls setMidiBleEnabled(false), which tells the activity too.
     */
    private val advertiseMidiSwitchResetRunner =
        Runnable {
            // if MIDI is disabled, the user isn't allowed to modify the configure BLE switch's UI
            if (isMidiEnabled) {
                // Clearing the flag before updateMidiAdvertiseUI sends it down the "off" branch,
                // so the runnable does not post itself again.
                if (isAdvertisingBluetoothMidi) {
                    isAdvertisingBluetoothMidi = false
                    updateMidiAdvertiseUI()
                }
            }
        }

    // region Callback
    interface MidiInteractionListener {
        fun onRetrieveMidiDevices()
        fun onMidiChannelSelected(channel: Int)
        fun onMidiBleEnabled(enabled: Boolean)
        fun onMidiEnabled(enabled: Boolean)
        fun onAbletonLinkEnabled(enabled: Boolean)
        fun onMidiClockInputSyncEnabled(enabled: Boolean)
        fun onMidiClockOutputSyncEnabled(enabled: Boolean)
        /**
         * connect says whether to open or close the port, and portIoType says which adapter (input
         * or output) the row came from.
         */
        fun onConnectToMidiDevice(connect: Boolean, sbMidiObject: SBMidiObject?, portIoType: SBMidiPortIoTypeEnum)
    }
    // endregion

    private fun checkAbLinkAndEnableMidiClockInputSync() {
        if (!SharedPreferencesUtils.getBoolean(context, "ableton_link_enabled", false)) {
            mListener?.onMidiClockInputSyncEnabled(true)
        } else if (isAdded && context != null) {
            val disableLinkButtonCallback =
                StackMaterialDialog.getInstance(
                    getString(CommonsR.string.MIDI_SETTINGS_SYNC_ALERT_ABLETON_LINK_TITLE),
                    getString(CommonsR.string.MIDI_SETTINGS_SYNC_ALERT_ABLETON_LINK_MESSAGE),
                    null,
                    getString(CommonsR.string.BATTERY_OPTIMISATION_POPUP_HEADER),
                    getString(CommonsR.string.GENERAL_DECLINE),
                    null
                )

            disableLinkButtonCallback
                .setAction1ClickListener {
                    // Link is turned off before input sync is turned on, so both sync sources are
                    // never enabled at the same time.
                    mListener?.onAbletonLinkEnabled(false)
                    mListener?.onMidiClockInputSyncEnabled(true)
                }

            (requireActivity() as? AppCompatActivity)?.let {
                disableLinkButtonCallback.show(
                    it.supportFragmentManager,
                    "disableLinkButtonCallback"
                )
            }
        }
    }

    /**
     * Matches the bottom rows to isMidiEnabled: rows are dimmed to 15% opacity and disabled when
     * off, and shown fully and enabled when on. Because isEnabled is false, disabled rows ignore
     * clicks even after setupMidiChannelRow and setupMidiClockRow attach listeners again.
     */
    private fun handleBottomRowsOpacityAndClickability() {
        binding.midiChannelRow.isEnabled = isMidiEnabled
        binding.midiClockRow.isEnabled = isMidiEnabled
        binding.configureBleMidiRow.isEnabled = isMidiEnabled
        binding.configureBleMidiSwitchView.isEnabled = isMidiEnabled

        if (!isMidiEnabled) {
            binding.run {
                configureBleMidiRow.alpha = 0.15f
                midiChannelRow.alpha = 0.15f
                midiClockRow.alpha = 0.15f
                inputMidiHeader.alpha = 0.15f
                outputMidiHeader.alpha = 0.15f
                midiChannelRow.setOnClickListener(null)
                midiClockRow.setOnClickListener(null)
                configureBleMidiRow.setOnClickListener(null)
                configureBleMidiProgressBarView.visibility = View.GONE
                configureBleMidiSwitchView.setOnCheckedChangeListener(null)
            }
        } else {
            binding.configureBleMidiRow.alpha = 1f
            binding.midiChannelRow.alpha = 1f
            binding.midiClockRow.alpha = 1f
            binding.inputMidiHeader.alpha = 1f
            binding.outputMidiHeader.alpha = 1f
            // The progress bar is only shown again if advertising is already running; otherwise
            // its current visibility is left unchanged.
            if (isAdvertisingBluetoothMidi) {
                binding.configureBleMidiProgressBarView.visibility = View.VISIBLE
            }
            // Attached again here because the disabled branch removed this listener.
            binding.configureBleMidiSwitchView.setOnCheckedChangeListener { _, isChecked ->
                setMidiBleEnabled(isChecked)
            }
        }
    }

    /**
     * Advertising is stopped before isMidiEnabled changes because setMidiBleEnabled only notifies
     * the listener while MIDI is still enabled; done afterwards, onMidiBleEnabled(false) would be
     * skipped.
     */
    private fun onMidiEnabled(enabled: Boolean) {
        if (!enabled && isAdvertisingBluetoothMidi) {
            setMidiBleEnabled(false)
        }

        isMidiEnabled = enabled
        midiInputSettingsAdapter?.setMidiEnabled(isMidiEnabled)
        midiOutputSettingsAdapter?.setMidiEnabled(isMidiEnabled)
        // The swipe-refresh view is nullable in the binding, so every use of it is null-safe.
        binding.swipeRefreshLayout?.isEnabled = enabled
        mListener?.onMidiEnabled(enabled)

        if (!isMidiEnabled) {
            // clear the midi devices list
            midiDevices = arrayListOf()
            binding.swipeRefreshLayout?.isRefreshing = false
        } else {
            // Asks the activity to refresh, then pushes the current list at once; a newer list
            // arriving through the view-model observer is pushed again by subscribeToModel.
            retrieveMidiDevices()
        }

        handleBottomRowsOpacityAndClickability()
    }

    private fun retrieveMidiDevices() {
        if (isMidiEnabled) {
            mListener?.onRetrieveMidiDevices()
            updateMidiDevicesInTheUI()
        }
    }

    /**
     * which is compared with MidiClockSync ordinals, so the dialog list built in setupMidiClockRow
     * must keep the order send and receive, send, receive, none. For example, which = 1 turns
     * output on and input off and shows the send label. An unmatched value calls nothing and
     * leaves the subtitle empty.
     */
    private fun selectMidiClockState(which: Int, sendMidiClockString: String, receiveMidiClockString: String, noneMidiClockString: String) {
        val selectedMidiClock: String =
            if (which == MidiClockSync.SEND_AND_RECEIVE.ordinal) {
                mListener?.onMidiClockOutputSyncEnabled(true)
                checkAbLinkAndEnableMidiClockInputSync()
                sendMidiClockString + " & " + receiveMidiClockString
            } else if (which == MidiClockSync.SEND.ordinal) {
                mListener?.onMidiClockOutputSyncEnabled(true)
                mListener?.onMidiClockInputSyncEnabled(false)
                sendMidiClockString
            } else if (which == MidiClockSync.RECEIVE.ordinal) {
                mListener?.onMidiClockOutputSyncEnabled(false)
                checkAbLinkAndEnableMidiClockInputSync()
                receiveMidiClockString
            } else if (which == MidiClockSync.NONE.ordinal) {
                mListener?.onMidiClockOutputSyncEnabled(false)
                mListener?.onMidiClockInputSyncEnabled(false)
                noneMidiClockString
            } else {
                ""
            }

        binding.midiClockSubTextView.text = selectedMidiClock
    }

    /**
     * The result is true only if both inputs are true. Example: enabled = true while MIDI is off
     * gives false, no listener call and an unchecked switch.
     */
    private fun setMidiBleEnabled(enabled: Boolean) {
        // will be true only if set to true and MIDI is enabled - if MIDI isn't enabled, Advertise Bluetooth MIDI is turned off by default
        isAdvertisingBluetoothMidi = enabled && isMidiEnabled
        if (isMidiEnabled) {
            mListener?.onMidiBleEnabled(isAdvertisingBluetoothMidi)
        }
        updateMidiAdvertiseUI()
    }

    /**
     * Each call replaces the row's click listener. Dialog positions start at zero, so the third
     * item gives channel 3, assuming R.array.MIDI_CHANNELS lists channels in order.
     */
    private fun setupMidiChannelRow() {
        binding.midiChannelRow.setOnClickListener {
            context?.let { context ->
                MaterialDialog.Builder(context)
                    .title(CommonsR.string.MIDI_SETTINGS_CHANNEL_NAVIGATION_TITLE)
                    .items(R.array.MIDI_CHANNELS)
                    .itemsCallback { dialog, _, position, _ ->
                        val number = position + 1
                        binding.midiChannelSubTextView.text = number.toString()
                        mListener?.onMidiChannelSelected(number)
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    private fun setupMidiClockRow() {
        val defaultMidiClockString = resources.getString(CommonsR.string.DEFAULT_MIDI_CLOCK)
        val sendMidiClockString = resources.getString(CommonsR.string.SEND_MIDI_CLOCK)
        val receiveMidiClockString = resources.getString(CommonsR.string.RECEIVE_MIDI_CLOCK)
        val noneMidiClockString = resources.getString(CommonsR.string.NONE_MIDI_CLOCK)

        val list: MutableList<String> = ArrayList()
        // Only the dialog entry for position 0 carries the default label; the subtitle set by
        // selectMidiClockState leaves it out.
        list.add(sendMidiClockString + " & " + receiveMidiClockString + " " + defaultMidiClockString)
        list.add(sendMidiClockString)
        list.add(receiveMidiClockString)
        list.add(noneMidiClockString)

        binding.midiClockRow.setOnClickListener {
            context?.let {
                MaterialDialog.Builder(it)
                    .title(CommonsR.string.MIDI_CLOCK)
                    .items(list)
                    .itemsCallback { dialog, _, position, _ ->
                        isMidiClockOutputSyncEnabled = position == MidiClockSync.SEND_AND_RECEIVE.ordinal || position == MidiClockSync.SEND.ordinal
                        isMidiClockInputSyncEnabled = position == MidiClockSync.SEND_AND_RECEIVE.ordinal || position == MidiClockSync.RECEIVE.ordinal
                        selectMidiClockState(position, sendMidiClockString, receiveMidiClockString, noneMidiClockString)
                        dialog.dismiss()
                    }
                    .show()
            }
        }

        // Maps the stored flags to a dialog position: both on gives 0, output only gives 1, input
        // only gives 2, neither gives 3. This calls the listener, so opening the screen sends the
        // clock state again and may show the Ableton Link dialog. With MIDI off it forces "none"
        // without changing the local flags.
        if (isMidiEnabled) {
            if (isMidiClockInputSyncEnabled && isMidiClockOutputSyncEnabled) {
                selectMidiClockState(0, sendMidiClockString, receiveMidiClockString, noneMidiClockString)
            } else if (!isMidiClockInputSyncEnabled && isMidiClockOutputSyncEnabled) {
                selectMidiClockState(1, sendMidiClockString, receiveMidiClockString, noneMidiClockString)
            } else if (isMidiClockInputSyncEnabled && !isMidiClockOutputSyncEnabled) {
                selectMidiClockState(2, sendMidiClockString, receiveMidiClockString, noneMidiClockString)
            } else {
                selectMidiClockState(3, sendMidiClockString, receiveMidiClockString, noneMidiClockString)
            }
        } else {
            selectMidiClockState(3, sendMidiClockString, receiveMidiClockString, noneMidiClockString)
        }
    }

    /**
     * Runs after onViewCreated, so viewLifecycleOwner and both adapters already exist. A host
     * other than MainActivity is only logged and never receives device updates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is MainActivity) {
            val midiViewModel = (activity as MainActivity).obtainMidiViewModel()
            subscribeToModel(midiViewModel)
        } else {
            SbLog.logToCloudException(TAG, "getActivity() returned something that cannot be cast to the MainActivity")
        }
    }

    private fun subscribeToModel(viewModel: MidiViewModel) {
        viewModel.getObservableConnectedSbDevices().observe(
            viewLifecycleOwner,
            Observer { sbDevices ->
                activity?.runOnUiThread {
                    midiDevices = sbDevices
                    updateMidiDevicesInTheUI()
                }
            }
        )
    }

    /**
     * A host that does not implement the interface makes the cast throw, and Utils raises it again
     * with a message. A null activity leaves mListener null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = activity as MidiInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement MidiInteractionListener")
        }
    }

    /**
     * Adding the observer here triggers the lazy toolbar configurator. The preferences are read
     * before any view exists, so onViewCreated can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(appSettingsToolbarConfigurator)

        isMidiEnabled = SharedPreferencesUtils.getBoolean(activity, "midi_enabled", false)
        isMidiClockInputSyncEnabled = SharedPreferencesUtils.getBoolean(activity, "midi_clock_input_sync_enabled", true)
        isMidiClockOutputSyncEnabled = SharedPreferencesUtils.getBoolean(activity, "midi_clock_output_sync_enabled", true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with the fragment's own inflater and no parent container; the return value of
        // super.onCreateView is ignored.
        binding = FragmentMidiSettingsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        // Tells the activity to stop Bluetooth MIDI whenever the fragment is destroyed, whether or
        // not advertising was running.
        mListener?.onMidiBleEnabled(false)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so callbacks that arrive after detaching, such as from dialogs or the reset
        // runnable, do nothing.
        mListener = null
    }

    override fun onRowClicked(connect: Boolean, sbMidiObject: SBMidiObject?, portIoType: SBMidiPortIoTypeEnum) {
        mListener?.onConnectToMidiDevice(connect, sbMidiObject, portIoType)
    }

    private fun updateMidiAdvertiseUI() {
        // turned on
        if (isAdvertisingBluetoothMidi) {
            // Setting the switch to the state it already has does not fire its checked listener,
            // so the user's own toggle does not call setMidiBleEnabled again.
            binding.configureBleMidiSwitchView.isChecked = isAdvertisingBluetoothMidi
            binding.configureBleMidiProgressBarView.visibility = View.VISIBLE
            // A new Handler on the calling thread's looper posts the reset runnable each time
            // advertising is turned on.
            Looper.myLooper()?.let {
                Handler(it).postDelayed(
                    advertiseMidiSwitchResetRunner,
                    ADVERTISE_MIDI_SWITCH_RESET_TIME_IN_MS
                )
            }
        } else {
            binding.configureBleMidiSwitchView.isChecked = isAdvertisingBluetoothMidi
            binding.configureBleMidiProgressBarView.visibility = View.GONE
        }
    }

    private fun updateMidiDevicesInTheUI() {
        // Both adapters receive the same list; each one was built with its own port direction.
        midiInputSettingsAdapter?.setMidiDevices(midiDevices)
        midiOutputSettingsAdapter?.setMidiDevices(midiDevices)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each header is an included layout, and its subtitle view is found inside it.
        inputMidiHeaderTextView = binding.inputMidiHeader.findViewById(CommonsR.id.subtitleTextView)
        outputMidiHeaderTextView = binding.outputMidiHeader.findViewById(CommonsR.id.subtitleTextView)

        // The Bluetooth MIDI row is always hidden here; the code below still sets its enabled
        // state, alpha and listeners.
        binding.configureBleMidiRow.visibility = View.GONE
        inputMidiHeaderTextView?.text = resources.getString(CommonsR.string.MIDI_SETTINGS_TABLE_SECTION_INPUT_HEADER)
        outputMidiHeaderTextView?.text = resources.getString(CommonsR.string.MIDI_SETTINGS_TABLE_SECTION_OUTPUT_HEADER)
        binding.configureBleMidiTextView.text =
                resources.getString(CommonsR.string.MIDI_SETTINGS_MENU_ITEM_BLUETOOTH_MIDI)
        binding.configureBleMidiRow.setOnClickListener(null)

        binding.midiChannelSubTextView.text = SharedPreferencesUtils.getInt(context, "midi_channel", 1).toString()

        binding.masterSwitchView.isChecked = isMidiEnabled
        // onMidiEnabled runs first, then the row setup methods attach the row listeners again and
        // recompute the clock subtitle from the new isMidiEnabled.
        binding.masterSwitchView.setOnCheckedChangeListener { _, isChecked ->
            onMidiEnabled(isChecked)
            setupMidiChannelRow()
            setupMidiClockRow()
        }
        binding.sbSettingsTopView.setOnClickListener {
            // performClick on the switch toggles it, which fires the checked listener above.
            binding.masterSwitchView.performClick()
        }

        setupMidiChannelRow()
        setupMidiClockRow()

        binding.configureBleMidiProgressBarView.visibility = View.GONE
        binding.configureBleMidiSwitchView.isChecked = isAdvertisingBluetoothMidi
        binding.configureBleMidiSwitchView.isEnabled = isMidiEnabled
        if (isMidiEnabled) {
            binding.configureBleMidiSwitchView.setOnCheckedChangeListener { _, isChecked ->
                setMidiBleEnabled(isChecked)
            }
        } else {
            binding.configureBleMidiSwitchView.setOnCheckedChangeListener(null)
        }

        handleBottomRowsOpacityAndClickability()

        binding.swipeRefreshLayout?.setSbColorSchemeColors()
        // The spinner is stopped right away; new devices arrive later through the view-model
        // observer.
        binding.swipeRefreshLayout?.setOnRefreshListener {
            retrieveMidiDevices()
            binding.swipeRefreshLayout?.isRefreshing = false
        }
        binding.swipeRefreshLayout?.isEnabled = isMidiEnabled

        val inputMidiDevicesRecycler = view.findViewById<RecyclerView>(R.id.inputMidiDevicesRecyclerView)
        val outputMidiDevicesRecycler = view.findViewById<RecyclerView>(R.id.outputMidiDevicesRecyclerView)

        // Later replaced by setHasFixedSize(false) below, which is the value that takes effect.
        inputMidiDevicesRecycler?.setHasFixedSize(true)
        outputMidiDevicesRecycler?.setHasFixedSize(true)

        inputMidiDevicesRecycler?.layoutManager = LinearLayoutManager(activity)
        outputMidiDevicesRecycler?.layoutManager = LinearLayoutManager(activity)

        inputMidiDevicesRecycler?.addItemDecoration(DividerDecoration(context, false))
        outputMidiDevicesRecycler?.addItemDecoration(DividerDecoration(context, false))

        // At first creation midiDevices is usually empty, because the observer is only registered
        // later, in onActivityCreated.
        midiInputSettingsAdapter = MidiSettingsIoDevicesAdapter(this, SBMidiPortIoTypeEnum.INPUT, isMidiEnabled)
        midiOutputSettingsAdapter = MidiSettingsIoDevicesAdapter(this, SBMidiPortIoTypeEnum.OUTPUT, isMidiEnabled)

        if (isMidiEnabled) {
            midiInputSettingsAdapter?.setMidiDevices(midiDevices)
            midiOutputSettingsAdapter?.setMidiDevices(midiDevices)
        }

        inputMidiDevicesRecycler.isNestedScrollingEnabled = false
        outputMidiDevicesRecycler.isNestedScrollingEnabled = false

        inputMidiDevicesRecycler.setHasFixedSize(false)
        outputMidiDevicesRecycler.setHasFixedSize(false)

        inputMidiDevicesRecycler?.adapter = midiInputSettingsAdapter
        outputMidiDevicesRecycler?.adapter = midiOutputSettingsAdapter
    }
}
