package com.fendebex.pulse.utilities.midi

import android.content.Context
import android.content.pm.PackageManager
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.os.Looper
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.pulse.services.SBVirtualMidiDeviceService
import com.fendebex.pulse.services.setMidiChannelSelected
import com.fendebex.pulse.services.setMidiEnabled
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute
import com.fendebex.standins.MidiStandIn
import com.fendebex.standins.WearableStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A note on the MIDI channel picked makes a connected Pulse vibrate with the accent the note is mapped to; a note on another channel doesn't. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MidiStandIn.Manager::class, MidiStandIn.Device::class, MidiStandIn.Input::class, MidiStandIn.Output::class])
class MidiNoteVibrationTest {

    @Test
    fun noteOnThePickedChannelVibratesThePulse() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        val wearable = WearableStandIn(WearableStandIn.Product.PULSE, address = "C0:FE:DE:00:00:19")
        val service = WearableSetupRoute.connect(wearable)
        var port: MidiOutputPort? = null
        try {
            val pulse = service.get().getDevice(wearable.address)!!
            pulse.setMidiVibrationNoteValueForAccent(62, 1) // D4 vibrates the second accent
            service.get().setMidiEnabled(true)
            service.get().setMidiChannelSelected(5)
            // the system's part: the instrument's output port feeds the app's own MIDI device (its input port's receiver);
            // the port is held as the system holds it (one left to the garbage collector closes when finalized)
            val receiver = Robolectric.buildService(SBVirtualMidiDeviceService::class.java).get().onGetInputPortReceivers()[0]
            (context.getSystemService(Context.MIDI_SERVICE) as MidiManager)
                .openDevice(MidiStandIn.info!!, { port = it.openOutputPort(0)!!.apply { connect(receiver) } }, null)
            shadowOf(Looper.getMainLooper()).idle()

            MidiStandIn.send(0x90, 62, 100) // channel 1
            MidiStandIn.send(0x94, 62, 100) // channel 5
            val vibrations = { wearable.writes.filter { (uuid, value) ->
                uuid == FendebexGattProfile.PULSE_RX_CHARACTERISTIC && value.take(3) == listOf<Byte>(1, 0, 31) }.map { it.second.toList() } }
            WearableSetupRoute.runUntil { vibrations().isNotEmpty() }
            // a vibration for the note on channel 1 would have been written by now too
            repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
            // waveform trigger: the second accent's haptic effect, accent 1, no LED duration
            assertEquals(listOf(listOf<Byte>(1, 0, 31, pulse.hapticEffectAccent2.toByte(), 1, 0, 0)), vibrations())
        } finally {
            port?.close()
            service.get().setMidiEnabled(false)
            WearableSetupRoute.disconnect(service, wearable)
            MidiStandIn.remove()
        }
    }
}
