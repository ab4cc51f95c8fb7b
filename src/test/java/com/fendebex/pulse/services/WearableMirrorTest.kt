package com.fendebex.pulse.services

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification
import com.fendebex.bluetooth.wearable.FendebexGattProfile as P
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import com.fendebex.pulse.ui.settings.device.DeviceSettingsActions
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute.runUntil
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.standins.WearableStandIn
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * MainService and the signed-in user's wearable: the metronome's tempo and play state reach the wearable, the wearable's
 * media commands reach the phone's media, and the phone's notifications reach the wearable (notification access granted).
 */
@RunWith(RobolectricTestRunner::class)
// a sandbox of its own, as a fresh app process: the wearable layer keeps process-wide state (WearableFleetProvider's fleet),
// and in whole runs what earlier tests of the shared sandbox left there (not traced further) at times kept this test's
// first connection from getting ready
@Config(instrumentedPackages = ["com.fendebex.pulse.services"])
class WearableMirrorTest {
    private val app = RuntimeEnvironment.getApplication()
    private var wearable = WearableStandIn(address = "C0:FE:DE:00:00:18") // an address no earlier test has left a handle for
    private lateinit var controller: ServiceController<MainService>
    private val service get() = controller.get()

    @After fun destroy() {
        WearableSetupRoute.disconnect(controller, wearable)
        ParseUser.logOut()
    }

    /** A signed-up user (online) whose phone granted the app notification access connects MainService to the wearable. */
    private fun connect() {
        ParseStandIn.signUp()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, SbNotificationListenerService::class.java).flattenToString())
        controller = WearableSetupRoute.connect(wearable)
    }

    private fun playAction() = controller.withIntent(
        Intent(app, MainService::class.java).setAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF")).startCommand(0, 2)

    @Test
    fun tempoAndPlayStateOfTheMetronomeReachTheWearable() {
        connect()
        service.setBpm(150f, MetronomeConfigChangeSource.FROM_VIEW)
        playAction()
        val tempo = { wearable.values[P.CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID]?.let(GattCoreFramer::parseMetronomeConfigurationPackage)?.bpm }
        runUntil { wearable.values[P.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID]?.contentEquals(byteArrayOf(1)) == true && tempo() == 150f }
        assertEquals(150f, tempo())
        playAction()
        runUntil { wearable.values[P.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID]?.contentEquals(byteArrayOf(2)) == true }
        assertEquals(listOf<Byte>(2), wearable.values.getValue(P.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID).toList())
    }

    @Test
    fun aStopBeforeTheLatencyHasPassedLeavesTheWearablePaused() {
        connect()
        service.adjustLatency(300) // the latency page's setting: the wearable starts 300 ms after the sound
        playAction()
        playAction() // stopped again at once
        val state = { wearable.values[P.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID]?.toList() }
        runUntil { state() == listOf<Byte>(2) }
        val end = System.nanoTime() + 1_000_000_000 // well past the 300 ms
        runUntil { System.nanoTime() > end }
        assertEquals(listOf<Byte>(2), state())
    }

    @Test
    fun aTimeSignatureReachesAPulseWithItsLatency() {
        wearable = WearableStandIn(WearableStandIn.Product.PULSE, address = "C0:FE:DE:00:00:1A")
        connect()
        (service.getDevice(wearable.address) as PulseDevice).latency = 1.5f // as a classic sync measured it
        service.setTimeSignature(3, 4, MetronomeConfigChangeSource.FROM_VIEW)
        val sent = { wearable.writes.filter { (uuid, value) -> uuid == P.PULSE_RX_CHARACTERISTIC && value.size == 8 &&
            value.take(3) == listOf<Byte>(1, 0, -49) }.map { it.second.toList() } }
        runUntil { sent().isNotEmpty() }
        // 3/4 (0x24), then the latency as a big-endian IEEE 754 single: 1.5 is 3F C0 00 00
        assertEquals(listOf(1, 0, -49, 0x24, 0x3F, 0xC0, 0, 0).map { it.toByte() }, sent().last())
    }

    @Test
    fun volumeButtonsOfTheWearableTurnThePhonesMediaVolume() {
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        connect()
        runUntil { wearable.writes.any { it.first == P.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID } }
        wearable.notify(P.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID, byteArrayOf(179.toByte())) // volume up
        runUntil { audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 5 }
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // and the wearable shows the new volume (6 of 15: 40 %)
        runUntil { wearable.values[P.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID]?.get(0) == 0xcd.toByte() }
        assertEquals(listOf(0xcd.toByte(), 40), wearable.values.getValue(P.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID).toList())
    }

    @Test
    fun aPostedNotificationReachesTheWearable() {
        connect()
        // the device's notifications page turns forwarding on
        val device = service.getDevice(wearable.address) as CoreDevice
        DeviceSettingsActions({ app }, { device }, { service }, { _, _ -> }, { _, action -> action() })
            .setValueForDebugKind(SbBleDebugType.PUSH_NOTIFICATIONS, true)
        val listener = Robolectric.buildService(SbNotificationListenerService::class.java).create()
        val notification = Notification.Builder(app, "chat").setContentTitle("Rehearsal").setContentText("at eight")
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build()
        listener.get().onNotificationPosted(StatusBarNotification(app.packageName, app.packageName, 7, null, Process.myUid(), 0, 0,
            notification, Process.myUserHandle(), System.currentTimeMillis()))
        val sent = { wearable.writes.filter { it.first == P.CORE_ANDROID_NOTIFICATION_CHARACTERISTIC_UUID }.map { it.second } }
        runUntil { sent().any { it[0].toInt() == 2 || it[0].toInt() == 3 } }
        // the device joins the packets (SINGLE: 1-byte header, CONTINUE: 3) into the notification
        val payload = sent().flatMap { p -> when (p[0].toInt()) { 1 -> p.drop(3); 3 -> p.drop(1); else -> emptyList() } }
        assertEquals("Rehearsal", ProtoNotification.ADAPTER.decode(payload.toByteArray()).title)
        listener.destroy()
    }
}
