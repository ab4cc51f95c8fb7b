/*
 * Sends the two settings commands one after the other and stops at the first failure, returning
 * that failure unchanged. On success it collects each receipt in the order the commands ran.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

/** Writes the user installation id and, when requested, unlocks first use. */
internal suspend fun initializeCoreOwnership2(
  device: WearableDevice,
  userInstallationId: String,
  shouldUnlock: Boolean,
): BleResult<List<CoreDeviceSettingsCommandReceipt>> {
  // Bound only on success, because the failure branch returns before this is read.
  val receipt: CoreDeviceSettingsCommandReceipt
  when (
    val identityWrite: BleResult<CoreDeviceSettingsCommandReceipt> =
      device.settings.setUserInstallationId(
      userInstallationId,
      )
  ) {
    is BleResult.Failure -> return identityWrite
    is BleResult.Success -> receipt = identityWrite.value
  }
  // When shouldUnlock is false, the list holds one receipt and unlockFirstUse is never sent.
  if (!shouldUnlock) return BleResult.Success(listOf(receipt))
  val unlockReceipt: CoreDeviceSettingsCommandReceipt
  when (
    val unlock: BleResult<CoreDeviceSettingsCommandReceipt> =
      device.settings.unlockFirstUse()
  ) {
    is BleResult.Failure -> return unlock
    is BleResult.Success -> unlockReceipt = unlock.value
  }
  // Identity receipt first, unlock receipt second.
  return BleResult.Success(listOf(receipt, unlockReceipt))
}
