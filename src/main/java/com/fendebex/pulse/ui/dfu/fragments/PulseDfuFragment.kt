/*
 * Drives a row-by-row firmware write to a Pulse device from a firmware file. When the view is
 * created it registers a status receiver and observes DFU-ready events. A ready transport starts
 * the pairing progress UI and file preparation, which parses the header synchronously and reads
 * the data rows in a posted message. After that, onFileReadFinished sends the enter-bootloader
 * command, and each writeProgrammableData call sends one command for a given row. The current
 * array id, the byte offset inside the current row and a bootloader state code live in shared
 * preferences, and handlerFlag ties the posted file read to the view's lifetime.
 */
package com.fendebex.pulse.ui.dfu.fragments

import android.content.BroadcastReceiver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fendebex.bluetooth.R
import com.fendebex.bluetooth.dfu.events.DfuEventsHub
import com.fendebex.bluetooth.dfu.pulseutils.CustomFileReader
import com.fendebex.bluetooth.dfu.pulseutils.FileReadStatusUpdater
import com.fendebex.bluetooth.dfu.pulseutils.PulseDfuFirmwareWrite
import com.fendebex.bluetooth.dfu.pulseutils.PulseDfuFlashRowModel
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.dfu.PulseDfuStatusReceiver
import com.fendebex.pulse.ui.dfu.contracts.PulseDfuStatusReceiverListener
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.utilities.Utils

/**
 * The fragment passes itself to the file reader and to the status receiver as their callback.
 */
class PulseDfuFragment : DeviceFirmwareUpdateFragment(), FileReadStatusUpdater, PulseDfuStatusReceiverListener {
    private val TAG = "PulseDfuFragment"

    // Dfu receiver
    private val pulseDfuStatusReceiver: BroadcastReceiver = PulseDfuStatusReceiver(this)

    /**
     * writeProgrammableData writes only rows whose number falls in startRow..endRow; as
     * initialised, the range 0..0 admits only row number 0.
     */
    override var endRow: Int = 0
    override var startRow: Int = 0
    /**
     * siliconId, siliconRev and checkSumType are the first three header fields parsed in
     * prepareFileWriting, and checkSumType goes with every write command.
     */
    override var siliconId: String? = null
    override var siliconRev: String? = null
    override var checkSumType: String? = null
    /**
     * Stays null until the posted read in prepareFileWriting succeeds; writeProgrammableData
     * dereferences it with !!, so an earlier call throws.
     */
    override var flashRowList: ArrayList<PulseDfuFlashRowModel>? = null
    override var otaFirmwareWrite: PulseDfuFirmwareWrite? = null

