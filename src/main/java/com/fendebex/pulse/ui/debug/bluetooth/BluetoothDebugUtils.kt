/*
 * Maps boolean device settings to localized labels for the Bluetooth debug screen, each function
 * picking one of two string resources through ContextUtils.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils

object BluetoothDebugUtils {

    /**
     * Any false value reads as the left option, since there is no third case.
     */
    fun getStringForWristPlacementValue(context: Context, isRightWrist: Boolean): String {
        return when {
            isRightWrist -> ContextUtils.getStringRes(context, R.string.RIGHT_OPTION)
            else -> ContextUtils.getStringRes(context, R.string.LEFT_OPTION)
        }
    }

    /**
     * True gives the enabled label and false the disabled one.
     */
    fun getStringForMetronomeLights(context: Context, isVisualEnabled: Boolean): String {
        return when {
            isVisualEnabled -> ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_DETAIL_ENABLED)
            else -> ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
        }
    }
}
