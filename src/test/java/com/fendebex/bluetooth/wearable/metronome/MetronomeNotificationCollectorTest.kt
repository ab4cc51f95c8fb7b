/*
 * Feeds battery notifications straight into a NotificationCollector bound to one admitted
 * generation pair and records the metronome events it produces. The device state is a
 * MutableStateFlow that the test changes mid-run. Only the first notification comes out as an
 * event: its connection and service generations match both the admitted pair and the device state
 * at that time.
 */
package com.fendebex.bluetooth.wearable.metronome

import android.app.Application
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The collector needs no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetronomeNotificationCollectorTest {

    // The collector never touches the connection, so any call on it fails the test.
    private val connection = Proxy.newProxyInstance(
        BleConnection::class.java.classLoader,
        arrayOf(BleConnection::class.java),
    ) { _, method, _ -> error("unexpected call ${method.name}") } as BleConnection

    /**
     * The cast fails the test if create rejects the address.
     */
    private val identity = (WearableIdentity.create("AA:BB:CC:DD:EE:FF") as BleResult.Success).value

    /**
     * Builds a READY state whose profile snapshot carries the same connection and service
     * generations as the state itself.
     */
    private fun readyState(connectionGeneration: Long, serviceGeneration: Long) = WearableDeviceState(
        connectionState = WearableConnectionState.READY,
        connectionGeneration = connectionGeneration,
        serviceGeneration = serviceGeneration,
        profile = DeviceProfileSnapshot(
            product = WearableProduct.PULSE,
            connectionGeneration = connectionGeneration,
            serviceGeneration = serviceGeneration,
            handleSessionId = 1L,
        ),
    )

    /**
     * The percent travels as one byte and comes back as the level in the event; the two
     * generations stamp the notification.
     */
    private fun battery(percent: Int, connectionGeneration: Long, serviceGeneration: Long) = BleNotification(
        FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC,
        byteArrayOf(percent.toByte()),
        connectionGeneration,
        serviceGeneration,
    )

    @Test
    fun forwardsOnlyNotificationsOfTheAdmittedGeneration() = runBlocking {
        // The device starts at connection 2, service 3, the same pair the collector admits below.
        val deviceState = MutableStateFlow(readyState(2L, 3L))
        val metronome = DefaultWearableDeviceMetronome(identity, connection, deviceState)
        val events = mutableListOf<WearableMetronomeEvent>()
        val collector = NotificationCollector(
            metronome = metronome,
            admittedGeneration = DefaultWearableDeviceMetronome.MetronomeGeneration(2L, 3L),
            onEvent = { events += it },
        )

        collector.emit(battery(40, 2L, 3L))
        // A notification stamped with an older service generation is dropped.
        collector.emit(battery(41, 2L, 2L))
        // Once the device moves to a new generation, the admitted one is stale.
        deviceState.value = readyState(2L, 4L)
        // This notification matches the new device state (2, 4) but not the admitted pair (2, 3),
        // so it is dropped as well; the admitted pair does not follow the state forward.
        collector.emit(battery(42, 2L, 4L))

        assertEquals(listOf<WearableMetronomeEvent>(WearableMetronomeEvent.BatteryLevelChanged(40, 2L, 3L)), events)
    }
}
