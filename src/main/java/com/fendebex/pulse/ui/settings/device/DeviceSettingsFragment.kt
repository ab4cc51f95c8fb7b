/*
 * Shows and edits the settings of one Pulse device. newInstance puts the device into the
 * fragment's arguments, and onCreate reads it back. onCreateView builds the list adapter and
 * starts a firmware query whose result goes into the adapter. onActivityCreated then observes the
 * MIDI state from the host MainActivity's view model. Taps on adapter rows call back into this
 * fragment, and most of those calls forward the device to the host through
 * OnFragmentInteractionListener, while a few start onboarding or help screens directly. While
 * resumed, the fragment listens for sticky DevicesEvent posts and either refreshes its device copy
 * or leaves the screen when the device is gone.
 */
package com.fendebex.pulse.ui.settings.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.arch.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseObject
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.pojos.RevisionString
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.ui.base.BaseActivity
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.viewmodel.SBAppStateViewModel
import com.fendebex.pulse.ui.fota.FirmwareGetter
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.ui.zendesk.MyViewArticleActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.sbpulse.PulseDevice
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent
import com.zendesk.sdk.model.helpcenter.SimpleArticle

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DeviceSettingsFragment : Fragment(), DeviceSettingsAdapter.DeviceSettingsListener {
    internal var recyclerView: RecyclerView? = null

    internal var mListener: OnFragmentInteractionListener? = null
    internal var device: PulseDevice? = null
    internal var adapter: DeviceSettingsAdapter? = null
    /**
     * Stays -1 until the firmware query reports a comparison result. onSoftwareUpdate only treats
     * the value 4 specially, so -1 (query pending or failed) leads to the firmware check flow.
     */
    internal var firmwareState = -1
    /**
     * Starts as UNKNOWN and is replaced by the view model observer. onMidiMapping compares it with
     * ENABLED by enum order, so values declared after ENABLED also pass.
     */
    private var midiState: SBMidiStateEnum = SBMidiStateEnum.UNKNOWN

    val deviceAddress: String?
        get() = device?.address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the device stored by newInstance. Without arguments the device is null, and the
        // force unwrap in onCreateView then throws.
        device = if (arguments != null) arguments!!.getParcelable<Parcelable>(PULSE_DEVICE) as PulseDevice? else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_app_settings, container, false)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView?.setHasFixedSize(false)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // The title comes from the device name here and is replaced in onEvent when the device's
        // data changes.
        val supportActionBar = (activity as BaseActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setTitle(this.device?.name)
        }


        // The DEVICE_TITLES string array supplies the row titles that the adapter lays out.
        val deviceListOfSettings = resources.getStringArray(R.array.DEVICE_TITLES)
        adapter = DeviceSettingsAdapter(this, this.device!!, deviceListOfSettings)
        recyclerView?.layoutManager = layoutManager

        val getter = FirmwareGetter()
        // The callback stores the comparison and pushes it to the adapter, which already exists at
        // this point. An internet error does nothing, so firmwareState keeps its previous value.
        getter.setQueryListener(object : FirmwareGetter.FirmwareQueryListener {
            override fun onFirmwareQueried(parseObject: ParseObject?, firmwareComparison: Int) {
                firmwareState = firmwareComparison
                if (adapter != null) {
                    adapter!!.setFirmwareState(firmwareState)
                }
            }

            override fun onInternetError() {

            }
        })
        getter.query(this.device)
        recyclerView?.adapter = adapter
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only MainActivity supplies the app state view model. Under any other host the failure is
        // logged, midiState stays UNKNOWN, and onMidiMapping never forwards.
        if (activity is MainActivity) {
            val activity = activity as MainActivity
            val model = activity.obtainSBAppStateViewModel()
            subscribeToModel(model)
        } else {
            SbLog.logToCloudException(TAG, "getActivity() returned something that cannot be cast to the MainActivity")
        }
    }

    private fun subscribeToModel(viewModel: SBAppStateViewModel) {
        // The observer is bound to this fragment's lifecycle. It stores the new MIDI state, copies
        // it into the adapter and redraws every row, because some rows depend on that state.
        viewModel.observableMidiState.observe(this, Observer<SBMidiStateEnum> { sbmse ->
            activity?.runOnUiThread {
                this@DeviceSettingsFragment.midiState = sbmse!!
                adapter?.midiState = this@DeviceSettingsFragment.midiState
                adapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The subscriber is registered in onResume and removed in onPause, so it only gets events
        // while visible. Because onEvent is sticky, the last posted DevicesEvent arrives right
        // after registering.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun onAttach(mContext: Context?) {
        super.onAttach(mContext)
        try {
            // If the host does not implement the listener, Utils.throwClassCastException is called
            // with this message. A null activity casts to null.
            mListener = activity as OnFragmentInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Each navigation handler passes a fixed integer code with the device, and the host decides
     * what that code opens. Nothing happens while mListener is null, that is, before attach or
     * after detach.
     */
    override fun onDeviceNameNavigation() {
        if (mListener != null) {
            mListener?.onDeviceInteraction(29, this.device)
        }
    }

    override fun onColorNavigation() {
        if (mListener != null) {
            mListener?.onDeviceInteraction(27, this.device)
        }
    }

    override fun onMidiMapping() {
        if (midiState >= SBMidiStateEnum.ENABLED && mListener != null) {
            mListener?.onDeviceInteraction(54, this.device)
        }
    }

    override fun onHapticNavigation() {
        if (mListener != null) {
            mListener?.onDeviceInteraction(28, this.device)
        }
    }

    override fun onDisconnect() {
        if (mListener != null) {
            // Disconnect sends only the device address, not the whole device.
            mListener?.onDeviceDisconnect(this.device!!.address)
        }
    }

    override fun onSetupTutorial() {
        // The from_settings extra tells the onboarding screen it was opened from settings.
        val intent = Intent(activity, OnboardingActivity::class.java)
        intent.action = "com.fendebex.pulse.ACTION_SETUP_PLAY_PAUSE"
        intent.putExtra("from_settings", true)
        startActivity(intent)
    }

    override fun onSoftwareUpdate() {
        // State 4: firmware is up to date, show the help article instead of the update flow
        if (firmwareState == 4) {

            val article = SimpleArticle(217108838L, "")
            MyViewArticleActivity.startActivity(activity, article)

        } else {
            val intent = Intent(activity, OnboardingActivity::class.java)
            intent.action = "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_CHECK"
            intent.putExtra("from_settings", true)
            // Only the firmware check flow gets the device itself as an extra.
            intent.putExtra("com.fendebex.pulse.DEVICES", this.device)
            startActivity(intent)
        }
    }

    override fun onDiscreetMode(discreetMode: Boolean?) {
        // Devices with firmware below revision 1.0.16 get the discreet flag directly. Newer
        // devices get a modality value built from the flag and the vibration setting.
        if (this.device?.firmwareString!! < RevisionString("1.0.16")) {
            if (mListener != null) {
                mListener?.onDiscreetModeSet(this.device!!.address, discreetMode!!)
            }
        } else {
            // Newer firmware: map discreet mode and vibration to a modality value
            when {
                // The four cases cover every combination. Discreet and vibrating gives 1, discreet
                // and not vibrating gives 3, not discreet and vibrating gives 0, not discreet and
                // not vibrating gives 2.
                discreetMode!! && this.device!!.isVibrating -> {
                    if (mListener != null) {
                        mListener?.onModalitySet(this.device!!.address, 1)
                    }
                }
                discreetMode && !this.device!!.isVibrating -> {
                    if (mListener != null) {
                        mListener?.onModalitySet(this.device!!.address, 3)
                    }
                }
                !discreetMode && this.device!!.isVibrating -> {
                    if (mListener != null) {
                        mListener?.onModalitySet(this.device!!.address, 0)
                    }
                }
                !discreetMode && !this.device!!.isVibrating -> {
                    if (mListener != null) {
                        mListener?.onModalitySet(this.device!!.address, 2)
                    }
                }
            }

        }
        // The device copy is updated and saved locally in both branches, even when no listener was
        // attached to send the change.
        this.device!!.discreetMode = discreetMode!!
        ParseUtilities.saveDeviceLocally(this.device!!)
    }

    override fun onInteractionLock(tapLocked: Boolean, wheelLocked: Boolean) {
        if (mListener != null) {
            mListener?.onInteractionLock(this.device!!.address, tapLocked, wheelLocked)
        }
    }

    override fun onDebugMenu() {
        // Opens a password input dialog. A matching input forwards code 45. Any other input hides
        // this dialog and opens the retry dialog, whose Retry button calls this method again, so
        // the two dialogs alternate until the input matches or the user dismisses them.
        val context = context!!
        MaterialDialog.Builder(context)
                .title(R.string.DEVICE_SETTINGS_ENTER_DEBUG_MENU_ALERT_TITLE)
                .content(R.string.DEVICE_SETTINGS_ENTER_DEBUG_MENU_ALERT_MESSAGE)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input("", "", object : MaterialDialog.InputCallback {
                    override fun onInput(dialog: MaterialDialog, input: CharSequence) {
                        if (input.toString() == "syncope") {
                            if (mListener != null) {
                                mListener?.onDeviceInteraction(45, device)
                            }
                        } else {
                            dialog.hide()
                            onFalsePassword()
                        }
                    }
                }).show()
    }

    /**
     * Runs only after a wrong debug password. Retry closes this dialog before opening the input
     * dialog again.
     */
    override fun onFalsePassword() {
        val context = context!!
        MaterialDialog.Builder(context)
                .title(R.string.GENERAL_ALERT_TITLE_TRY_AGAIN)
                .content(R.string.DEVICE_SETTINGS_ENTER_DEBUG_MENU_ALERT_TRY_AGAIN_MESSAGE)
                .positiveText("Retry")
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    this@DeviceSettingsFragment.onDebugMenu()
                }
                .show()
    }

    override fun onDebugFirmware() {
        SbLog.log("on debug firmware")
    }

    /**
     * The change applies only when the device supports it. The host is told first, then the device
     * flag is set and saved locally. An unsupported or null device ignores the call.
     */
    override fun onRetainPulseMetronomeSettings(retain: Boolean) {
        if (device != null) {
            if (device!!.supportsRetainMetronomeSettings()) {
                mListener?.onRetainPulseMetronomeSettings(retain)
                device!!.setRetainPulseMetronomeSettings(retain)
                ParseUtilities.saveDeviceLocally(device!!)
            }
        }
    }

    /**
     * The event holds devices keyed by address. If this address is missing, the host MainActivity
     * goes back. If the entry differs from the current copy, as judged by PulseDevice equality, a
     * new PulseDevice is built from it, and the title and adapter are refreshed. Both branches run
     * on the UI thread.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: DevicesEvent) {
        if (event.devices[this.device!!.address] == null) {
            activity!!.runOnUiThread {
                if (mListener != null && mListener is MainActivity) {
                    (mListener as MainActivity).onBackPressed()
                }
            }
        } else if (event.devices[this.device!!.address] != this.device) {
            activity!!.runOnUiThread {
                this@DeviceSettingsFragment.device = PulseDevice(event.devices[this@DeviceSettingsFragment.device!!.address])
                (activity as AppCompatActivity).supportActionBar!!.title = this@DeviceSettingsFragment.device!!.name
                if (adapter != null) {
                    adapter!!.updateDevice(this@DeviceSettingsFragment.device!!)
                }
            }
        }
    }

    companion object {

        /**
         * The tag is used when logging the cloud exception in onActivityCreated.
         */
        val TAG: String = DeviceSettingsFragment::class.java.simpleName

        /**
         * The argument key shared by newInstance, which writes the device, and onCreate, which
         * reads it.
         */
        private val PULSE_DEVICE = "pulse_device"

        @JvmStatic
        fun newInstance(device: PulseDevice): DeviceSettingsFragment {
            val fragment = DeviceSettingsFragment()
            val args = Bundle()
            args.putParcelable(PULSE_DEVICE, device)
            fragment.arguments = args
            return fragment
        }
    }
}
