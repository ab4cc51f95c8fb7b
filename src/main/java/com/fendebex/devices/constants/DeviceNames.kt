/*
 * Derives the names shown for devices. displayName prefers the device's own name. When that is
 * blank it falls back to defaultName. For a CoreDevice, defaultName tries the screen title built
 * from identifier and variant, then productName, then "Core". Any other device gets "Pulse".
 */
package com.fendebex.devices.constants

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice

object DeviceNames {
    const val core = "Core"
    const val core_two = "Core 2"
    const val steel = "Core Steel"
    const val core_steel_two = "Core Steel 2"
    const val spark = "Spark"
    const val any = "Device"

    /**
     * the advertised name prefix of the Core Steel editions
     */
    const val core_ste_default_advertised_prefix = "Core Ste"
    const val pulse = "Pulse"   // used as fallback screen title

    /**
     * ifBlank also treats whitespace-only names as missing.
     */
    fun displayName(device: SbDevice): String {
      return device.name.ifBlank {
        defaultName(device)
      }
    }

    fun defaultName(device: SbDevice): String {
      return if (device is CoreDevice) {
        getScreenTitle(device).ifBlank {
          device.productName.ifBlank {
            core
          }
        }
      } else {
        pulse
      }
    }

    /**
     * Uses exact equality, so a name that only starts with one of these or adds a suffix returns
     * false.
     */
    fun isCoreFamilyDefaultName(name: String): Boolean {
      return name == core
              || name == core_two
              || name == spark
              || name == steel
              || name == core_steel_two
              || name == core_ste_default_advertised_prefix
    }

  /**
   * STEEL and CARBON share the Steel titles. An INVALID identifier yields an empty string, which
   * defaultName treats as blank and skips.
   */
  fun getScreenTitle(device: SbDevice): String {
      return when (device) {
        is CoreDevice -> {
            when (device.productIdentifer) {
                CoreProductIdentifier.SPARK -> spark
                CoreProductIdentifier.CORE -> {
                    when (device.productVariant) {
                        CoreProductVariant.STEEL -> steel
                        CoreProductVariant.CARBON -> steel
                        else -> core
                    }
                }
                CoreProductIdentifier.CORE2 -> {
                    when (device.productVariant) {
                        CoreProductVariant.STEEL -> core_steel_two
                        CoreProductVariant.CARBON -> core_steel_two
                        else -> core_two
                    }
                }
                else -> ""
            }
        }
        else -> pulse
      }
    }
}
