/*
 * Names the screens of the firmware-update flow and maps an integer back to one by ordinal.
 */
package com.fendebex.pulse.ui.dfu.enums

enum class DfuStepEnum {

    STEP_DFU_CLOSE_ACTIVITY,
    STEP_DFU_CHANGE_LOG,
    STEP_DFU_KEEP_CLOSE,
    STEP_DFU_LOW_BATTERY,
    STEP_DFU_UPDATING,
    STEP_DFU_SUCCESS;

    companion object {
        private val values = values()
        fun fromInt(value: Int): DfuStepEnum {
            // An integer outside 0 to 5, such as -1 or 6, falls back to STEP_DFU_CHANGE_LOG.
            return values.find { it.ordinal == value } ?: STEP_DFU_CHANGE_LOG
        }
    }
}
