package com.fendebex.pulse.utilities.midi

import android.content.Context
import android.content.pm.PackageManager
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.os.Looper
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.MainServiceJniBridge
import com.fendebex.pulse.services.SBVirtualMidiDeviceService
import com.fendebex.pulse.services.connectToMidiDevice
import com.fendebex.pulse.services.setComposeRhythm
import com.fendebex.pulse.services.setMidiEnabled
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum
import com.fendebex.standins.MidiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** With MIDI clock output on, the playing engine's clock reaches the instrument on the MIDI output: 24 a beat. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MidiStandIn.Manager::class, MidiStandIn.Device::class, MidiStandIn.Input::class, MidiStandIn.Output::class])
class MidiClockOutputTest {

    @Test
    fun engineClockReachesTheMidiOutput() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        MidiStandIn.received.clear()
        val midi = SBMidiServiceManager.getInstance(context, null)
        midi.setMidiEnabled(true)
        midi.connectToMidiDevice(true, SBMidiObject(MidiStandIn.info!!), SBMidiPortIoTypeEnum.OUTPUT)
        shadowOf(Looper.getMainLooper()).idle()

        val engine = MainServiceJniBridge()
        try {
            engine.nativeCreateEngine(35, 48000, 256, 0, 0, false, IntArray(0))
            MainServiceJniBridge.nativeSetRhythm(120f, 4, intArrayOf(1, 0, 0, 0), intArrayOf(1, 1, 1, 1))
            MainServiceJniBridge.nativeSetMidiClockOutputSyncEnabled(true)
            engine.nativeBootMetronomeCallback()
            MainServiceJniBridge.nativePlay(true)
            // the engine runs ahead of real time here (the audio track takes each buffer at once)
            repeat(10_000) { if (MidiStandIn.received.size < 48) Thread.sleep(1) }
        } finally {
            MainServiceJniBridge.nativePlay(false)
            MainServiceJniBridge.nativeShutdown()
            midi.close()
            MidiStandIn.remove()
        }
        assert(MidiStandIn.received.size >= 48) { "clock messages: ${MidiStandIn.received.size}" }
        assertEquals(listOf(0xF8.toByte()), MidiStandIn.received.take(48).map { it.single() }.distinct())
    }

    /** A wearable's wheel turned with MIDI output on sends the instrument a whole Control Change: status, controller, value. */
    @Test
    fun wheelTurnSendsAWholeControlChange() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        MidiStandIn.received.clear()
        val midi = SBMidiServiceManager.getInstance(context, null)
        try {
            midi.setMidiEnabled(true)
            midi.setMidiChannelSelected(1)
            midi.connectToMidiDevice(true, SBMidiObject(MidiStandIn.info!!), SBMidiPortIoTypeEnum.OUTPUT)
            shadowOf(Looper.getMainLooper()).idle()
            midi.sendMidiCCWheelWithDirection(0, PulseDevice("AA:BB:CC:DD:EE:FF", "My Pulse").apply { midiMappingWheelCCSelected = 20 })
        } finally {
            midi.close()
            MidiStandIn.remove()
        }
        assertEquals(listOf(listOf(0xB0, 20, 127)), MidiStandIn.received.map { message -> message.map { it.toInt() and 0xFF } })
    }

    /** MIDI turned on (the settings page's call): playing sends start and clock; an instrument's stop stops the metronome. */
    @Test
    fun midiFollowsTheMetronomeBothWays() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        MidiStandIn.received.clear()
        val service = Robolectric.buildService(MainService::class.java).create()
        try {
            service.get().setMidiEnabled(true)
            service.get().connectToMidiDevice(true, SBMidiObject(MidiStandIn.info!!), SBMidiPortIoTypeEnum.OUTPUT)
            shadowOf(Looper.getMainLooper()).idle()
            service.get().setMetronomePlayPauseState(true, false, false)
            repeat(10_000) { if (MidiStandIn.received.size < 25) Thread.sleep(1) }
            assertEquals(0xFA.toByte(), MidiStandIn.received.first()[0])
            assertEquals(listOf(0xF8.toByte()), MidiStandIn.received.drop(1).take(24).map { it[0] }.distinct())
            // the instrument's stop reaches the app's own MIDI device
            Robolectric.buildService(SBVirtualMidiDeviceService::class.java).get()
                .onGetInputPortReceivers()[0].send(byteArrayOf(0xFC.toByte()), 0, 1)
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(service.get().isPlaying)
            assertFalse(MainServiceJniBridge.nativeGetMetronomeState())
        } finally {
            service.get().setMidiEnabled(false)
            service.destroy()
            MidiStandIn.remove()
        }
    }

    /** An instrument's song position moves the playing metronome to its beat within the bar. */
    @Test
    fun songPositionMovesTheMetronomeToItsBeat() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        val service = Robolectric.buildService(MainService::class.java).create()
        var port: MidiOutputPort? = null
        try {
            service.get().setMidiEnabled(true)
            service.get().setComposeRhythm(Rhythm(30f, 7, 4, IntArray(7) { 1 }, IntArray(7) { 1 }), true)
            // the system's part: the instrument's output port feeds the app's own MIDI device (its input port's receiver);
            // the port is held as the system holds it (one left to the garbage collector closes when finalized)
            val receiver = Robolectric.buildService(SBVirtualMidiDeviceService::class.java).get().onGetInputPortReceivers()[0]
            (context.getSystemService(Context.MIDI_SERVICE) as MidiManager)
                .openDevice(MidiStandIn.info!!, { port = it.openOutputPort(0)!!.apply { connect(receiver) } }, null)
            service.get().setMetronomePlayPauseState(true, false, false)
            shadowOf(Looper.getMainLooper()).idle()
            repeat(5_000) { if (!MainServiceJniBridge.nativeGetMetronomeState()) Thread.sleep(1) }

            MidiStandIn.send(0xF2, 0x05, 0x02) // LSB 5, MSB 2: 2 × 128 + 5 = 261 sixteenths, 65 beats and a sixteenth
            // 65 beats are 9 bars of 7/4 and 2 beats: a sixteenth into the third beat (the engine runs on at 30 bpm)
            assertEquals(2.25, service.get().onMetronomeBeatTimeRequested(), 0.1)
        } finally {
            port?.close()
            service.get().setMidiEnabled(false)
            service.destroy()
            MidiStandIn.remove()
        }
    }
}
