/*
 * Wraps a companion-device pairing request for one MAC address and reports the outcome to a
 * listener, either from an activity result or at once when pairing is already authorized.
 */
package com.fendebex.bluetooth

import android.app.Activity
import android.companion.BluetoothDeviceFilter
import android.companion.CompanionDeviceManager

import com.fendebex.commons.util.SbLog

class SbCompanionRequest() {
  private var companionDeviceManager: CompanionDeviceManager? = null
  private var sbDevicesFilter: BluetoothDeviceFilter? = null
  private var companionDeviceCallback: CompanionDeviceManager.Callback? = null
  val TAG = "SbCompanionRequest - Firmware"

  var macAddress: String? = null
  var listener: SbCompanionRequestListener? = null

  constructor(
    macAddress: String,
    companionDeviceManager: CompanionDeviceManager?,
    companionDeviceCallback: CompanionDeviceManager.Callback?
  ) : this() {
    this.macAddress = macAddress
    this.companionDeviceManager = companionDeviceManager
    this.companionDeviceCallback = companionDeviceCallback
  }

  fun isSuccess(requestCode: Int, resultCode: Int): Boolean {
    var success = false

    // Request code of the companion pairing request
    if (requestCode == 4) {
      // Only request code 4 is handled; for it, success means RESULT_OK, and any other code
      // returns false without notifying the listener.
      success = resultCode == Activity.RESULT_OK
      if (this.listener == null) {
        SbLog.loge(TAG, "pairRequest finished but the listener is null")
      }
      SbLog.log(TAG, "succeeded: ${success}")
      this.listener?.onPairRequestFinished(success)
    }

    return success
  }

  /**
   * Starts no request: it logs and reports success to the listener passed in, not to the listener
   * property.
   */
  fun executeIfNeeded(listener: SbCompanionRequestListener?) {
    SbLog.log(TAG, "Device companion request already authorized")
    listener?.onPairRequestFinished(true)
  }

  interface SbCompanionRequestListener {
    fun onPairRequestFinished(success: Boolean)
  }
}
