/*
 * Once a core device's firmware file has been stored, opens the firmware update reminder dialog
 * with the stored file name and the query result captured at construction.
 */
package com.fendebex.pulse.ui.metronome

import com.parse.ParseObject
import com.fendebex.commons.util.FileUtils
import com.fendebex.devices.SbDevice

class CoreDfuStoredListener(
    private val activity: MainActivity,
    private val device: SbDevice,
    private val parseObject: ParseObject?,
    private val firmwareComparison: Int
) : FileUtils.StoreCoreDfuFileListener {
    override fun onFileStoringSucceeded(fileName: String) {
        activity.showFirmwareUpdateReminderDialog(device, parseObject, firmwareComparison, fileName)
    }
}
