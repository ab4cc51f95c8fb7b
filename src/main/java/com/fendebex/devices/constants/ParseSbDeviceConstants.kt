/*
 * String keys naming device fields: name, MAC address, serial number, three revisions, product
 * identifier and variant, unlock date, three color and three haptic accents, plus a "Core" value.
 */
package com.fendebex.devices.constants

object ParseSbDeviceConstants {
  const val NAME = "name"
  const val MAC_ADDRESS = "macAddress"
  const val SERIAL_NUMBER = "serialNumber"
  const val SOFTWARE_REVISION = "softwareRevision"
  const val FIRMWARE_REVISION = "firmwareRevision"
  const val HARDWARE_REVISION = "hardwareRevision"
  const val PRODUCT_IDENTIFIER = "productIdentifier"
  const val PRODUCT_VARIANT = "productVariant"
  const val UNLOCK_DATE = "unlockDate"
  const val COLOR_ACCENT_1 = "colorAccent1"
  const val COLOR_ACCENT_2 = "colorAccent2"
  const val COLOR_ACCENT_3 = "colorAccent3"
  const val HAPTIC_EFFECT_ACCENT_1 = "hapticEffectAccent1"
  const val HAPTIC_EFFECT_ACCENT_2 = "hapticEffectAccent2"
  const val HAPTIC_EFFECT_ACCENT_3 = "hapticEffectAccent3"
  const val CORE = "Core"
}
