/*
 * Keeps one shared manager that links the app to Android MIDI devices, including Bluetooth LE
 * ones, and publishes a global MIDI state and a device list through two live-data singletons.
 * Callers get it through getInstance, turn it on with setMidiEnabled(true), which builds the two
 * port selectors and fills the list, then call connectToMidiDevice. Results come back through the
 * selector and connector callbacks, which update the connected flags, the stored connected objects
 * and the published state. Outgoing start, stop, clock and CC messages go through the message
 * builder, which calls back into send, while receivedMidiStart, receivedMidiStop and
 * setMetronomePhaseFromSpp callbacks are forwarded to the MidiMessagesListener. close tears
 * everything down and clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.fendebex.pulse.utilities.midi

import android.bluetooth.le.ScanResult
import android.content.Context
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiManager
import com.fendebex.bluetooth.midi.SBMidiBleManager
import com.fendebex.commons.util.DeviceUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.data.model.pojos.MidiDeviceConnectionStatus
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum
import com.fendebex.pulse.data.model.singleton.SBMidiObjectsLiveData
import com.fendebex.pulse.data.model.singleton.SBMidiStateLiveData
import com.fendebex.pulse.ui.settings.app.midi.MidiExternalSyncUiEventHub
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum
import com.fendebex.pulse.utilities.midi.common.MidiInputPortSelector
import com.fendebex.pulse.utilities.midi.common.MidiOutputPortConnectionSelector
import com.fendebex.pulse.utilities.midi.common.MidiPortConnector
import com.fendebex.pulse.utilities.midi.common.MidiPortSelector
import com.fendebex.pulse.utilities.midi.common.MidiTools
import java.io.Closeable

/**
 * The private constructor forces creation through getInstance, and the class implements the
 * listener interfaces of the selectors, connector, message builder, framer and BLE scanner so all
 * their callbacks land here.
 */
