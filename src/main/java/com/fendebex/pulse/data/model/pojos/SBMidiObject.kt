/*
 * Wraps a MIDI device, taken either from Android's MidiDeviceInfo or from a Bluetooth LE scan
 * result, into one model with a display name, device type, port direction and a connection state
 * per direction. Each secondary constructor fills the primary fields first, then derives the name
 * and portIoType in its body. Connection states start DISCONNECTED; they are changed through
 * setConnectionStatusForPortIoType and read through getConnectionStatusForPortIoType and
 * isConnectedOrConnecting. Equality follows the serial number when one exists, otherwise the name.
 */
package com.fendebex.pulse.data.model.pojos

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.media.midi.MidiDeviceInfo
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum
import kotlin.annotation.AnnotationRetention

data class SBMidiObject(
    var name: String?,
    var midiDeviceType: Int,
    val serialNumber: String?,
    val id: Int
) {
    /**
     * Passes null for name to the primary constructor, then replaces it with buildDisplayName, so
     * name is never null for objects made here. The serial number comes from the properties bundle
     * and may be null. Property initializers below run during delegation, before this body, so the
     * portIoType set here is not overwritten by its -1 default.
     */
    constructor(midiDeviceInfo: MidiDeviceInfo) :
            this(null, midiDeviceInfo.type, midiDeviceInfo.properties.get(MidiDeviceInfo.PROPERTY_SERIAL_NUMBER) as String?, midiDeviceInfo.id) {
        this.name = buildDisplayName(midiDeviceInfo)
        this.portIoType = buildPortIoType(midiDeviceInfo)
    }

    /**
     * Same as the constructor above, and also seeds one direction's state. INPUT_AND_OUTPUT or any
     * other value leaves both states DISCONNECTED, unlike setConnectionStatusForPortIoType, which
     * sets both for INPUT_AND_OUTPUT.
     */
    constructor(
        midiDeviceInfo: MidiDeviceInfo,
        connectionStatus: MidiDeviceConnectionStatus,
        portIoTypeEnum: SBMidiPortIoTypeEnum
    ) :
            this(null, midiDeviceInfo.type, midiDeviceInfo.properties.get(MidiDeviceInfo.PROPERTY_SERIAL_NUMBER) as String?, midiDeviceInfo.id) {
        this.name = buildDisplayName(midiDeviceInfo)
        this.portIoType = buildPortIoType(midiDeviceInfo)
        when (portIoTypeEnum) {
            SBMidiPortIoTypeEnum.INPUT -> {
                inputPortConnectionState = connectionStatus
            }

            SBMidiPortIoTypeEnum.OUTPUT -> {
                outputPortConnectionState = connectionStatus
            }

            else -> {}
        }
    }

    /**
     * Builds an entry from a Bluetooth LE scan. The type is forced to TYPE_BLUETOOTH and the
     * serial number is null, so equals falls back to comparing names. The scanned device is stored
     * in bluetoothDevice.
     */
    constructor(result: ScanResult) : this(
        result.device?.name,
        MidiDeviceInfo.TYPE_BLUETOOTH,
        null,
        result.device.describeContents()
    ) {
        bluetoothDevice = result.device
        this.portIoType =
            SBMidiPortIoTypeEnum.INPUT_AND_OUTPUT.ordinal // bluetooth devices are treated as input and output
    }

    var bluetoothDevice: BluetoothDevice? = null
    /**
     * Stays -1 only when the primary constructor is called directly; every secondary constructor
     * replaces it with an enum ordinal.
     */
    var portIoType: Int = -1 // Use ordinal property of SBMidiPortIoTypeEnum for value
    /**
     * Input and output states are tracked separately and both start DISCONNECTED.
     */
    var outputPortConnectionState: MidiDeviceConnectionStatus =
        MidiDeviceConnectionStatus.DISCONNECTED
    var inputPortConnectionState: MidiDeviceConnectionStatus =
        MidiDeviceConnectionStatus.DISCONNECTED

    /**
     * Which field is compared depends only on this object's serial number. When it is non-null,
     * the two objects match if their serials are equal; otherwise they match on name. For example,
     * an object with a null serial and name "K" equals any SBMidiObject named "K", whatever that
     * object's serial is.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is SBMidiObject) {
            return false
        } else {
            val serialNumber = this.serialNumber
            return if (serialNumber == null) {
                name == other.name
            } else {
                serialNumber == other.serialNumber
            }
        }
    }

    override fun toString(): String {
        return "Name: " + this.name +
                ", connectionStatus { Input: " + this.inputPortConnectionState + ", Output: " + this.outputPortConnectionState + " }" +
                " portIoType: " + this.portIoType +
                ", deviceType: " + this.midiDeviceType +
                ", serialNumber: " + this.serialNumber
    }

    val TAG = SBMidiObject::class.java.getSimpleName()

    /**
     * Folds the fields together with the multiply-by-31 pattern, starting from name's hash or 0.
     * It then adds type, serial, id, TAG, portIoType and both connection states in that order.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + midiDeviceType
        result = 31 * result + (serialNumber?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + TAG.hashCode()
        result = 31 * result + portIoType
        result = 31 * result + inputPortConnectionState.hashCode()
        result = 31 * result + outputPortConnectionState.hashCode()
        return result
    }

    /**
     * Prefers PROPERTY_NAME. Otherwise it joins manufacturer and product with a space, so "M" and
     * "P" give "M P", and uses either one alone if only one exists. "???" is the fallback when
     * none of the three is present.
     */
    private fun buildDisplayName(midiDeviceInfo: MidiDeviceInfo): String {
        var displayName = midiDeviceInfo.properties.get(MidiDeviceInfo.PROPERTY_NAME) as String?
        if (displayName == null) {
            val manufacturer: String? =
                midiDeviceInfo.properties.get(MidiDeviceInfo.PROPERTY_MANUFACTURER) as String?
            val product: String? = midiDeviceInfo.properties.get(MidiDeviceInfo.PROPERTY_PRODUCT) as String?
            if (manufacturer != null) {
                displayName = manufacturer
            }
            if (product != null) {
                if (displayName == null) {
                    displayName = product
                } else {
                    displayName = "$displayName $product"
                }
            }
        }
        if (displayName == null) {
            displayName = "???"
        }
        return displayName
    }

    /**
     * Returns an SBMidiPortIoTypeEnum ordinal based on the device's port counts. A device with
     * both input and output ports gets INPUT_AND_OUTPUT, and one with no ports gets UNKNOWN.
     */
    private fun buildPortIoType(midiDeviceInfo: MidiDeviceInfo): Int {
        val hasOutPut: Boolean = midiDeviceInfo.getOutputPortCount() > 0
        val hasInput: Boolean = midiDeviceInfo.getInputPortCount() > 0
        if (hasOutPut && hasInput) {
            return SBMidiPortIoTypeEnum.INPUT_AND_OUTPUT.ordinal
        } else if (hasInput) {
            return SBMidiPortIoTypeEnum.OUTPUT.ordinal
        } else if (hasOutPut) {
            return SBMidiPortIoTypeEnum.INPUT.ordinal
        }
        return SBMidiPortIoTypeEnum.UNKNOWN.ordinal
    }

    /**
     * Any type other than USB, virtual or Bluetooth, including -1, gets the generic devices icon.
     */
    fun getIconId(): Int {
        return when (midiDeviceType) {
            MidiDeviceInfo.TYPE_USB -> return R.drawable.ic_usb_teal_24dp
            MidiDeviceInfo.TYPE_VIRTUAL -> return R.drawable.ic_swap_horiz_teal_24dp
            MidiDeviceInfo.TYPE_BLUETOOTH -> R.drawable.ic_bluetooth_teal_24dp
            else -> R.drawable.ic_devices_other_teal_24dp
        }
    }

    /**
     * True only for type -1, a value no constructor here sets; it appears only when a caller
     * passes -1 to the primary constructor or assigns it later.
     */
    fun isPlaceholder(): Boolean {
        return midiDeviceType == -1
    }

    fun isBluetooth(): Boolean {
        return midiDeviceType == MidiDeviceInfo.TYPE_BLUETOOTH
    }

    fun isUsb(): Boolean {
        return midiDeviceType == MidiDeviceInfo.TYPE_USB
    }

    fun isVirtual(): Boolean {
        return midiDeviceType == MidiDeviceInfo.TYPE_VIRTUAL
    }

    /**
     * Only INPUT and OUTPUT have their own state, so any other enum value reads as not connected.
     */
    private fun isConnected(portIoTypeEnum: SBMidiPortIoTypeEnum): Boolean {
        return when (portIoTypeEnum) {
            SBMidiPortIoTypeEnum.INPUT -> inputPortConnectionState == MidiDeviceConnectionStatus.CONNECTED
            SBMidiPortIoTypeEnum.OUTPUT -> outputPortConnectionState == MidiDeviceConnectionStatus.CONNECTED
            else -> false
        }
    }

    private fun isConnecting(portIoTypeEnum: SBMidiPortIoTypeEnum): Boolean {
        return when (portIoTypeEnum) {
            SBMidiPortIoTypeEnum.INPUT -> inputPortConnectionState == MidiDeviceConnectionStatus.CONNECTING
            SBMidiPortIoTypeEnum.OUTPUT -> outputPortConnectionState == MidiDeviceConnectionStatus.CONNECTING
            else -> false
        }
    }

    /**
     * INPUT_AND_OUTPUT and any other value return UNKNOWN rather than combining the two states.
     */
    fun getConnectionStatusForPortIoType(portIoTypeEnum: SBMidiPortIoTypeEnum): MidiDeviceConnectionStatus {
        return when (portIoTypeEnum) {
            SBMidiPortIoTypeEnum.INPUT -> inputPortConnectionState
            SBMidiPortIoTypeEnum.OUTPUT -> outputPortConnectionState
            else -> MidiDeviceConnectionStatus.UNKNOWN
        }
    }

    /**
     * For INPUT_AND_OUTPUT both helpers return false, so the result is false even if both
     * directions are connected.
     */
    fun isConnectedOrConnecting(portIoTypeEnum: SBMidiPortIoTypeEnum): Boolean {
        return isConnected(portIoTypeEnum) || isConnecting(portIoTypeEnum)
    }

    /**
     * Unlike the getter, INPUT_AND_OUTPUT writes both states; any other value beyond the three
     * listed is ignored.
     */
    fun setConnectionStatusForPortIoType(
        portIoTypeEnum: SBMidiPortIoTypeEnum,
        connectionStatus: MidiDeviceConnectionStatus
    ) {
        when (portIoTypeEnum) {
            SBMidiPortIoTypeEnum.INPUT -> {
                inputPortConnectionState = connectionStatus
            }

            SBMidiPortIoTypeEnum.OUTPUT -> {
                outputPortConnectionState = connectionStatus
            }

            SBMidiPortIoTypeEnum.INPUT_AND_OUTPUT -> {
                inputPortConnectionState = connectionStatus
                outputPortConnectionState = connectionStatus
            }

            else -> {}
        }
    }

    companion object {
        const val DISCONNECTED: Int = 0
        const val CONNECTING: Int = 1
        const val CONNECTED: Int = 2

        @Retention(AnnotationRetention.SOURCE)
        annotation class SBMidiObjectType

        @Retention(AnnotationRetention.SOURCE)
        annotation class SBMidiObjectConnectionStatus
    }
}
