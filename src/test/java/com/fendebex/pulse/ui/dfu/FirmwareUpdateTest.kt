package com.fendebex.pulse.ui.dfu

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import com.fendebex.commons.R
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import com.fendebex.pulse.services.CoreDfuService
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.utilities.FirmwareDownloader
import com.fendebex.standins.WearableStandIn
import com.parse.ParseObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream

/**
 * A connected Core 2 on firmware 2.4.0: the app finds 2.5.0 in Parse (CoreFirmware), the firmware screen downloads its
 * image, switches the wearable to its bootloader, finds that by a scan and hands the image to Nordic's DFU service,
 * whose Secure DFU transfer the bootloader takes; the screen's model reports the update done, and the reconnected
 * wearable 2.5.0. A Pulse takes its image through its own bootloader protocol (PulseDfuFragment, PulseDfuManager).
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private var wearable = WearableStandIn(address = "C0:FE:DE:00:00:16") // an address no other test has left a handle for
    private var service: MainService? = null
    private var screen: ActivityController<out BaseDfuActivity>? = null
    private var dfu: ServiceController<CoreDfuService>? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) { service = (binder as MainService.LocalBinder).getService() }
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    @After fun stop() {
        screen?.pause()?.stop()?.destroy()
        dfu?.destroy()
        service?.disconnectDevice(wearable.address)
        runUntil { service!!.nordicDeviceController.state.value.sessions.isEmpty() }
        app.unbindService(connection)
        shadowOf(Looper.getMainLooper()).idle() // the unbinding destroys MainService: its link and scans end with this test
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        // the looper's clock keeps pace with the DFU service's thread, which waits in real time
        do { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) } while (!done() && System.nanoTime() < end)
    }

    /** Runs [block] with "/" as the working directory, as an app process has: Nordic's DFU library names a firmware ZIP's
     *  entries by their canonical path less its first character (manifest.json only when the directory is "/"). */
    private fun inAppProcessDirectory(block: () -> Unit) {
        val fs = File::class.java.getDeclaredField("fs").apply { isAccessible = true }.get(null)
        val userDir = fs.javaClass.getDeclaredField("userDir").apply { isAccessible = true }
        val was = userDir.get(fs)
        userDir.set(fs, "/")
        try { block() } finally { userDir.set(fs, was) }
    }

    /** Connects MainService to the [wearable] and returns the device it made of it. */
    private fun connect(): SbDevice {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        wearable.install(app)
        app.bindService(Intent(app, MainService::class.java), connection, Context.BIND_AUTO_CREATE)
        runUntil { service != null }
        service!!.connectToDevice(wearable.address)
        runUntil { service!!.nordicDeviceController.state.value.sessions.values.any { it.phase == NordicMainServiceDeviceSessionPhase.READY } }
        return service!!.getDevice(wearable.address) ?: throw AssertionError(service!!.nordicDeviceController.state.value.toString())
    }

    @Test
    fun coreTakesTheNewerFirmwareThroughItsBootloader() {
        val device = connect()
        val mainService = service!!

        // the device settings page queries Parse and opens the update with what it found
        var found: Pair<ParseObject?, Int>? = null
        FirmwareDownloader().apply {
            setQueryListener(object : FirmwareDownloader.FirmwareQueryListener {
                override fun onFirmwareQueried(parseObject: ParseObject?, firmwareComparison: Int) { found = parseObject to firmwareComparison }
                override fun onInternetError(e: Exception) = throw e
            })
        }.query(device)
        runUntil { found != null }
        val (firmware, comparison) = found!!
        screen = Robolectric.buildActivity(CoreDfuActivity::class.java, Intent(app, CoreDfuActivity::class.java)
            .putExtra("DEVICE_TO_UPGRADE", device as Parcelable).putExtra("FIRMWARE_COMPARISON", comparison)
            .putExtra("PARSE_OBJECT", firmware)).setup()
        val activity = screen!!.get() as CoreDfuActivity
        runUntil { ComposeScreen.texts(activity).any { it.endsWith(" 2.5.0") } }
        ComposeScreen.click(activity, app.getString(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_NOW))

        // the image is downloaded, the wearable switched to its bootloader, found by a scan; the system starts the DFU
        // service the app asked for, which hands the image over
        var started: Intent? = null
        runUntil { started = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == CoreDfuService::class.java.name }; started != null }
        inAppProcessDirectory {
            dfu = Robolectric.buildService(CoreDfuService::class.java, started).create().startCommand(0, 1)
            runUntil { activity.viewModel.dfuState.value == DfuStateEnum.DONE_SUCCEEDED }
        }
        assertEquals(DfuStateEnum.DONE_SUCCEEDED, activity.viewModel.dfuState.value)
        assertEquals("2.5.0", wearable.image?.let { String(it).trimEnd('\u0000') })

        // the finished screen's Done hands the wearable back: MainService reconnects and reads the new firmware revision
        activity.onDisconnectFromDfu(device.macAddress)
        activity.onConnectAfterDfuRequested(device)
        runUntil { mainService.getDevice(wearable.address)?.firmwareRevision?.toString() == "2.5.0" }
        assertEquals("2.5.0", mainService.getDevice(wearable.address)?.firmwareRevision?.toString())
    }

    /** A connected Pulse on firmware 1.0.16: the firmware check (OnboardingActivity, as the device settings open it)
     *  finds 1.0.17 in Parse (Firmware); updating, the Pulse's update screen (PulseDfuFragment) downloads the zip and
     *  unpacks its image (.cyacd: silicon id, revision, checksum type; a line per flash row), switches the Pulse to
     *  DFU mode, connects to its bootloader and programs the image row by row, each row verified by the checksum it
     *  reports, then the application's checksum (metadata row) before the bootloader starts it. */
    @Test
    fun pulseTakesItsImageRowByRowThroughItsBootloader() {
        wearable = WearableStandIn(WearableStandIn.Product.PULSE, address = "C0:FE:DE:00:00:17", firmwareVersion = "1.0.16")
        val device = connect()
        // paired with this phone before, as the update asks of a Pulse from firmware 1.0.16 on
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(wearable.address))
            .setBondState(BluetoothDevice.BOND_BONDED)
        screen = Robolectric.buildActivity(OnboardingActivity::class.java, Intent(app, OnboardingActivity::class.java)
            .setAction("com.fendebex.pulse.ACTION_SETUP_FIRMWARE_CHECK").putExtra(OnboardingActivity.FROM_DEVICE_SETTINGS, true)
            .putExtra("com.fendebex.pulse.DEVICES", device as Parcelable)).setup()
        val activity = screen!!.get()
        runUntil { ComposeScreen.texts(activity).any { it.endsWith(" 1.0.17") } }
        ComposeScreen.click(activity, app.getString(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_NOW))

        val model = activity.viewModel
        runUntil { model.dfuState.value == DfuStateEnum.DONE_SUCCEEDED }
        assertEquals(DfuStateEnum.DONE_SUCCEEDED, model.dfuState.value)
        // the bootloader holds the rows of the image Parse serves (the seed's zip)
        val lines = ZipInputStream(File("stubs/parse-server/seed-files/pulse-firmware.zip").inputStream()).use { it.nextEntry; it.bufferedReader().readLines() }
        val rows = lines.drop(1).filter { it.isNotBlank() }.associate { line ->
            val bytes = line.trim().drop(1).chunked(2).map { it.toInt(16).toByte() }
            (bytes[1].toInt() and 0xFF shl 8 or (bytes[2].toInt() and 0xFF)) to bytes.subList(5, bytes.size - 1)
        }
        assertEquals(rows, wearable.pulseRows.entries.associate { it.key.second to it.value.toList() })
    }
}
