/*
 * Checks that the subscription coordinator holds notifications dispatched while a barrier is
 * armed, then releases them in arrival order once the barrier is handed off and leased. The
 * coordinator is built over a Nordic client for a Robolectric Bluetooth device. A coroutine on the
 * runBlocking thread collects its notifications flow into a list. The test arms the barrier,
 * dispatches two notifications, hands off, takes a lease whose sequence is the cut and cancels the
 * arm, then dispatches a third. The cut must fall between the released notifications and the later
 * one.
 */
package com.fendebex.bluetooth.transport.nordic

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleResult
import java.util.UUID
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The coordinator needs no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NordicNotificationBarrierTest {

    private val characteristic = BleCharacteristic(
        serviceUuid = UUID.fromString("77EF8BB5-7D4D-4A66-BD64-3F93CC01CCDA"),
        characteristicUuid = UUID.fromString("D14C26A9-59FE-4D31-BE8F-77606116CC5C"),
    )

    @Test
    fun notificationsBeforeTheReadAreHeldThenReleasedInOrderBelowTheReadsSequence() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val device = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter.getRemoteDevice(ADDRESS)
        // One counter feeds both the coordinator's event sequence and each test notification, so
        // the cut and the notification sequences come from one rising series and can be compared.
        var sequence = 0L
        val coordinator = NordicSubscriptionCoordinator(
            manager = NordicPeripheralClient(context, device, ADDRESS, BleEventLogger.NONE),
            identityAddress = ADDRESS,
            currentConnectionGeneration = { 1L },
            nextEventSequence = { ++sequence },
            resolveCharacteristic = { _, _ -> error("not used") },
            executeRequest = { _, _, _ -> error("not used") },
        )
        val received = mutableListOf<BleNotification>()
        val collector = launch { coordinator.notifications.toList(received) }
        // The collector and the test share the runBlocking thread, so these yields give the
        // collector its turns to start collecting before anything is dispatched.
        settle()
        fun notify(byte: Int) = coordinator.dispatchNotification {
            BleNotification(characteristic, byteArrayOf(byte.toByte()), 1L, 0L, sequence = ++sequence)
        }

        val barrier = NordicNotificationDispatchBarrier()
        // The cast throws unless arming returned Success, which fails the test at once.
        val arm = coordinator.armNotificationBarrier(1L, characteristic, barrier) as BleResult.Success
        notify(1)
        notify(2)
        settle()
        assertTrue("held while the read is in flight", received.isEmpty())

        val handoff = coordinator.handoffNotificationBarrier(arm.value, 1L, characteristic, barrier, 1_000L)
            as BleResult.Success
        val cut = coordinator.createNotificationBarrierLease(handoff.value, Unit).sequence
        assertEquals(BleResult.Success(Unit), coordinator.cancelNotificationBarrierArm(arm.value))
        notify(3)
        settle()

        assertEquals(listOf(1, 2, 3), received.map { it.value.single().toInt() })
        assertTrue(received[0].sequence < received[1].sequence)
        assertTrue("released ones fall at or below the cut", received.take(2).all { it.sequence <= cut })
        assertTrue("later ones fall above it", received[2].sequence > cut)
        collector.cancel()
    }

    /**
     * Ten yields hand the single thread to other ready coroutines, so dispatched notifications can
     * reach the list before the next check.
     */
    private suspend fun settle() = repeat(10) { yield() }

    private companion object {
        const val ADDRESS = "AA:BB:CC:DD:EE:FF"
    }
}
