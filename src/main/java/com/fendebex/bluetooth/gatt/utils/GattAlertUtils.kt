package com.fendebex.bluetooth.gatt.utils

object GattAlertUtils {

	private val lowBatteryAlertLevels = listOf(
			20,
			10
	)

	/**
	 * Returns true if the current battery level has just dropped to or below
	 * one of the alert levels (20% or 10%).
	 */
	fun isBatteryPercentageNowUnderLowLevelButWasNotBefore(
			previousBatteryPercentage: Int,
			currentBatteryPercentage: Int) : Boolean {

		return when {
			// Negative current readings never alert.
			currentBatteryPercentage <= -1 -> {
				false
			}
			// If this is initial step - don't check previous level;
			previousBatteryPercentage == -1 -> {
				// -1 means no previous reading, so any current level at or below an alert level
				// alerts, e.g. 15.
				if (lowBatteryAlertLevels.isEmpty())
					false
				else {
					var result = false

					for (alertLevel in lowBatteryAlertLevels) {
						if (currentBatteryPercentage <=  alertLevel) {
							result = true
							break
						}
					}

					result
				}

			}
			else -> {
				if (lowBatteryAlertLevels.isEmpty())
					false
				else {
					var result = false

					// Alerts only on crossing a level: 25 -> 18 alerts, 18 -> 15 does not, 15 ->
					// 10 does.
					for (alertLevel in lowBatteryAlertLevels) {
						if (currentBatteryPercentage <=  alertLevel &&
								previousBatteryPercentage > alertLevel) {
							result = true
							break
						}
					}

					result
				}
			}
		}
	}
}
