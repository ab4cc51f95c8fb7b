/*
 * Integer constants for battery handling, including alert thresholds and -1 for an undefined
 * level.
 */
package com.fendebex.devices.constants

object BatteryConstants {

  const val BATTERY_VALUE_AVG_MEMORY = 15

  const val NUM_RAW_VALS_THRESHOLD_POS_SLOPE = 20

  const val BATTERY_CRITICAL_PERCENTAGE = 10

  const val BATTERY_LEVEL_TO_SHOW_ALERT_ON_CONNECTION = 20

  const val BATTERY_LEVEL_UNDEFINED = -1

}
