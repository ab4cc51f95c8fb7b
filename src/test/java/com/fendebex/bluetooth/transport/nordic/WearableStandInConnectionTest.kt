/*
 * Connects end to end against the WearableStandIn installed in the Robolectric context. A scan
 * must find exactly that device, and the Nordic factory then builds a connection for the found
 * identity. Each suspend step runs through onDevice, so the blocking test thread keeps the main
 * looper moving. Reading the setting back after the write shows that the value reached the device.
 */
package com.fendebex.bluetooth.transport.nordic

import android.Manifest
import android.app.Application
import android.os.Looper
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.NativeBleScanner
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.standins.WearableStandIn
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Finds the wearable stand-in by a scan, connects through the Nordic transport, reads its firmware version, writes a setting back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WearableStandInConnectionTest {

    /**
     * Runs the block on Dispatchers.IO and, until it completes, advances the Robolectric main
     * looper by 50 ms of its clock per pass with a short real sleep. Work the block waits on that
     * is posted to the main looper runs only when this thread idles it. getCompleted rethrows any
     * failure of the block.
     */
    @OptIn(DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun <T> onDevice(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
        return job.getCompleted()
    }

    /**
     * Any result other than Success, or a Success whose value is null, throws an AssertionError
     * carrying the result's text.
     */
    private fun <T> BleResult<T>.ok(): T = (this as? BleResult.Success)?.value ?: throw AssertionError(toString())

    @Test
    fun connectsReadsFirmwareAndASettingComesBack() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        val wearable = WearableStandIn(firmwareVersion = "2.4.0").apply { install(context) }
        val scanner = NativeBleScanner(context, BleEventLogger.NONE)
        onDevice { scanner.startScan() }.ok()
        // single throws unless the scan found exactly one device.
        val found = scanner.results.value.single()
        assertEquals(wearable.address, found.identity.address)
        val connection = NordicBleConnectionFactory(context).create(found.identity).ok()
        // The !! fails the test if the profile gives no settings characteristic for CORE_TWO.
        val settings = FendebexGattProfile.coreSettingsCharacteristic(WearableProduct.CORE_TWO)!!
        val firmware = com.fendebex.bluetooth.transport.BleCharacteristic(
            FendebexGattProfile.DEVICE_INFORMATION_SERVICE, FendebexGattProfile.FIRMWARE_REVISION_CHARACTERISTIC_UUID,
        )

        onDevice { connection.connect() }.ok()
        assertEquals("2.4.0", String(onDevice { connection.read(firmware) }.ok()))
        onDevice { connection.write(settings, byteArrayOf(8, 1, 16, 3)) }.ok()
        assertArrayEquals(byteArrayOf(8, 1, 16, 3), onDevice { connection.read(settings) }.ok())
    }
}
