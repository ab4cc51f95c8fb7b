/*
 * Converts raw battery values from a device into display percentages. While charging, the raw
 * value is returned unchanged. While discharging, the last 15 raw values are kept newest-first and
 * averaged, and the average is held so it does not rise once more than 20 readings have arrived.
 * It is also stepped down by one when 15 processed values are all equal, then mapped through
 * BATTERY_DISPLAY. A charging reset or clearBatteryQueue empties both lists and the counter, so
 * averaging starts over.
 */
package com.fendebex.devices.arch.chargeable

import com.fendebex.commons.util.SbLog
import kotlin.math.abs

class PulseBatteryReading : BatteryReading() {
    /**
     * Counts discharging readings since the last clear; it is only compared against 20 to turn on
     * the no-increase rule.
     */
    var numRawBatteryValsReceived = 0
    var rawBatteryValueArray = ArrayList<Int>()
    var processedBatteryValueArray = ArrayList<Int>()

    private val batteryDisplay = BATTERY_DISPLAY

    override fun displayValueForRawValue(rawBatteryValue: Int, isCharging: Boolean): Int {
        // Stays -1 when the table is empty or the processed value falls outside 0..100.
        var bar = -1
        if (batteryDisplay.isNotEmpty()) {
            if(isCharging) {
                // While charging, the raw value is shown directly, without averaging or the lookup
                // table. Both lists keep the 15-entry limit.
                rawBatteryValueArray.add(0, rawBatteryValue)
                processedBatteryValueArray.add(0, rawBatteryValue)
                if (rawBatteryValueArray.size > 15) rawBatteryValueArray.removeAt(rawBatteryValueArray.size - 1)
                if (processedBatteryValueArray.size > 15) processedBatteryValueArray.removeAt(processedBatteryValueArray.size - 1)
                bar = rawBatteryValue
            } else {
                rawBatteryValueArray.add(0, rawBatteryValue)
                numRawBatteryValsReceived++

                if (rawBatteryValueArray.size > 15) {
                    rawBatteryValueArray.removeAt(rawBatteryValueArray.size - 1)
                }
                // The list is never empty here because a value was just added. Integer division
                // truncates, e.g. raw 50 and 51 give 101 / 2 = 50.
                val batteryAverage = rawBatteryValueArray.sum() / rawBatteryValueArray.size
                processedBatteryValueArray.add(0, batteryAverage)
                if (processedBatteryValueArray.size > 15) {
                    processedBatteryValueArray.removeAt(processedBatteryValueArray.size - 1)
                }
                // the processed vals should never increase
                if (processedBatteryValueArray.size > 1 && numRawBatteryValsReceived > 20 && processedBatteryValueArray[0] > processedBatteryValueArray[1]) {
                    processedBatteryValueArray[0] = processedBatteryValueArray[1]
                }
                // if the reading stays the same for 15 iterations,
                // lower the latest value by one
                if (processedBatteryValueArray.size == 15) {
                    var sumOfAbsoluteDifferences = 0
                    var adjacentValue = 0
                    for ((index, value) in processedBatteryValueArray.withIndex()) {
                        if (index > 0) {
                            sumOfAbsoluteDifferences += abs(value - adjacentValue)
                        }
                        adjacentValue = value
                    }
                    if (sumOfAbsoluteDifferences == 0) {
                        processedBatteryValueArray[0] = processedBatteryValueArray[0] - 1
                    }
                }
                // Values 0..99 index the table directly, e.g. 10 maps to 11.
                if (processedBatteryValueArray[0] >= 0 && processedBatteryValueArray[0] < 100) {
                    bar = batteryDisplay[processedBatteryValueArray[0]]
                    SbLog.log(TAG, "Handling raw battery value: raw %d -> display %d".format(rawBatteryValue, processedBatteryValueArray[0]))
                } else {
                    // The table has only 100 entries, so 100 is shown as 100 without lookup; any
                    // other value leaves bar at -1.
                    if (processedBatteryValueArray[0] == 100) {
                        bar = 100
                        SbLog.logw(TAG, "Setting the battery to 100")
                    } else {
                        SbLog.loge(TAG, "BATTERY_DISPLAY index is out of bounds, do not update the battery display. Index: %d".format(processedBatteryValueArray[0]))
                    }
                }
            }
        }
        SbLog.log(TAG, "updateBatteryPercentageWithRawValue finished: $bar")
        return bar
    }

    /**
     * Entries are removed, so the next readings start a fresh average.
     */
    fun clearBatteryQueue() {
        numRawBatteryValsReceived = 0
        processedBatteryValueArray.clear()
        rawBatteryValueArray.clear()
    }

    /**
     * Only a charging reset clears history. A discharging reset keeps the lists and also skips
     * super, so the stored charge flag is left unchanged.
     */
    override fun reset(isCharging: Boolean) {
        if (isCharging) {
            super.reset(isCharging)
            clearBatteryQueue()
        }
    }

    companion object {
        /**
         * Has 100 entries, indexed by the processed average 0..99.
         */
        val BATTERY_DISPLAY = intArrayOf(
            1, 1, 2, 4, 6,
            7, 8, 9, 9, 10,
            11, 12, 13, 14, 15,
            17, 18, 19, 20, 20,
            20, 20, 20, 21, 22,
            23, 25, 27, 29, 30,
            31, 32, 33, 34, 35,
            36, 37, 38, 39, 40,
            40, 41, 42, 43, 44,
            45, 46, 47, 48, 49,
            50, 51, 52, 53, 54,
            55, 56, 57, 58, 59,
            60, 62, 63, 65, 66,
            68, 69, 71, 72, 74,
            75, 76, 78, 79, 80,
            82, 84, 86, 88, 90,
            92, 93, 94, 95, 96,
            97, 98, 98, 98, 99,
            99, 99, 100, 100, 100,
            100, 100, 100, 100, 100
        )
    }
}
