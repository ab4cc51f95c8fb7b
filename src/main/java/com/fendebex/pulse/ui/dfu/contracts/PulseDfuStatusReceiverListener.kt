/*
 * A callback contract for a firmware write. It reports row progress, asks for a given row to be
 * written, and signals completion or an error. It also exposes the writer, the flash rows, the row
 * range and the chip identifiers the write works with.
 */
package com.fendebex.pulse.ui.dfu.contracts

import androidx.fragment.app.FragmentActivity

import com.fendebex.bluetooth.dfu.pulseutils.PulseDfuFirmwareWrite
import com.fendebex.bluetooth.dfu.pulseutils.PulseDfuFlashRowModel

import java.util.ArrayList

interface PulseDfuStatusReceiverListener {
    fun showProgress(programRowNo: Int, rowListSize: Int)
    fun writeProgrammableData(rowPosition: Int)
    fun firmwareUpdateFinished()
    fun showErrorDialogMessage(message: String, value: Boolean)

    fun getActivityContext(): FragmentActivity?

    var otaFirmwareWrite: PulseDfuFirmwareWrite?

    var flashRowList: ArrayList<PulseDfuFlashRowModel>?
    var startRow: Int
    var endRow: Int
    var checkSumType: String?
    var siliconId: String?
    var siliconRev: String?
}
