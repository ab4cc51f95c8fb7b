/*
 * Handles the result of a firmware version query for one device by caching it, then deciding
 * whether to show an update reminder. Pulse devices get the dialog at once. Core devices first
 * have their update file stored, and the dialog comes later through CoreDfuStoredListener. Query
 * failures are only logged.
 */
package com.fendebex.pulse.ui.metronome

import android.app.Activity
import com.parse.ParseObject
import com.fendebex.commons.util.FileUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.pulse.ui.settings.device.FirmwareUpdateCache
import com.fendebex.pulse.utilities.FirmwareDownloader
import com.fendebex.pulse.utilities.Utils

class FirmwareQueryResultListener(
    private val device: SbDevice,
    private val activity: MainActivity
) : FirmwareDownloader.FirmwareQueryListener {
    override fun onFirmwareQueried(parseObject: ParseObject?, firmwareComparison: Int) {
        // Cache the query result for this device.
        FirmwareUpdateCache.put(device, parseObject, firmwareComparison)

        // No firmware update prompt above Android 12.
        if (Utils.checkIfItsAboveAndroid12()) return

        // Remind at most once a week.
        val lastReminder = device.lastFirmwareUpdateReminderDate
        // A null last reminder date counts as never reminded, so the prompt may go ahead.
        if (lastReminder != null && !SbTimeUtils.isDateOlderThanAWeek(lastReminder)) return

        // Prompt only for comparison results 1 to 3.
        if (firmwareComparison == 3 || firmwareComparison == 2 || firmwareComparison == 1) {
            // Device types other than pulse and core get no prompt.
            when (device.sbDeviceType()) {
                SbDeviceType.PULSE_DEVICE -> {
                    activity.showFirmwareUpdateReminderDialog(device, parseObject, firmwareComparison, null)
                }

                SbDeviceType.CORE_DEVICE -> {
                    // The dialog waits for the stored file name, which arrives in
                    // CoreDfuStoredListener.onFileStoringSucceeded.
                    FileUtils.storeCoreDfuFile(
                        activity as Activity,
                        parseObject,
                        CoreDfuStoredListener(activity, device, parseObject, firmwareComparison)
                    )
                }

                else -> Unit
            }
        }
    }

    override fun onInternetError(e: Exception) {
        SbLog.log(e)
    }
}
