/*
 * Runs the MIDI settings screen: a master switch, channel and clock rows, a Bluetooth MIDI
 * advertising switch and two device lists, one for input ports and one for output ports. Local
 * flags (isMidiEnabled, the two clock sync flags and isAdvertisingBluetoothMidi) decide how the
 * rows look and whether they respond, while user choices are forwarded to the host activity
 * through MidiInteractionListener. The device list comes from a view model observed in
 * onActivityCreated and is shared by both adapters. onAttach sets the listener, onCreate reads the
 * saved flags, onViewCreated builds the views and adapters, and only then does onActivityCreated
 * subscribe to the model.
 */
package com.fendebex.pulse.ui.settings.app.midi

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.R
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.ui.setSbColorSchemeColors
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.databinding.FragmentMidiSettingsBinding
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.Utils
import java.util.concurrent.TimeUnit

class MidiSettingsFragment :
	Fragment(), MidiSettingsIoDevicesAdapter.MidiIoInteractionListener {
	/**
	 * Used as the tag when onActivityCreated logs a host activity of the wrong type.
	 */
	private val TAG = MidiSettingsFragment::class.java.simpleName
	private var mListener: MidiInteractionListener? = null
	private var midiInputSettingsAdapter: MidiSettingsIoDevicesAdapter? = null
	private var midiOutputSettingsAdapter: MidiSettingsIoDevicesAdapter? = null

	/**
	 * 30 seconds converted to 30000 ms, the delay before the advertising switch turns itself off.
	 */
	private val ADVERTISE_MIDI_SWITCH_RESET_TIME_IN_MS =
		TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS)

	/**
	 * Loaded from "midi_enabled" in onCreate, default false. It gates the rows, both adapters, the
	 * swipe refresh and BLE advertising.
	 */
	private var isMidiEnabled = false

	/**
	 * These defaults match the preference defaults in onCreate. setupMidiClockRow maps the pair of
	 * flags to one of four clock choices.
	 */
	private var isMidiClockInputSyncEnabled = true
	private var isMidiClockOutputSyncEnabled = true
	/**
	 * Can only become true through setMidiBleEnabled, which ANDs it with isMidiEnabled, so it is
	 * never set true while MIDI is off.
	 */
	private var isAdvertisingBluetoothMidi = false
	/**
	 * Replaced as a whole by the observer's list, or by an empty list when MIDI is disabled. Both
	 * adapters receive this same instance.
	 */
	private var midiDevices = ArrayList<SBMidiObject>()
	private var inputMidiHeaderTextView: TextView? = null
	private var outputMidiHeaderTextView: TextView? = null

	private lateinit var binding: FragmentMidiSettingsBinding

	/**
	 * Posted by updateMidiAdvertiseUI. The guard skips the reset if advertising was already
	 * stopped or MIDI was turned off. Unchecking the switch through updateMidiAdvertiseUI fires
	 * its checked-change listener if one is attached, which runs setMidiBleEnabled(false) and so
	 * notifies the host.
	 */
	private val advertiseMidiSwitchResetRunner = Runnable {
		if (isMidiEnabled && isAdvertisingBluetoothMidi) {
			isAdvertisingBluetoothMidi = false
			updateMidiAdvertiseUI()
		}
	}

	/**
	 * When the "ableton_link_enabled" preference is true, input clock sync is not switched on
	 * directly. A dialog is shown instead, and only its first button disables Link and then
	 * enables input sync. Declining leaves input sync untouched at the listener. If the fragment
	 * is not added, nothing happens at all.
	 */
	private fun checkAbLinkAndEnableMidiClockInputSync() {
		if (SharedPreferencesUtils.getBoolean(context, "ableton_link_enabled", false)) {
			if (isAdded && context != null) {
				val declineLinkButtonCallback = StackMaterialDialog.getInstance(
					getString(R.string.MIDI_SETTINGS_SYNC_ALERT_ABLETON_LINK_TITLE),
					getString(R.string.MIDI_SETTINGS_SYNC_ALERT_ABLETON_LINK_MESSAGE),
					null, getString(R.string.BATTERY_OPTIMISATION_POPUP_HEADER),
					getString(R.string.GENERAL_DECLINE)
				)

				// Link is turned off before clock input is turned on.
				declineLinkButtonCallback.setAction1ClickListener {
					mListener?.onAbletonLinkEnabled(false)

					mListener?.onMidiClockInputSyncEnabled(true)
				}
				(requireActivity() as? AppCompatActivity)?.let {
					declineLinkButtonCallback.show(
						it.supportFragmentManager,
						"disableLinkButtonCallback"
					)
				}
			}
		} else {

			mListener?.onMidiClockInputSyncEnabled(true)
		}
	}

	/**
	 * Brings the channel, clock and BLE rows in line with isMidiEnabled. Disabling fades them to
	 * 0.15 alpha and drops their click listeners. Enabling restores full opacity and re-attaches
	 * only the BLE switch listener. The channel and clock click listeners are re-attached by
	 * setupMidiChannelRow and setupMidiClockRow.
	 */
	private fun handleBottomRowsOpacityAndClickability() {
		binding.midiChannelRow.isEnabled = isMidiEnabled
		binding.midiClockRow.isEnabled = isMidiEnabled
		binding.configureBleMidiRow.isEnabled = isMidiEnabled
		binding.configureBleMidiSwitchView.isEnabled = isMidiEnabled

		if (!isMidiEnabled) {
			binding.configureBleMidiRow.alpha = 0.15f
			binding.midiChannelRow.alpha = 0.15f
			binding.midiClockRow.alpha = 0.15f
			binding.inputMidiHeader.alpha = 0.15f
			binding.outputMidiHeader.alpha = 0.15f
			binding.midiChannelRow.setOnClickListener(null)
			binding.midiClockRow.setOnClickListener(null)
			binding.configureBleMidiRow.setOnClickListener(null)
			// The spinner and the switch listener are removed together so that no advertising UI
			// stays live while MIDI is off.
			binding.configureBleMidiProgressBarView.visibility = View.GONE
			binding.configureBleMidiSwitchView.setOnCheckedChangeListener(null)
		} else {
			binding.configureBleMidiRow.alpha = 1f
			binding.midiChannelRow.alpha = 1f
			binding.midiClockRow.alpha = 1f
			binding.inputMidiHeader.alpha = 1f
			binding.outputMidiHeader.alpha = 1f
			// The spinner returns only if advertising is still running.
			if (isAdvertisingBluetoothMidi)
				binding.configureBleMidiProgressBarView.visibility = View.VISIBLE

			binding.configureBleMidiSwitchView.setOnCheckedChangeListener { _, isChecked ->
				setMidiBleEnabled(isChecked)
			}
		}
	}

	/**
	 * Advertising is stopped before isMidiEnabled changes. setMidiBleEnabled notifies the listener
	 * only while MIDI is still enabled, so doing this after the change would skip the host call.
	 */
	private fun onMidiEnabled(isEnabled: Boolean) {
		if (!isEnabled && isAdvertisingBluetoothMidi) {
			setMidiBleEnabled(false)
		}

		isMidiEnabled = isEnabled
		midiInputSettingsAdapter?.setMidiEnabled(isEnabled)
		midiOutputSettingsAdapter?.setMidiEnabled(isEnabled)
		binding.swipeRefreshLayout?.isEnabled = isEnabled
		mListener?.onMidiEnabled(isEnabled)

		if (isEnabled) {
			// Turning MIDI on requests a fresh device list at once.
			retrieveMidiDevices()
		} else {
			// Only the local list is cleared here; the adapters were already told above that MIDI
			// is off.
			midiDevices = ArrayList()
			binding.swipeRefreshLayout?.isRefreshing = false
		}
		handleBottomRowsOpacityAndClickability()
	}

	/**
	 * Asks the host to refresh, then pushes the current list to the adapters, which also stops the
	 * refresh spinner. Any list delivered through the observer in subscribeToModel updates them
	 * again.
	 */
	private fun retrieveMidiDevices() {
		if (isMidiEnabled) {

			mListener?.onRetrieveMidiDevices()
			updateMidiDevicesInTheUI()
		}
	}

	/**
	 * The index is compared with MidiClockSync ordinals. Example: an index equal to SEND's ordinal
	 * shows the send label, turns output sync on and input sync off. Input sync is never enabled
	 * directly; it goes through the Link check instead.
	 */
	private fun selectMidiClockState(
		which: Int,
		sendClockString: String,
		receiveClockString: String,
		noneClockString: String
	) {
		// Stays empty, and no listener call is made, if the index matches no ordinal.
		var selectedClockString = ""

		if (which == MidiClockSync.SEND_AND_RECEIVE.ordinal) {
			selectedClockString = "$sendClockString & $receiveClockString"
			mListener?.onMidiClockOutputSyncEnabled(true)
			checkAbLinkAndEnableMidiClockInputSync()
		} else if (which == MidiClockSync.SEND.ordinal) {
			selectedClockString = sendClockString
			mListener?.onMidiClockOutputSyncEnabled(true)
			mListener?.onMidiClockInputSyncEnabled(false)
		} else if (which == MidiClockSync.RECEIVE.ordinal) {
			selectedClockString = receiveClockString
			mListener?.onMidiClockOutputSyncEnabled(false)
			checkAbLinkAndEnableMidiClockInputSync()
		} else if (which == MidiClockSync.NONE.ordinal) {
			selectedClockString = noneClockString
			mListener?.onMidiClockOutputSyncEnabled(false)
			mListener?.onMidiClockInputSyncEnabled(false)
		}
		binding.midiClockSubTextView.text = selectedClockString

	}

	/**
	 * Example: a request to advertise while MIDI is off leaves the flag false, makes no listener
	 * call and shows the switch unchecked. The UI is refreshed in every case.
	 */
	private fun setMidiBleEnabled(isAdvertising: Boolean) {
		isAdvertisingBluetoothMidi = isAdvertising && isMidiEnabled

		if (isMidiEnabled) mListener?.onMidiBleEnabled(isAdvertisingBluetoothMidi)
		updateMidiAdvertiseUI()
	}

	/**
	 * Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
	 */
	private fun setOnBackPressedCallBack() {
		val callback = object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {

				findNavController().popBackStack()
			}
		}
		requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
	}

	/**
	 * Dialog positions start at 0 and channels at 1, so the first item yields channel 1. The
	 * subtitle and the listener receive the same value.
	 */
	private fun setupMidiChannelRow() {
		binding.midiChannelRow.setOnClickListener {
			context?.let {
				MaterialDialog.Builder(it)
					.title(R.string.MIDI_SETTINGS_CHANNEL_NAVIGATION_TITLE)
					.items(com.fendebex.pulse.R.array.MIDI_CHANNELS)
					.itemsCallback { dialog, _, which, _ ->
						val displayedMidiChannel = which + 1
						binding.midiChannelSubTextView.text =
							displayedMidiChannel.toString()
						mListener?.onMidiChannelSelected(displayedMidiChannel)
						dialog.dismiss()
					}.show()
			}
		}
	}

	/**
	 * The dialog callback records the chosen flags and then applies them. The block after the
	 * listener re-applies the stored flags each time this method runs, which also calls the
	 * listener, and it can pop the Link dialog.
	 */
	private fun setupMidiClockRow() {

		val defaultMidiClockString = resources.getString(R.string.DEFAULT_MIDI_CLOCK)
		val sendClockString = resources.getString(R.string.SEND_MIDI_CLOCK)
		val receiveClockString = resources.getString(R.string.RECEIVE_MIDI_CLOCK)
		val noneClockString = resources.getString(R.string.NONE_MIDI_CLOCK)

		val stringsList: ArrayList<String> = ArrayList()
		// Only the dialog entry carries the default marker; the subtitle built in
		// selectMidiClockState leaves it out.
		stringsList.add("$sendClockString & $receiveClockString $defaultMidiClockString")
		stringsList.add(sendClockString)
		stringsList.add(receiveClockString)
		stringsList.add(noneClockString)

		binding.midiClockRow.setOnClickListener {
			context?.let {
				MaterialDialog.Builder(it)
					.title(R.string.MIDI_CLOCK)
					.items(stringsList)
					.itemsCallback { dialog, _, which, _ ->

						isMidiClockOutputSyncEnabled = which == MidiClockSync.SEND_AND_RECEIVE.ordinal || which == MidiClockSync.SEND.ordinal
						isMidiClockInputSyncEnabled = which == MidiClockSync.SEND_AND_RECEIVE.ordinal || which == MidiClockSync.RECEIVE.ordinal
						// The flags are stored first so that later setup calls reproduce this
						// choice.
						selectMidiClockState(
							which,
							sendClockString, receiveClockString, noneClockString
						)

						dialog.dismiss()
					}.show()
			}
		}

		// The literal indexes follow the dialog list order: both, send, receive, none.
		if (isMidiEnabled) {
			if (isMidiClockInputSyncEnabled && isMidiClockOutputSyncEnabled) {
				selectMidiClockState(
					0,
					sendClockString, receiveClockString, noneClockString
				)
			} else if (!isMidiClockInputSyncEnabled && isMidiClockOutputSyncEnabled) {
				selectMidiClockState(
					1,
					sendClockString, receiveClockString, noneClockString
				)
			} else if (isMidiClockInputSyncEnabled && !isMidiClockOutputSyncEnabled) {
				selectMidiClockState(
					2,
					sendClockString, receiveClockString, noneClockString
				)
			} else {
				selectMidiClockState(
					3,
					sendClockString, receiveClockString, noneClockString
				)
			}
		} else {
			// While disabled, "none" is shown and both syncs are reported off. The flags
			// themselves are kept, so re-enabling restores the previous choice.
			selectMidiClockState(
				3,
				sendClockString, receiveClockString, noneClockString
			)
		}
	}

	/**
	 * Bound to the view lifecycle. If the activity is gone, that update is dropped.
	 */
	private fun subscribeToModel(midiViewModel: MidiViewModel) {
		midiViewModel.getObservableConnectedSbDevices().observe(
			viewLifecycleOwner
		) { list ->
			activity?.runOnUiThread {

				midiDevices = list
				updateMidiDevicesInTheUI()
			}
		}
	}

	/**
	 * Setting isChecked fires the switch's checked-change listener when one is attached. When
	 * advertising is on, the reset runner is posted on the current thread's looper, and if the
	 * thread has no looper nothing is scheduled.
	 */
	private fun updateMidiAdvertiseUI() {

		binding.configureBleMidiSwitchView.isChecked = isAdvertisingBluetoothMidi
		if (isAdvertisingBluetoothMidi) {
			binding.configureBleMidiProgressBarView.visibility = View.VISIBLE
			Looper.myLooper()?.let {
				Handler(it).postDelayed(
					advertiseMidiSwitchResetRunner,
					ADVERTISE_MIDI_SWITCH_RESET_TIME_IN_MS
				)
			}
		} else {
			binding.configureBleMidiProgressBarView.visibility = View.GONE
		}
	}

	/**
	 * Both adapters receive the same list, and the refresh spinner always stops.
	 */
	private fun updateMidiDevicesInTheUI() {

		midiInputSettingsAdapter?.setMidiDevices(midiDevices)

		midiOutputSettingsAdapter?.setMidiDevices(midiDevices)
		binding.swipeRefreshLayout.isRefreshing = false
	}

	/**
	 * The model is observed only when the host is MainActivity. Otherwise the device lists stay
	 * unobserved and the problem is logged.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		if (getActivity() is MainActivity) {
			subscribeToModel(
				(getActivity() as MainActivity).obtainMidiViewModel()
			)
		} else {
			SbLog.logToCloudException(
				TAG, "getActivity() returned something that cannot be cast to the MainActivity"
			)
		}
	}

	/**
	 * A host that does not implement the interface fails the cast, and the error is passed to
	 * Utils.throwClassCastException.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		try {
			mListener = activity as MidiInteractionListener?
		} catch (e: ClassCastException) {
			Utils.throwClassCastException(
				activity, "must implement MidiInteractionListener"
			)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Read once per fragment instance. MIDI defaults to off and both clock syncs default to
		// on.
		isMidiEnabled = SharedPreferencesUtils.getBoolean(activity, "midi_enabled", false)

		isMidiClockInputSyncEnabled = SharedPreferencesUtils.getBoolean(
			activity, "midi_clock_input_sync_enabled", true
		)
		isMidiClockOutputSyncEnabled = SharedPreferencesUtils.getBoolean(
			activity, "midi_clock_output_sync_enabled", true
		)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		super.onCreateView(inflater, container, savedInstanceState)

		// Inflated with the fragment's own layoutInflater and no container.
		binding = FragmentMidiSettingsBinding.inflate(layoutInflater)
		return binding.root
	}

	/**
	 * Tells the host to stop BLE advertising on every destroy, whether or not advertising was
	 * running.
	 */
	override fun onDestroy() {

		mListener?.onMidiBleEnabled(false)
		super.onDestroy()
	}

	override fun onDetach() {
		super.onDetach()
		// After detach, every mListener?. call does nothing.
		mListener = null
	}

	/**
	 * Forwarded unchanged, carrying the port type the adapter was built with.
	 */
	override fun onRowClicked(
		connect: Boolean,
		sbMidiObject: SBMidiObject,
		portIoType: SBMidiPortIoTypeEnum
	) {
		mListener?.onConnectToMidiDevice(connect, sbMidiObject, portIoType)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		inputMidiHeaderTextView = binding.inputMidiHeader
			.findViewById(R.id.subtitleTextView)
		outputMidiHeaderTextView = binding.outputMidiHeader
			.findViewById(R.id.subtitleTextView)

		// Hidden here, and handleBottomRowsOpacityAndClickability never changes its visibility.
		binding.configureBleMidiRow.visibility = View.GONE

		inputMidiHeaderTextView?.text = resources.getString(
			R.string.MIDI_SETTINGS_TABLE_SECTION_INPUT_HEADER
		)
		outputMidiHeaderTextView?.text = resources.getString(
			R.string.MIDI_SETTINGS_TABLE_SECTION_OUTPUT_HEADER
		)
		binding.configureBleMidiTextView.text =
			resources.getString(R.string.MIDI_SETTINGS_MENU_ITEM_BLUETOOTH_MIDI)
		binding.configureBleMidiRow.setOnClickListener(null)

		// The default of 1 matches the 1-based numbering used in setupMidiChannelRow.
		val midiChannel = SharedPreferencesUtils.getInt(context, "midi_channel", 1)
		binding.midiChannelSubTextView.text = midiChannel.toString()

		binding.masterSwitchView.isChecked = isMidiEnabled

		// onMidiEnabled runs first so that setupMidiClockRow reads the new isMidiEnabled; turning
		// MIDI off therefore reports clock "none".
		binding.masterSwitchView.setOnCheckedChangeListener { _, isChecked ->
			onMidiEnabled(isChecked)
			setupMidiChannelRow()
			setupMidiClockRow()
		}

		// Tapping the top view toggles the master switch, which runs the listener above.
		binding.sbSettingsTopView.setOnClickListener {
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

		// Applies the enabled or disabled look before the lists are set up.
		handleBottomRowsOpacityAndClickability()

		binding.swipeRefreshLayout.setSbColorSchemeColors()
		binding.swipeRefreshLayout.setOnRefreshListener {
			retrieveMidiDevices()
		}

		binding.swipeRefreshLayout.isEnabled = isMidiEnabled

		val inputRecyclerView =
			view.findViewById<RecyclerView>(com.fendebex.pulse.R.id.inputMidiDevicesRecyclerView)
		val outputRecyclerView =
			view.findViewById<RecyclerView>(com.fendebex.pulse.R.id.outputMidiDevicesRecyclerView)

		inputRecyclerView?.setHasFixedSize(true)
		outputRecyclerView?.setHasFixedSize(true)
		val inputRecyclerViewLayoutManager = LinearLayoutManager(activity)
		val ouputRecyclerViewLayoutManager = LinearLayoutManager(activity)

		inputRecyclerView?.layoutManager = inputRecyclerViewLayoutManager
		outputRecyclerView?.layoutManager = ouputRecyclerViewLayoutManager

		inputRecyclerView?.addItemDecoration(DividerDecoration(context, false))
		outputRecyclerView?.addItemDecoration(DividerDecoration(context, false))
		// Each adapter starts with the current enabled flag and receives devices only while MIDI
		// is on.
		midiInputSettingsAdapter =
			MidiSettingsIoDevicesAdapter(this, SBMidiPortIoTypeEnum.INPUT, isMidiEnabled)
		midiOutputSettingsAdapter =
			MidiSettingsIoDevicesAdapter(this, SBMidiPortIoTypeEnum.OUTPUT, isMidiEnabled)

		if (isMidiEnabled) {
			midiInputSettingsAdapter?.setMidiDevices(midiDevices)
			midiOutputSettingsAdapter?.setMidiDevices(midiDevices)
		}

		inputRecyclerView.isNestedScrollingEnabled = false
		outputRecyclerView.isNestedScrollingEnabled = false

		inputRecyclerView.setHasFixedSize(false)
		outputRecyclerView.setHasFixedSize(false)

		inputRecyclerView?.adapter = midiInputSettingsAdapter
		outputRecyclerView?.adapter = midiOutputSettingsAdapter

		// The system back action and the header back button both pop the navigation back stack.
		setOnBackPressedCallBack()
		binding.headerView.findViewById<View>(com.fendebex.pulse.R.id.backButton)?.setOnClickListener {
			findNavController().popBackStack()
		}
	}

	/**
	 * This interface must be implemented by activities that contain this fragment to allow for an
	 * interaction in this fragment to be communicated to the activity and potentially others in the
	 * container.
	 */
	interface MidiInteractionListener {
		fun onMidiEnabled(enabled: Boolean)

		fun onMidiClockInputSyncEnabled(enabled: Boolean)

		fun onMidiClockOutputSyncEnabled(enabled: Boolean)

		fun onMidiChannelSelected(channel: Int)

		fun onMidiBleEnabled(enabled: Boolean)

		fun onConnectToMidiDevice(
			connect: Boolean,
			sbMidiObject: SBMidiObject?,
			portIoType: SBMidiPortIoTypeEnum
		)

		fun onAbletonLinkEnabled(enabled: Boolean)

		/**
		 * Triggered by pull-to-refresh and by turning MIDI on.
		 */
		fun onRetrieveMidiDevices()
	}

	companion object {
		/**
		 * @return A new MidiSettingsFragment
		 */
		fun newInstance(): MidiSettingsFragment {
			return MidiSettingsFragment()
		}
	}
}
