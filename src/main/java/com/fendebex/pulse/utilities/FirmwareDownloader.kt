/*
 * Looks up firmware records in Parse for a device and reports, through a listener, the newest one
 * that is newer than the device's firmware and needs no more than this app's minimum software
 * revision. query picks the table and filters by device type, orders by creation time descending
 * and runs in the background; the callback walks the results and stops at the first match.
 * setQueryListener must be called before query, since results go only to the listener held when
 * the callback runs.
 */
package com.fendebex.pulse.utilities

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseErrorHandler
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion

/**
 * Class to retrieve firmware files from Parse.
 */
class FirmwareDownloader {

  interface FirmwareQueryListener {
    /**
     * firmwareComparison is -1 for a null device, 0 when nothing newer was found, and otherwise
     * the device revision compared with the selected one.
     */
    fun onFirmwareQueried(parseObject: ParseObject?, firmwareComparison: Int)
    fun onInternetError(e: Exception)
  }

  private val TAG: String = this.javaClass.simpleName

  private var listener: FirmwareQueryListener? = null

  fun setQueryListener(listener: FirmwareQueryListener) {
    this.listener = listener
  }

  /**
   * Parse query used to retrieve the list of firmwares with the desired properties. When the query ends, the
   * listener is notified with the newest compatible firmware, if any.
   */
  fun query(firmwareDevice: SbDevice?) {

    if (firmwareDevice == null) {
      val errorMessage = "Device is null"
      SbLog.loge(TAG, errorMessage)
      listener?.onFirmwareQueried(null, -1)
      return
    }

    // Compatible revisions are in an array: hence we need a list with only one element
    val compatibleHardwareRevisions = ArrayList<String>()
    compatibleHardwareRevisions.add(firmwareDevice.hardwareRevision.toString())

    val isCoreDevice = firmwareDevice is CoreDevice
    // Core devices use their own table and are filtered by modelVersion only; their hardware
    // revision is checked per record later in isCompatibleWithCoreHardware.
    val firmwareTableName = if (isCoreDevice) "CoreFirmware" else "Firmware"
    val query = ParseQuery.getQuery<ParseObject>(firmwareTableName)

    if (firmwareDevice is PulseDevice) {
      // Pulse devices are matched on model number and on the array column containing the device's
      // hardware revision; other device types get no filter.
      query.whereEqualTo("modelNumber", firmwareDevice.productModelNumber)
      query.whereContainedIn("compatibleHardwareRevision", compatibleHardwareRevisions)
    } else if (isCoreDevice) {
      query.whereEqualTo("modelVersion", Integer.parseInt("1"))
    }

    // Newest first, so the loop's first compatible newer record is the latest one.
    query.orderByDescending("createdAt")

    query.findInBackground(FindCallback { availableFirmwaresList, e ->
      if (e != null) {
        when (e.code) {
          ParseException.CONNECTION_FAILED -> {
            if (listener != null) {
              listener!!.onInternetError(e)
            }
          }
          // A not-found error is reported as no update, the same as an empty result.
          ParseException.OBJECT_NOT_FOUND -> {
            SbLog.logw("up to date?")
            if (listener != null) {
              listener!!.onFirmwareQueried(null, 0)
            }
          }
          else -> {
            ParseErrorHandler.handleParseError(e)
            listener?.onInternetError(e)
          }
        }

      } else {
        // In this case the listener is not called at all.
        if (availableFirmwaresList == null) {
          SbLog.loge(TAG, "Null availableFirmwaresList retrieved from Parse")
          return@FindCallback
        }

        if (availableFirmwaresList.isNotEmpty()) {
          var selectedFirmware: ParseObject? = null
          for (fw in availableFirmwaresList) {
            if (firmwareDevice is CoreDevice) {
              if (!isCompatibleWithCoreHardware(fw, firmwareDevice)) continue //Parse Firmware is not a match
            }

            // The !! throws if a record lacks firmwareRevision or minimumSoftwareRevision.
            val firmwareVersion = SemanticVersion(fw.getString("firmwareRevision")!!)

            val updateRevision = firmwareVersion.compareTo(firmwareDevice.firmwareRevision) //>0 if remote is newer than local

            val fwMinimumSoftwareRevision = SemanticVersion(fw.getString("minimumSoftwareRevision")!!)
            val minimumSoftwareRevision = minimumSoftwareRevisionForFirmware(firmwareDevice)

            val minimumSoftwareVersion = SemanticVersion(minimumSoftwareRevision)
            // Example for a Pulse device: the required minimum 4.0.0 against a record needing
            // 3.5.0 passes, while a record needing 4.1.0 is skipped even if it is newer.
            val compatibleSoftware = minimumSoftwareVersion.compareTo(fwMinimumSoftwareRevision) >= 0

            if (updateRevision > 0 && compatibleSoftware) {
              selectedFirmware = fw
              break
            }
          }

          // Stays 0 when no record qualified, even if the list was non-empty.
          var firmwareComparison = 0

          if (selectedFirmware != null) {
            val differenceInRevisions = firmwareDevice.firmwareRevision.compareTo(selectedFirmware.getString("firmwareRevision"))

            firmwareComparison = differenceInRevisions // >0 if local is newer than remote
          }

          if (listener != null) {
            listener!!.onFirmwareQueried(selectedFirmware, firmwareComparison)
          }
        } else {
          if (listener != null) {
            listener!!.onFirmwareQueried(null, 0)
          }
        }// no update in table, local firmware is up to date
      }
    })
  }

  /**
   * A core in recovery mode that reports hardware 0.0.0 accepts any record; otherwise the record's
   * compatibleHardwareRevision list must contain the device's revision, and a missing list rejects
   * it.
   */
  private fun isCompatibleWithCoreHardware(fw: ParseObject, coreDevice: CoreDevice): Boolean {

    // core in recovery mode
    if (coreDevice.isInRecoveryMode && coreDevice.hardwareRevision.toString() == "0.0.0") return true

    // check if the firmware is compatible with the Hw revision
    val compatibleHardwareRevisionsList: List<String>? = fw.getList("compatibleHardwareRevision")
    val hardwareRevisionCore = coreDevice.hardwareRevision.toString()

    if (compatibleHardwareRevisionsList == null || !compatibleHardwareRevisionsList.contains(hardwareRevisionCore)) return false

    return true
  }

  /**
   * Core devices require 2.0.0 and all others 4.0.0; this is compared against each record's
   * minimumSoftwareRevision.
   */
  private fun minimumSoftwareRevisionForFirmware(sbDevice: SbDevice): String {
    if (sbDevice is CoreDevice) {
      return "2.0.0"
    }
    return "4.0.0"
  }
}