    // Handler flag
    private var handlerFlag: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on every new view because onDestroyView clears it, and the posted file read runs
        // only while it is true.
        handlerFlag = true
        // register local broadcast, once per view (unregistered in onDestroyView)
        ContextUtils.registerToLocalReceiver(
            activity,
            pulseDfuStatusReceiver,
            Utils.makeGattUpdateIntentFilter()
        )
        // The observer is bound to the view lifecycle, and the replay cache is cleared before
        // handling so the same ready event is not handled again.
        DfuEventsHub.observeDfuReady(viewLifecycleOwner) { event ->
            DfuEventsHub.clearDfuReadyReplayCache()
            onDfuReady(event)
        }
    }

    override fun onDestroyView() {
        // Cleared first so a file read still queued on the looper does nothing once the view is
        // gone.
        handlerFlag = false
        ContextUtils.unregisterFromLocalReceiver(activity, pulseDfuStatusReceiver)
        super.onDestroyView()
    }

    /**
     * A ready transport leads to the progress UI and file preparation; otherwise a cloud exception
     * is logged and a connection error is emitted through the hub.
     */
    private fun onDfuReady(event: DfuEventsHub.DfuReadyEvent) {
        if (event.pulseTransportReady) {
            activity?.runOnUiThread {
                // Inside runOnUiThread this is the main looper, and the zero delay defers the work
                // until after the current message.
                Looper.myLooper()?.let {
                    Handler(it).postDelayed({
                        // The fragment may have been detached before the message runs, and
                        // resources would then be unavailable.
                        if (!isAdded) {
                            return@postDelayed
                        }
                        pairProgressTextView.text = resources.getString(CommonsR.string.DEVICE_FIRMWARE_UPDATE_PAIRING)
                        pairProgressView.setAutoTextSize(true)
                        pairProgressView.setTextScale(1f)
                        pairProgressView.setUnitVisible(true)
                        pairProgressView.setValueAnimated(0f, 100f, 300)
                        tryToPrepareFileWritingOrShowError()
                    }, 0)
                }
            }
        } else {
            SbLog.logToCloudException(TAG, "no pairing, service is null")
            DfuEventsHub.emitDfuError(CommonsR.string.BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE, CommonsR.string.BLUETOOTH_ERROR_FOTA_SERVICE_NOT_FOUND_MESSAGE_PART_1)
        }

    }

    /**
     * Any exception thrown synchronously by preparation, such as a ClassCastException on the file
     * path, ends in the invalid-image dialog with the update button shown.
     */
    private fun tryToPrepareFileWritingOrShowError() {
        try {
            prepareFileWriting()
        } catch (e: Exception) {
            SbLog.logToCloud(e)
            showErrorDialogMessage(resources.getString(CommonsR.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_MESSAGE), true)
        }
    }

    override fun showErrorDialogMessage(message: String, showUpdateButton: Boolean) {
        super.showErrorDialogMessage(message, showUpdateButton)
    }

    override fun showProgress(programRowNo: Int, rowListSize: Int) {
        super.showProgress(programRowNo, rowListSize)
    }

    override fun firmwareUpdateFinished() {
        super.firmwareUpdateFinished()
    }

    /**
     * Returns null while the fragment is not attached.
     */
    override fun getActivityContext(): FragmentActivity? {
        return activity
    }

    /**
     * Each call sends exactly one command: a flash-size query when the array changes, a
     * program-row command that finishes the row, or a 133-byte data packet. The offset saved
     * between calls decides which.
     */
    override fun writeProgrammableData(rowPosition: Int) {

        // position in the current row's data where the previous data packet stopped
        val startBufferPosition = SharedPreferencesUtils.getInt(activity, "PREF_PROGRAM_ROW_START_POS", 0)

        val flashRowModel: PulseDfuFlashRowModel = flashRowList!![rowPosition]

        // get the info of the last sent arrayId
        if (flashRowModel.arrayId != SharedPreferencesUtils.getInt(activity, "PREF_EXTRA_ARRAY_ID", 0)) {
            SbLog.log(TAG, "writeProgrammableData otaGetFlashSizeCmd")
            // The stored default is 0, so a first row with array id 0 sends no flash-size query.
            // After a query this call returns without sending any row data.
            SharedPreferencesUtils.setInt(activity, "PREF_EXTRA_ARRAY_ID", flashRowModel.arrayId)
            val arrayId = byteArrayOf(flashRowModel.arrayId.toByte())

            otaFirmwareWrite?.otaGetFlashSizeCmd(arrayId, checkSumType, 1)

            SharedPreferencesUtils.setString(activity, "PREF_BOOTLOADER_STATE", "50")
            return
        }


        // Rows are written only while the row number lies in the reported range; any other row
        // shows the out-of-bounds dialog instead.
        if (flashRowModel.rowNo.toInt(16) in startRow..endRow) {

            // check if I need to send the row command or only data commands
            if (checkProgramRowCommandToSend(flashRowModel.dataLength - startBufferPosition)) {
                // send the program row cmd
                SbLog.log(TAG, "writeProgrammableData checkProgramRowCommandToSend")

                // split needed because otaProgramRowCmd takes the row number as high and low part
                val rowHigh = flashRowModel.rowNo.substring(0, 2).toLong(16)
                // rowNo needs at least four hex digits, for example "01A3" gives high 1 and low
                // 163.
                val rowLow = flashRowModel.rowNo.substring(2, 4).toLong(16)

                // If data holds fewer bytes than dataLength, the tail of this buffer stays zero.
                val programRowData = ByteArray(flashRowModel.dataLength - startBufferPosition)
                var i = 0
                var sizeOfBytesToSent = startBufferPosition

                // the bounds check keeps the copy inside the row data
                while (i < programRowData.size && sizeOfBytesToSent < flashRowModel.data.size) {
                    programRowData[i++] = flashRowModel.data[sizeOfBytesToSent++]
                }

                otaFirmwareWrite?.otaProgramRowCmd(rowHigh, rowLow, flashRowModel.arrayId, programRowData, checkSumType)

                SharedPreferencesUtils.setString(activity, "PREF_BOOTLOADER_STATE", "57")

                // The row is complete, so the next row starts at offset 0.
                SharedPreferencesUtils.setInt(activity, "PREF_PROGRAM_ROW_START_POS", 0)

            } else {

                SbLog.log(TAG, "writeProgrammableData MAX_DATA_SIZE achieved")

                // This branch runs only when more than 133 bytes remain, so the packet is full
                // whenever data holds dataLength bytes.
                val packetData = ByteArray(133)

                var i = 0
                var bufferPos = startBufferPosition

                // the bounds check keeps the copy inside the row data
                while (i < packetData.size && bufferPos < flashRowModel.data.size) {
                    packetData[i++] = flashRowModel.data[bufferPos++]
                }

                otaFirmwareWrite?.otaProgramRowSendDataCmd(packetData, checkSumType)

                SharedPreferencesUtils.setString(activity, "PREF_BOOTLOADER_STATE", "55")
                // Saves start plus 133 so the next call continues from there.
                SharedPreferencesUtils.setInt(activity, "PREF_PROGRAM_ROW_START_POS", bufferPos)

            }

        } else {
            // Uses an empty message when the fragment has no activity.
            showErrorDialogMessage(activity?.resources?.getString(R.string.alert_message_row_out_of_bounds_error) ?: "", true)
        }
    }

    /**
     * Registered as the reader's status updater in prepareFileWriting, and it stores state code 56
     * before entering the bootloader.
     */
    override fun onFileReadFinished() {
        SbLog.log(TAG, "👌 On file line read completed with a ready Nordic DFU transport")
        SharedPreferencesUtils.setString(activity, "PREF_BOOTLOADER_STATE", "56")
        SbLog.log(TAG, "👉 Executing Enter Bootloader Command…")
        otaFirmwareWrite?.otaEnterBootLoaderCmd(checkSumType)
    }

    private fun prepareFileWriting() {
        SbLog.log(TAG, "prepareFileWriting")
        // reset all important stuff
        SharedPreferencesUtils.setInt(activity, "PREF_PROGRAM_ROW_NO", 0)
        SharedPreferencesUtils.setInt(activity, "PREF_PROGRAM_ROW_START_POS", 0)
        // A new writer per preparation, so no command state carries over from an earlier attempt.
        otaFirmwareWrite = PulseDfuFirmwareWrite(OnboardingActivity:: class.java)

        try {
            val customFileReader = CustomFileReader(viewModel.filePath.value as String)
            customFileReader.setFileReadStatusUpdater(this)
            // Fewer than three header entries throws IndexOutOfBoundsException, which the outer
            // catch turns into the invalid-image dialog.
            val firmwareHeaderInfos = customFileReader.analyseFileHeader()
            siliconId = firmwareHeaderInfos[0]
            siliconRev = firmwareHeaderInfos[1]
            checkSumType = firmwareHeaderInfos[2]
            SbLog.log(TAG, "SiliconId: $siliconId")
            SbLog.log(TAG, "SiliconRev: $siliconRev")
            SbLog.logi(TAG, "CheckSumType: $checkSumType")
            Looper.myLooper()?.let { looper ->
                Handler(looper).postDelayed({
                    // Exceptions in this runnable escape the outer try, so they are caught here,
                    // and flashRowList then keeps its previous value.
                    if (handlerFlag) {
                        try {
                            flashRowList = customFileReader.readDataLines()
                        } catch (ex: IndexOutOfBoundsException) {
                            SbLog.loge(TAG, "⚠️ INDEX OUT OF BOUNDS")
                            showErrorDialogMessage(resources.getString(CommonsR.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_MESSAGE), true)
                        } catch (ex: NullPointerException) {
                            SbLog.loge(TAG, "⚠️ INVALID FILE: NullPointerException")
                            showErrorDialogMessage(resources.getString(CommonsR.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_MESSAGE), true)
                        } finally {
                            // Logs "zero" when the list is still null.
                            SbLog.log(TAG, "👓 total lines read: ${flashRowList?.size ?: "zero"}")
                        }
                    }
                }, 0)
            }
        } catch (ex: IndexOutOfBoundsException) {
            SbLog.loge(TAG, "⚠️ INVALID FILE IndexOutOfBoundsException")
            showErrorDialogMessage(resources.getString(CommonsR.string.BLUETOOTH_ERROR_FOTA_INVALID_IMAGE_MESSAGE), true)
        }
    }

    private fun checkProgramRowCommandToSend(totalSize: Int): Boolean {
        // Same 133-byte limit as the data packet, so a remainder that fits in one packet goes out
        // with the program-row command.
        return totalSize <= 133
    }
}
