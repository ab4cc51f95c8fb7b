package com.fendebex.standins

import android.content.Context
import android.media.midi.IMidiDeviceServer
import android.media.midi.IMidiManager
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiInputPort
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.media.midi.MidiReceiver
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileDescriptor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands for a MIDI instrument plugged into the phone (a keyboard, drum machine or DAW interface with a foot pedal):
 * one input port, which receives what the app sends (clock, start/stop, notes), and one output port, which sends the
 * instrument's clock and pedal messages to the app. It joins through android.media.midi, which Robolectric doesn't
 * model: the shadows below (register them with `@Config(shadows = [...])` from [shadows]) make MidiManager list and
 * open it once [install]ed.
 */
object MidiStandIn {
    val shadows: Array<Class<*>> = arrayOf(Manager::class.java, Device::class.java, Input::class.java, Output::class.java)

    const val MANUFACTURER = "Stand-in Instruments"
    const val PRODUCT = "Pedal Keyboard"

    /** Every message the app sent to the instrument, in order. */
    val received = CopyOnWriteArrayList<ByteArray>()
    private val listeners = CopyOnWriteArrayList<MidiReceiver>()
    private val callbacks = CopyOnWriteArrayList<Pair<MidiManager.DeviceCallback, Handler?>>()
    var info: MidiDeviceInfo? = null
        private set

    /** Plugs the instrument in: MidiManager lists it and tells the callbacks registered. */
    fun install() {
        // the platform's MIDI service, which MidiManager is made from; every call on it reaches the shadows below
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager::class.java,
            ReflectionHelpers.createNullProxy(IMidiManager::class.java))
        val properties = Bundle().apply {
            putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, MANUFACTURER)
            putString(MidiDeviceInfo.PROPERTY_PRODUCT, PRODUCT)
            putString(MidiDeviceInfo.PROPERTY_NAME, "$MANUFACTURER $PRODUCT")
        }
        val device = MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 7, 1, 1, arrayOf("in"), arrayOf("out"), properties, false,
            MidiDeviceInfo.PROTOCOL_UNKNOWN)
        info = device
        callbacks.forEach { (callback, handler) -> (handler ?: Handler(Looper.getMainLooper())).post { callback.onDeviceAdded(device) } }
    }

    /** Unplugs it. */
    fun remove() {
        val device = info ?: return
        info = null
        listeners.clear()
        callbacks.forEach { (callback, handler) -> (handler ?: Handler(Looper.getMainLooper())).post { callback.onDeviceRemoved(device) } }
    }

    /** The instrument sends [message] (e.g. 0xF8 clock, or a control change 0xB0 0x40 0x7F from the sustain pedal). */
    fun send(vararg message: Int) {
        val bytes = ByteArray(message.size) { message[it].toByte() }
        listeners.forEach { it.send(bytes, 0, bytes.size, System.nanoTime()) }
    }

    @Implements(MidiManager::class)
    class Manager {
        @Implementation
        protected fun getDevices(): Array<MidiDeviceInfo> = listOfNotNull(info).toTypedArray()

        @Implementation
        protected fun registerDeviceCallback(callback: MidiManager.DeviceCallback, handler: Handler?) {
            callbacks += callback to handler
        }

        @Implementation
        protected fun unregisterDeviceCallback(callback: MidiManager.DeviceCallback) {
            callbacks.removeIf { it.first === callback }
        }

        @Implementation
        protected fun openDevice(deviceInfo: MidiDeviceInfo, listener: MidiManager.OnDeviceOpenedListener, handler: Handler?) {
            val device = if (deviceInfo == info) ReflectionHelpers.callConstructor(MidiDevice::class.java, ClassParameter(MidiDeviceInfo::class.java, info),
                ClassParameter(IMidiDeviceServer::class.java, null), ClassParameter(IMidiManager::class.java, null),
                ClassParameter(IBinder::class.java, null), ClassParameter(IBinder::class.java, null)) else null
            (handler ?: Handler(Looper.getMainLooper())).post { listener.onDeviceOpened(device) }
        }
    }

    /** A port made without a server behind it: its shadow below does the work. */
    private fun <T> port(type: Class<T>): T = ReflectionHelpers.callConstructor(type,
        ClassParameter(IMidiDeviceServer::class.java, null), ClassParameter(IBinder::class.java, null),
        ClassParameter(FileDescriptor::class.java, FileDescriptor()), ClassParameter(Int::class.javaPrimitiveType, 0))

    @Implements(MidiDevice::class)
    class Device {
        @Implementation
        protected fun __constructor__(info: MidiDeviceInfo, server: IMidiDeviceServer?, manager: IMidiManager?, client: IBinder?, token: IBinder?) = Unit

        @Implementation
        protected fun getInfo(): MidiDeviceInfo? = info

        @Implementation
        protected fun openInputPort(portNumber: Int): MidiInputPort? =
            if (portNumber == 0) port(MidiInputPort::class.java) else null

        @Implementation
        protected fun openOutputPort(portNumber: Int): MidiOutputPort? =
            if (portNumber == 0) port(MidiOutputPort::class.java) else null

        @Implementation
        protected fun close() = Unit
    }

    /** The instrument's input port: what the app sends arrives here. */
    @Implements(MidiInputPort::class)
    class Input {
        @Implementation
        protected fun __constructor__(server: IMidiDeviceServer?, token: IBinder?, fd: FileDescriptor, portNumber: Int) = Unit

        @Implementation
        protected fun onSend(msg: ByteArray, offset: Int, count: Int, timestamp: Long) {
            received += msg.copyOfRange(offset, offset + count)
        }

        @Implementation
        protected fun getPortNumber(): Int = 0

        @Implementation
        protected fun close() = Unit
    }

    /** The instrument's output port: the app's receivers connected to it get what the instrument sends. */
    @Implements(MidiOutputPort::class)
    class Output {
        private val mine = CopyOnWriteArrayList<MidiReceiver>()

        @Implementation
        protected fun __constructor__(server: IMidiDeviceServer?, token: IBinder?, fd: FileDescriptor, portNumber: Int) = Unit

        @Implementation
        protected fun onConnect(receiver: MidiReceiver) {
            mine += receiver
            listeners += receiver
        }

        @Implementation
        protected fun onDisconnect(receiver: MidiReceiver) {
            mine -= receiver
            listeners -= receiver
        }

        @Implementation
        protected fun getPortNumber(): Int = 0

        @Implementation
        protected fun close() {
            listeners -= mine.toSet()
            mine.clear()
        }
    }
}
