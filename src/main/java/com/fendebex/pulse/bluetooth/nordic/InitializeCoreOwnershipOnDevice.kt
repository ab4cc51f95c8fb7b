package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

/**
 * Writes the user installation id and, when requested, unlocks first use.
 * The receipts of the commands that ran are returned in order.
 */
internal suspend fun initializeCoreOwnershipOnDevice(
  device: WearableDevice,
  userInstallationId: String,
  shouldUnlock: Boolean,
): BleResult<List<CoreDeviceSettingsCommandReceipt>> {
  val receipt: CoreDeviceSettingsCommandReceipt
  // The id write must succeed before unlock is tried; its failure is returned unchanged.
  when (
    val identityWrite: BleResult<CoreDeviceSettingsCommandReceipt> =
      device.settings.setUserInstallationId(
      userInstallationId,
      )
  ) {
    is BleResult.Failure -> return identityWrite
    is BleResult.Success -> receipt = identityWrite.value
  }

  // Without unlock the result holds only the id receipt.
  if (!shouldUnlock) return BleResult.Success(listOf(receipt))

  // An unlock failure drops the id receipt even though that write succeeded; success lists id then
  // unlock.
  when (
    val unlock: BleResult<CoreDeviceSettingsCommandReceipt> =
      device.settings.unlockFirstUse()
  ) {
    is BleResult.Failure -> return unlock
    is BleResult.Success -> return BleResult.Success(listOf(receipt, unlock.value))
  }
}
