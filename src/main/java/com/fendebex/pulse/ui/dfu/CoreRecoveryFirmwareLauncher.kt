/*
 * Starts firmware recovery for a CoreDevice that reports recovery mode. After an internet check it
 * queries a firmware record with FirmwareDownloader and downloads that record's "file" ParseFile
 * in the background. It then copies the file into internal storage and opens CoreDfuActivity,
 * passing the device, record, comparison value and file name as extras. Every failure along the
 * way (no record, no file, a download error or an IO error) ends in the same acknowledgement
 * dialog. The public entry point returns as soon as the device qualifies, so callers learn the
 * outcome only from the new screen or the dialog.
 */
package com.fendebex.pulse.ui.dfu

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.parse.GetFileCallback
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.R
import com.fendebex.commons.util.FileUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.utilities.FirmwareDownloader
import java.io.IOException

object CoreRecoveryFirmwareLauncher {

    private const val TAG = "CoreRecoveryFirmwareLauncher"
    /**
     * Written into the device's batteryPercentage just before the DFU screen is launched.
     */
    private const val RECOVERY_MODE_SAFE_BATTERY_LEVEL = 100

    @JvmStatic
    @JvmOverloads
    fun startFromRecoveryMode(
        activity: FragmentActivity,
        device: SbDevice,
        finishSource: Boolean = true,
    ): Boolean {
        // Non-Core devices and Core devices outside recovery mode both return false with no side
        // effects, so callers can take another path.
        val coreDevice = device as? CoreDevice ?: return false
        if (!coreDevice.isInRecoveryMode) {
            return false
        }

        // The query is started only from this block, and the true returned below does not wait for
        // it or reflect its result.
        NetworkDialogUtils.runWithInternetCheck(activity) {
            queryFirmware(activity, coreDevice, finishSource)
        }

        return true
    }

    private fun queryFirmware(
        activity: FragmentActivity,
        device: CoreDevice,
        finishSource: Boolean,
    ) {
        val firmwareDownloader = FirmwareDownloader()
        firmwareDownloader.setQueryListener(object : FirmwareDownloader.FirmwareQueryListener {
            override fun onFirmwareQueried(parseObject: ParseObject?, firmwareComparison: Int) {
                // A missing record and a record with no "file" entry both lead to the error dialog
                // instead of a download.
                val parseFile = parseObject?.getParseFile("file")
                if (parseObject == null || parseFile == null) {
                    showFirmwareRecoveryError(activity)
                    return
                }

                // The comparison value is passed on unchanged and becomes the FIRMWARE_COMPARISON
                // extra.
                downloadFirmwareFile(activity, device, parseObject, parseFile, firmwareComparison, finishSource)
            }

            override fun onInternetError(e: Exception) {
                e?.let { SbLog.log(it) }
                showFirmwareRecoveryError(activity)
            }
        })

        firmwareDownloader.query(device)
    }

    private fun downloadFirmwareFile(
        activity: FragmentActivity,
        device: CoreDevice,
        parseObject: ParseObject,
        parseFile: ParseFile,
        firmwareComparison: Int,
        finishSource: Boolean,
    ) {
        // On success the file is copied into internal storage under its own name, and only that
        // name, not a full path, is sent on as the "file_path" extra.
        parseFile.getFileInBackground(GetFileCallback { file, e ->
            if (e == null && file != null) {
                try {
                    FileUtils.storeFileInInternalStorage(activity, file, file.name)
                    startDfuActivity(activity, device, parseObject, firmwareComparison, file.name, finishSource)
                } catch (ioException: IOException) {
                    SbLog.loge(TAG, "IO exception while saving recovery firmware: $ioException")
                    showFirmwareRecoveryError(activity)
                }
            } else {
                e?.let { SbLog.log(it) }
                showFirmwareRecoveryError(activity)
            }
        }, { })
    }

    private fun startDfuActivity(
        activity: FragmentActivity,
        device: CoreDevice,
        parseObject: ParseObject,
        firmwareComparison: Int,
        firmwareFilePath: String,
        finishSource: Boolean,
    ) {
        // The device is changed before it is put into the intent, so the extra carries these
        // values.
        device.batteryPercentage = RECOVERY_MODE_SAFE_BATTERY_LEVEL
        device.isInRecoveryMode = true

        val nextActivityIntent = Intent(activity, CoreDfuActivity::class.java).apply {
            putExtra(DfuViewModel.DEVICE_TO_UPGRADE, device)
            putExtra(DfuViewModel.PARSE_OBJECT, parseObject)
            putExtra(DfuViewModel.FIRMWARE_COMPARISON, firmwareComparison)
            // This key is a plain literal, not one of the DfuViewModel constants, so the receiving
            // side must use the same string.
            putExtra("file_path", firmwareFilePath)
        }
        activity.startActivity(nextActivityIntent)
        // With finishSource false the calling screen stays on the back stack under the DFU screen.
        if (finishSource) {
            activity.finish()
        }
    }

    private fun showFirmwareRecoveryError(activity: FragmentActivity) {
        // Skipping a finishing activity or one whose state is already saved avoids the
        // IllegalStateException that committing a DialogFragment after onSaveInstanceState would
        // throw.
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) {
            return
        }

        // The same title and no-internet message are shown for every failure, including local
        // storage errors.
        BasicMaterialDialog.getInstance(
            activity.getString(R.string.BLUETOOTH_ERROR_FOTA_FETCH_FROM_CLOUD_TITLE),
            activity.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
            null,
            activity.getString(R.string.GENERAL_ACKNOWLEDGE),
            null,
            null,
        ).show(activity.supportFragmentManager, "coreRecoveryFirmwareError")
    }
}