class SBMidiServiceManager private constructor(
        mContext: Context?,
        mListener: MidiMessagesListener?
) : Closeable, MidiPortSelector.Listener, MidiPortConnector.OnPortsConnectedListener, SBMidiMessageBuilder.Listener, SBMidiFramer.Listener, SBMidiBleManager.ScanListener {

    private val TAG = this.javaClass.simpleName

    /**
     * State is compared with >= and > against ENABLED, which for a Kotlin enum uses declaration
     * order, so the order of SBMidiStateEnum decides which states count as enabled.
     */
    private var sbMidiStateLiveData: SBMidiStateLiveData? = null
    private var sbMidiObjectsLiveData: SBMidiObjectsLiveData? = null
    /**
     * Receives forwarded start, stop, phase and vibration events and supplies the numerator; close
     * sets it to null, which turns every forward into a no-op.
     */
    private var mSBService: MidiMessagesListener? = null
    private var sbMidiObjectsBroadcaster: SBMidiObjectsBroadcaster? = null
    private var mMidiManager: MidiManager? = null
    /**
     * Serves the OUTPUT port type: send writes through its midiSender, and OUTPUT connects and
     * disconnects go through this selector.
     */
    private var midiInputPortSelector: MidiInputPortSelector? = null
    /**
     * Serves the INPUT port type: it is built around the app's own device, and connectTo is called
     * with the external device chosen for INPUT.
     */
    private var midiOutputPortConnectionSelector: MidiOutputPortConnectionSelector? = null
    private var mMidiFramer: SBMidiFramer? = null
    private var mMidiMessageBuilder: SBMidiMessageBuilder? = null
    /**
     * Public, and also returned by getIsMidiOutputConnected.
     */
    var isMidiOutputConnected: Boolean = false
    /**
     * Null means it was never set, and showExternalSyncUiIfNeeded then emits nothing; close sets
     * it to false rather than back to null.
     */
    private var isMidiClockInputSyncEnabled: Boolean? = null //if user wants to enable the midi clock sync feature
    /**
     * Also holds the last value emitted to the UI hub, so that only changes are emitted.
     */
    private var isMidiClockInputSyncConnected: Boolean = false //if sync feature is on and an external source is connected
    private var isMidiInputConnected: Boolean = false //if user has an external source connected to midi input port
    /**
     * Both connected objects are matched with == against freshly built SBMidiObjects, so lookups
     * depend on SBMidiObject equality and not on identity.
     */
    private var inputSbMidiObjectConnected: SBMidiObject? = null
    private var outputSbMidiObjectConnected: SBMidiObject? = null
    /**
     * Each entry is a single-entry map from requested port type to the BLE object; it is added
     * before openBluetoothDevice and removed once the opened callback matches it.
     */
    private var bleMidiMidiDevicesToOpenAndConnect: ArrayList<Map<SBMidiPortIoTypeEnum, SBMidiObject>> = ArrayList()
    /**
     * Created lazily by setMidiBleEnabled; close only drops the reference.
     */
    private var sbMidiBleManager: SBMidiBleManager? = null

    /* midiChannelSelected: non-zero positive integer value telling which MIDI chanel is to be used, 16 channels total. */
    private var midiChannelSelected: Int = 0;

    companion object {
        private var instance: SBMidiServiceManager? = null

        /**
         * Only the first call's context and listener are used; later arguments are ignored until
         * close resets instance.
         */
        fun getInstance(mContext: Context?, mListener: MidiMessagesListener?): SBMidiServiceManager {

            if (instance == null) {
                instance = SBMidiServiceManager(mContext, mListener)
            }
            return instance as SBMidiServiceManager
        }

        /**
         * Never creates a manager, so it returns null before the first getInstance or after close.
         */
        fun getInstanceForVirtualMidiService(): SBMidiServiceManager? {
            return instance
        }
    }

    init {
        mSBService = mListener
        // Channel 1 is the default until setMidiChannelSelected changes it.
        this.midiChannelSelected = 1
        this.sbMidiStateLiveData = SBMidiStateLiveData.get()
        // On unsupported devices no manager, framer or builder is created, so later sends and
        // device lookups become null-safe no-ops.
        if (DeviceUtils.deviceSupportsMidi(mContext?.applicationContext)) {
            this.sbMidiStateLiveData?.value = SBMidiStateEnum.DISABLED
            this.sbMidiObjectsLiveData = SBMidiObjectsLiveData.get()
            if (mMidiManager == null) {
                if (mContext != null) {
                    mMidiManager = mContext.applicationContext.getSystemService(Context.MIDI_SERVICE) as MidiManager?
                }
            }
            // The framer and builder are still built when the manager is missing; device-facing
            // calls then skip through their null checks.
            if (mMidiManager == null) {
                SbLog.logToCloudException(TAG, "couldn't open the MidiManager")
            }
            mMidiFramer = SBMidiFramer(this@SBMidiServiceManager)
            mMidiMessageBuilder = SBMidiMessageBuilder(this@SBMidiServiceManager)

        } else {
            this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.NOT_SUPPORTED)
        }
    }

    override fun close() {
        // Must run before the selectors are nulled below, because it closes them; passing true
        // empties the published device list instead of marking each entry disconnected.
        disconnectAllMidiDevices(true)
        mMidiManager?.unregisterDeviceCallback(midiInputPortSelector)
        mMidiManager?.unregisterDeviceCallback(midiOutputPortConnectionSelector)
        this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.DISABLED)
        this.sbMidiStateLiveData = null
        this.isMidiClockInputSyncEnabled = false
        this.midiOutputPortConnectionSelector = null
        this.midiInputPortSelector = null
        this.sbMidiObjectsLiveData = null
        this.mMidiMessageBuilder = null
        this.sbMidiStateLiveData = null
        this.sbMidiBleManager = null
        mMidiManager = null
        mMidiFramer = null
        mSBService = null
        // The live-data singletons themselves survive; this instance only drops its references,
        // and the next getInstance constructs a new manager with new arguments.
        instance = null
    }

    fun setMidiEnabled(enabled: Boolean) {
        if (enabled) {
            this.midiInputPortSelector = MidiInputPortSelector(this.mMidiManager, this)
            // The connection selector receives the app's own device, looked up by
            // MidiTools.findDevice, with port index 0 and this manager as both listeners.
            this.midiOutputPortConnectionSelector = MidiOutputPortConnectionSelector(this.mMidiManager,
                    MidiTools.findDevice(mMidiManager, "Fendebex", "The Metronome"),
                    0,
                    this,
                    this)
            // Reacquired here because close sets the reference to null.
            if (this.sbMidiObjectsLiveData == null) {
                this.sbMidiObjectsLiveData = SBMidiObjectsLiveData.get()
            }
            this.sbMidiObjectsBroadcaster = SBMidiObjectsBroadcaster(this.sbMidiObjectsLiveData)
            // The device list is filled before ENABLED is posted.
            retrieveMidiDevices()
            // Framer and builder are rebuilt here because close nulls them.
            if (mMidiFramer == null) {
                mMidiFramer = SBMidiFramer(this@SBMidiServiceManager)
            }
            if (mMidiMessageBuilder == null) {
                mMidiMessageBuilder = SBMidiMessageBuilder(this@SBMidiServiceManager)
            }
            this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.ENABLED)
        } else {
            this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.DISABLED)
            // close also posts DISABLED and clears the singleton, so disabling ends this instance.
            this.close()
        }
    }

    fun setMidiClockInputSyncEnabled(enabled: Boolean) {
        this.isMidiClockInputSyncEnabled = enabled
        // Re-evaluated at once, so toggling sync while an input is connected shows or hides the
        // sync UI immediately.
        showExternalSyncUiIfNeeded()
    }

    fun setMidiChannelSelected(channel: Int) {
        // Only stored here; it reaches message building through getMidiChannelSelected.
        if (this.midiChannelSelected != channel) {
            this.midiChannelSelected = channel
        }
    }

    /**
     * Every change of the input flag made through here may update the external-sync UI.
     */
    private fun setMidiInputConnected(connected: Boolean) {
        this.isMidiInputConnected = connected
        showExternalSyncUiIfNeeded()
    }

    fun retrieveMidiDevices() {
        val midiObjectsList = ArrayList<SBMidiObject>()

        // A null manager yields an empty list, which still replaces the published one.
        val devices = mMidiManager?.devices
        if (devices != null) {
            for (deviceInfo in devices) {
                if (deviceInfo != null) {
                    val midiObject = SBMidiObject(deviceInfo)
                    if (midiObject.name != "The Metronome by Fendebex") { // we do not ever list our own midi objects
                        //is connected
                        if (midiObject == inputSbMidiObjectConnected) {
                            // Marks INPUT or OUTPUT as connected when this fresh object equals the
                            // stored connected one, so a refresh keeps the connection state
                            // visible.
                            midiObject.setConnectionStatusForPortIoType(SBMidiPortIoTypeEnum.INPUT, MidiDeviceConnectionStatus.CONNECTED)
                        }
                        if (midiObject == outputSbMidiObjectConnected) {
                            midiObject.setConnectionStatusForPortIoType(SBMidiPortIoTypeEnum.OUTPUT, MidiDeviceConnectionStatus.CONNECTED)
                        }
                        midiObjectsList.add(midiObject)
                    }
                }
            }
        }
        // Replaces the whole published list rather than merging into it.
        this.sbMidiObjectsLiveData?.set(midiObjectsList)
    }

    private fun showExternalSyncUiIfNeeded() {
        when (isMidiClockInputSyncEnabled) {
            null -> return
            else -> {
                // Example: input connected and sync enabled give true; if the stored value was
                // false, true is emitted and stored, and a repeat call with the same values emits
                // nothing, while disabling sync later emits false.
                val showExternalSyncUi = isMidiInputConnected && isMidiClockInputSyncEnabled!!
                if (isMidiClockInputSyncConnected != showExternalSyncUi) {
                    MidiExternalSyncUiEventHub.emitShowExtSyncUiLocker(showExternalSyncUi)
                    isMidiClockInputSyncConnected = showExternalSyncUi
                }
            }
        }
        return
    }

    fun connectToMidiDevice(connect: Boolean, sbMidiObjectToConnect: SBMidiObject?, portIoType: SBMidiPortIoTypeEnum) {

        // A null object, a missing manager or the app's own device name ends the call, so the app
        // is never connected to itself.
        if (sbMidiObjectToConnect == null || this.mMidiManager == null ||
                sbMidiObjectToConnect.name == "The Metronome by Fendebex") {
            return
        }

        if (connect) {
            var deviceFound = false
            val deviceInfos = mMidiManager?.devices
            if (deviceInfos != null) {
                for (deviceInfo in deviceInfos) {
                    // Each candidate is built with the target's status and the requested port type
                    // so == can compare it with the target; the loop does not stop at a match, so
                    // every matching device is handled.
                    val midiObject = SBMidiObject(deviceInfo, sbMidiObjectToConnect.getConnectionStatusForPortIoType(portIoType), portIoType)
                    if (midiObject == sbMidiObjectToConnect) {
                        deviceFound = true
                        sbMidiObjectsBroadcaster?.updateStatus(midiObject, MidiDeviceConnectionStatus.CONNECTING, portIoType)

                        // INPUT_AND_OUTPUT matches neither branch, so only the CONNECTING status
                        // is posted for it.
                        if (portIoType == SBMidiPortIoTypeEnum.INPUT) {
                            disconnectPreviousDeviceIfNeededAndConnectToInputDevice(deviceInfo)
                        } else if (portIoType == SBMidiPortIoTypeEnum.OUTPUT) {
                            disconnectPreviousDeviceIfNeededAndConnectToOutputDevice(deviceInfo)
                        }
                    }
                }
            }
            // Bluetooth is tried only when no listed device matched and the object carries a
            // bluetoothDevice; otherwise the call ends with no status change.
            if (!deviceFound && sbMidiObjectToConnect.bluetoothDevice != null) {
                openBluetoothDeviceAsMidiDeviceAndConnect(portIoType, sbMidiObjectToConnect)
            }
        } else {
            // Disconnecting needs no device search; it only resets this manager's state and the
            // object's status.
            disconnectMidiDevice(sbMidiObjectToConnect, portIoType)
        }
    }

    private fun disconnectMidiDevice(sbMidiObject: SBMidiObject, portType: SBMidiPortIoTypeEnum) {
        // OUTPUT closes midiInputPortSelector and INPUT closes the connection selector, matching
        // the connect paths.
        if (portType == SBMidiPortIoTypeEnum.OUTPUT) {
            this.midiInputPortSelector?.close()
            isMidiOutputConnected = false
            this.outputSbMidiObjectConnected = null
        } else if (portType == SBMidiPortIoTypeEnum.INPUT) {
            this.midiOutputPortConnectionSelector?.close()
            setMidiInputConnected(false)
            this.inputSbMidiObjectConnected = null
        }
        // The state drops back to ENABLED only when both sides are free and the current state is
        // at or above ENABLED, so states ordered below ENABLED are left as they are.
        if (!isMidiInputConnected && !isMidiOutputConnected) { //in case no active ports, but there's still valid Bt LE Midi devices
            if (sbMidiStateLiveData?.value!! >= SBMidiStateEnum.ENABLED) {
                sbMidiStateLiveData?.postValue(SBMidiStateEnum.ENABLED)
            }
        }
        // DISCONNECTED is posted for the given object even when it was not the stored connected
        // one.
        sbMidiObjectsBroadcaster?.updateStatus(sbMidiObject, MidiDeviceConnectionStatus.DISCONNECTED, portType)
    }

    private fun disconnectAllMidiDevices(clearSBMidiObjectsLiveData: Boolean) {
        // Goes through the setter so a shown sync UI is hidden.
        setMidiInputConnected(false)
        isMidiOutputConnected = false
        this.outputSbMidiObjectConnected = null
        this.inputSbMidiObjectConnected = null
        this.midiInputPortSelector?.close()
        this.midiOutputPortConnectionSelector?.close()
        // With false, the list stays and every entry is marked disconnected on both port types;
        // with true, the list is emptied.
        if (!clearSBMidiObjectsLiveData) {
            if (sbMidiObjectsLiveData != null) {
                val list = sbMidiObjectsLiveData!!.value
                if (list != null) {
                    for (midiObject in list) {
                        sbMidiObjectsBroadcaster?.updateStatus(midiObject, MidiDeviceConnectionStatus.DISCONNECTED, SBMidiPortIoTypeEnum.INPUT_AND_OUTPUT)
                    }
                }
            }
        } else {
            this.sbMidiObjectsLiveData?.set(ArrayList<SBMidiObject>())
        }
    }

    private fun disconnectPreviousDeviceIfNeededAndConnectToInputDevice(deviceInfo: MidiDeviceInfo) {
        // The old device is released before connectTo, so one INPUT device is attached at a time.
        if (this.isMidiInputConnected && this.inputSbMidiObjectConnected != null) {
            disconnectMidiDevice(this.inputSbMidiObjectConnected!!, SBMidiPortIoTypeEnum.INPUT)
            this.midiOutputPortConnectionSelector?.close()
            this.inputSbMidiObjectConnected = null
        }
        // connectTo runs whether or not anything was connected; its result arrives later through
        // onPortsConnected, onDeviceConnected or onConnectionFailed.
        this.midiOutputPortConnectionSelector?.connectTo(deviceInfo)

    }

    private fun disconnectPreviousDeviceIfNeededAndConnectToOutputDevice(deviceInfo: MidiDeviceInfo) {
        // The old device is released before connectTo, so one OUTPUT device is attached at a time.
        if (this.isMidiOutputConnected && outputSbMidiObjectConnected != null) {
            disconnectMidiDevice(this.outputSbMidiObjectConnected!!, SBMidiPortIoTypeEnum.OUTPUT)
            this.midiInputPortSelector?.close()
            this.outputSbMidiObjectConnected = null
        }
        this.midiInputPortSelector?.connectTo(deviceInfo)
    }

    private fun openBluetoothDeviceAsMidiDeviceAndConnect(portIoType: SBMidiPortIoTypeEnum, sbMidiObject: SBMidiObject) {
        // CONNECTING is posted first because opening completes later, in bleDeviceOpenedListener.
        sbMidiObjectsBroadcaster?.updateStatus(sbMidiObject, MidiDeviceConnectionStatus.CONNECTING, portIoType)
        // This pending entry is how the opened callback learns which port type was requested.
        bleMidiMidiDevicesToOpenAndConnect.add(mapOf(portIoType to sbMidiObject))
        mMidiManager?.openBluetoothDevice(sbMidiObject.bluetoothDevice, bleDeviceOpenedListener, null)
    }

    fun getIsMidiOutputConnected(): Boolean {
        return isMidiOutputConnected
    }

    fun sendMidiStart() {
        mMidiMessageBuilder?.sendMidiStart()
    }

    fun sendMidiStop() {
        mMidiMessageBuilder?.sendMidiStop()
    }

    /*
    * Asks the message builder to send a MIDI Clock Message with the given timestamp
    * */
    fun sendMidiClockMessageWithTimestamp(timestamp: Double) {
        // Nothing is sent while the builder is null, that is on unsupported devices or after
        // close.
        mMidiMessageBuilder?.sendMidiClockMessageWithTimestamp(timestamp)
    }

    /*
    * Asks the message builder to send MIDI CC messages for the dial wheel direction
    * */
    fun sendMidiCCWheelWithDirection(direction: Int, device: SbDevice) {
        mMidiMessageBuilder?.sendMidiCCWheelWithDirection(direction, device)
    }

    /**
     * Called by MessageBuilder to send MIDI messages through the sender of midiInputPortSelector
     */
    override fun send(msg: ByteArray?, offset: Int, count: Int, timestamp: Long) {
        // A timestamp of 0 sends at once, a positive one schedules the message for that time, and
        // a negative one drops it; nothing is sent when the selector or its sender is missing.
        if (timestamp == 0L) {
            this.midiInputPortSelector?.midiSender?.send(msg, offset, count)
        } else if (timestamp > 0) {
            this.midiInputPortSelector?.midiSender?.send(msg, offset, count, timestamp)
        }
    }

    override fun triggerSBPVibrationForMidiNote(note: Int) {
        // No-op when no listener is attached.
        mSBService?.let {
            it.sendVibrationToPulseForMidiNote(note)
        }
    }

    /**
     * Implemented by the owner passed to getInstance: it receives transport, phase and vibration
     * events and supplies the beat numerator used when building messages.
     */
    interface MidiMessagesListener {
        fun receivedMidiStart()

        fun receivedMidiStop()

        fun sendVibrationToPulseForMidiNote(accent: Int)

        fun setMetronomePhaseFromSPP(phase: Float)

        public fun getNumerator(): Int
    }

    override fun receivedMidiStart() {
        // Forwarded only while a listener is attached; the same holds for stop and phase below.
        mSBService?.let {
            it.receivedMidiStart()
        }
    }

    override fun receivedMidiStop() {
        mSBService?.let {
            it.receivedMidiStop()
        }
    }

    override fun setMetronomePhaseFromSpp(phase: Float) {
        mSBService?.let {
            it.setMetronomePhaseFromSPP(phase)
        }
    }

    /**
     * Lets message building read the channel last set through setMidiChannelSelected.
     */
    override fun getMidiChannelSelected(): Int {
        return midiChannelSelected
    }

    // Falls back to 4 when no listener is attached
    override fun getNumerator(): Int {
        return mSBService?.getNumerator() ?: 4
    }

    /**
     * This one is related to the Listener of midiInputPortSelector, when new devices appear.
     */
    override fun onDeviceAdded(midiDeviceInfo: MidiDeviceInfo, portIoType: SBMidiPortIoTypeEnum) {
        // The app's own device is filtered out so it never appears in the list.
        val midiObject = SBMidiObject(midiDeviceInfo)
        if (midiObject.name != "The Metronome by Fendebex") { //we do not ever list our own midi objects
            this.sbMidiObjectsBroadcaster?.add(midiObject)
        }
    }

    override fun onDeviceRemoved(midiDeviceInfo: MidiDeviceInfo, portIoType: SBMidiPortIoTypeEnum) {
        val midiObject = SBMidiObject(midiDeviceInfo)
        // The app's own device is only logged, since it was never added to the list.
        if (midiObject.name == "The Metronome by Fendebex") { //Fendebex should never go poof, just if the port is somehow closed
            SbLog.log(this.TAG, "Fendebex MIDI Device went poof!")
        } else {
            this.sbMidiObjectsBroadcaster?.remove(midiObject)
        }
        //in case current midiDevices disappear, we need to reset the value since it's null by default
        if (midiObject == this.inputSbMidiObjectConnected) {
            setMidiInputConnected(false)
            this.inputSbMidiObjectConnected = null
        }
        if (midiObject == this.outputSbMidiObjectConnected) {
            isMidiOutputConnected = false
            this.outputSbMidiObjectConnected = null
        }

        // Unlike disconnectMidiDevice, this posts ENABLED whenever both sides are free, whatever
        // the current state.
        if (!isMidiInputConnected && !isMidiOutputConnected) { //in case no active ports, but there's still valid Bt LE Midi devices
            this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.ENABLED)
        }
    }

    /**
     * Called when the state of the application Midi connection support changes
     */
    override fun onAppMidiConnectionStatusChanged(sbMidiStateEnum: SBMidiStateEnum) {
        when (sbMidiStateEnum) {
            SBMidiStateEnum.UNKNOWN -> { // Unknown state: disconnect all connections
                // UNKNOWN lowers any state ordered above ENABLED back to ENABLED, then marks every
                // listed device disconnected while keeping the list.
                if ((this.sbMidiStateLiveData?.value ?: SBMidiStateEnum.UNKNOWN) > SBMidiStateEnum.ENABLED) {
                    this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.ENABLED)
                }
                disconnectAllMidiDevices(false)
            }
            else -> {
                // A null value counts as UNKNOWN here; CONNECTED_WITH_EXTERNAL_SYNC sets the input
                // flag, CONNECTED sets output and clears input, and any other state is only
                // published.
                if ((this.sbMidiStateLiveData?.value ?: SBMidiStateEnum.UNKNOWN) >= SBMidiStateEnum.ENABLED) {  // We ignore other status while user has midi connectivity set to disabled
                    this.sbMidiStateLiveData?.postValue(sbMidiStateEnum)
                    if (sbMidiStateEnum == SBMidiStateEnum.CONNECTED_WITH_EXTERNAL_SYNC) {
                        setMidiInputConnected(true)
                    } else if (sbMidiStateEnum == SBMidiStateEnum.CONNECTED) {
                        isMidiOutputConnected = true
                        setMidiInputConnected(false)
                    }
                }
            }
        }
    }

    /**
     * This one is related to the Listener of MidiPortConnector
     */
    override fun onPortsConnected(connection: MidiDevice.MidiConnection?, sourceDeviceInfo: MidiDeviceInfo) {
        // The connector only reports the INPUT side, and a null connection means the attempt
        // failed.
        if (connection == null) {
            onConnectionFailed(sourceDeviceInfo, SBMidiPortIoTypeEnum.INPUT)
        } else {
            onDeviceConnected(sourceDeviceInfo, SBMidiPortIoTypeEnum.INPUT)
        }
    }

    /**
     * The input flag is set directly rather than through setMidiInputConnected; the sync UI is
     * refreshed below only when the state is at or above ENABLED.
     */
    override fun onDeviceConnected(info: MidiDeviceInfo, portIoType: SBMidiPortIoTypeEnum) {
        if (portIoType == SBMidiPortIoTypeEnum.OUTPUT) {
            isMidiOutputConnected = true
            this.outputSbMidiObjectConnected = SBMidiObject(info)
        } else if (portIoType == SBMidiPortIoTypeEnum.INPUT) {
            isMidiInputConnected = true
            this.inputSbMidiObjectConnected = SBMidiObject(info)
        }

        this.sbMidiObjectsBroadcaster?.updateStatus(SBMidiObject(info), MidiDeviceConnectionStatus.CONNECTED, portIoType)

        if ((this.sbMidiStateLiveData?.value ?: SBMidiStateEnum.UNKNOWN) >= SBMidiStateEnum.ENABLED) {  // We ignore other status while user has midi connectivity set to disabled
            if (isMidiInputConnected) {
                // An input connection wins: with both sides connected, the state is
                // CONNECTED_WITH_EXTERNAL_SYNC.
                this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.CONNECTED_WITH_EXTERNAL_SYNC)
            } else {
                this.sbMidiStateLiveData?.postValue(SBMidiStateEnum.CONNECTED)
            }
            showExternalSyncUiIfNeeded()
        }
    }

    override fun onDeviceBusy(nowIsBusy: Boolean, info: MidiDeviceInfo, portIoType: SBMidiPortIoTypeEnum) {
        // Only the switch to not busy is reported, as DISCONNECTED; becoming busy changes nothing.
        if (!nowIsBusy) {
            this.sbMidiObjectsBroadcaster?.updateStatus(SBMidiObject(info), MidiDeviceConnectionStatus.DISCONNECTED, portIoType)
        }
    }

    override fun onConnectionFailed(thirdPartyDeviceInfo: MidiDeviceInfo, portIoType: SBMidiPortIoTypeEnum) {
        // Only the list status is reset; connected flags and stored objects stay as they were.
        this.sbMidiObjectsBroadcaster?.updateStatus(SBMidiObject(thirdPartyDeviceInfo), MidiDeviceConnectionStatus.DISCONNECTED, portIoType)
    }

    /**
     * This one is related to BLE Midi
     */
    private val bleDeviceOpenedListener = MidiManager.OnDeviceOpenedListener { midiDevice: MidiDevice? ->
        if (midiDevice != null) {
            // Built from the opened device's info and matched against pending entries with
            // containsValue, which relies on SBMidiObject equality.
            val midiObject = com.fendebex.pulse.data.model.pojos.SBMidiObject(midiDevice.info)
            SbLog.log(this.TAG, "Opened new BLE MIDI device with portType: ${midiObject.portIoType} and name: ${midiObject.name}")
            var key: Int? = null
            // Matching entries are only recorded during iteration and removal happens after the
            // loop; key keeps the last matching index, so one entry is removed per callback.
            bleMidiMidiDevicesToOpenAndConnect.forEachIndexed({ index, mutableEntry ->
                if (mutableEntry.containsValue(midiObject)) {
                    key = index
                    // The map's only key is the requested port type; INPUT_AND_OUTPUT falls to the
                    // empty branch, yet its entry is still removed.
                    when (mutableEntry.keys.first()) {
                        SBMidiPortIoTypeEnum.OUTPUT -> {
                            disconnectPreviousDeviceIfNeededAndConnectToOutputDevice(midiDevice.info)
                        }
                        SBMidiPortIoTypeEnum.INPUT -> {
                            disconnectPreviousDeviceIfNeededAndConnectToInputDevice(midiDevice.info)
                        }
                        else -> {
                        }
                    }
                }
            })
            key?.let {
                bleMidiMidiDevicesToOpenAndConnect.removeAt(it)
            }
        } else {
            // A null device leaves its pending entry in the list.
            SbLog.log(this.TAG, "onDeviceOpenedListener midiDevice returned is null!!")
        }
    }

    //BLE MIDI sets enable/disable
    fun setMidiBleEnabled(enabled: Boolean, mContext: Context?) {
        // Only the first call's context is used while the BLE manager reference exists.
        if (sbMidiBleManager == null) {
            sbMidiBleManager = SBMidiBleManager.getInstance(mContext, this)
        }
        sbMidiBleManager?.setEnabled(enabled)
    }

    override fun onScanResult(result: ScanResult) {
        // Scan results are added through the broadcaster, so nothing is listed until
        // setMidiEnabled(true) has created it.
        sbMidiObjectsBroadcaster?.add(SBMidiObject(result))
    }

    override fun onScanFailed() {
    }

    override fun onAdvertiseFailed() {
    }
}
