/*
 * Lays out a fixed five-row calibration list for one device: position 0 is a separator, 1 and 3
 * are tappable titles, and 2 and 4 are centred descriptions. getItemViewType picks a view type for
 * each position, onCreateViewHolder inflates the layout for that type, and onBindViewHolder sets
 * the text and click handlers by position, enabling the touch rows only when the device firmware
 * is recent enough.
 */
package com.fendebex.pulse.ui.debug

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.pulse.R
import com.fendebex.commons.R as CommonsR

class DebugCalibrationAdapter(
    private val device: SbDevice,
    private val onMotorCalibration: () -> Unit,
    private val onTouchCalibration: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; each must map to exactly one
     * layout.
     */
    private companion object {
        const val SEPARATOR_TYPE = 0
        const val ROW_TYPE = 1
        const val INFO_TYPE = 2

        // Lowest firmware that supports capacitive touch recalibration
        val MIN_TOUCH_FIRMWARE = SemanticVersion("1.0.19")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            SEPARATOR_TYPE -> {
                val itemView = inflater
                    .inflate(R.layout.row_separator, parent, false)
                // The separator holder has no binding logic, and onBindViewHolder returns early
                // for it.
                object : RecyclerView.ViewHolder(itemView) {}
            }

            ROW_TYPE -> {
                val itemView = inflater
                    .inflate(R.layout.row_app_settings_status_text, parent, false)
                DebugCalibrationRowViewHolder(itemView)
            }

            INFO_TYPE -> {
                val itemView = inflater
                    .inflate(R.layout.row_description, parent, false)
                // Description rows reuse the row holder, so row_description must contain the
                // textView id it looks up.
                DebugCalibrationRowViewHolder(itemView)
            }

            else -> error("Unknown calibration row type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DebugCalibrationRowViewHolder) return

        // A recycled holder may still carry another position's grey colour, centred gravity or
        // listener, so it is reset before each bind.
        holder.reset()

        // True when the firmware revision compares equal to or above 1.0.19; it decides both the
        // touch title and its description.
        val isCapSenseSupported = device.firmwareRevision >= MIN_TOUCH_FIRMWARE

        when (position) {
            1 -> {
                holder.textView.setText(CommonsR.string.DEVICE_SETTINGS_ALERT_TITLE_MOTOR_RECALIBRATION)
                holder.itemView.setOnClickListener { onMotorCalibration() }
            }

            2 -> {
                holder.textView.setText(CommonsR.string.MOTOR_CALIBRATION_DESCRIPTION)
                holder.textView.gravity = Gravity.CENTER_HORIZONTAL
                holder.itemView.setOnClickListener { onMotorCalibration() }
            }

            3 -> {
                holder.textView.setText(CommonsR.string.DEVICE_SETTINGS_TROUBLESHOOTING_MENU_ITEM_TITLE_CAPACITIVE_TOUCH_RECALIBRATION)
                if (isCapSenseSupported) {
                    holder.itemView.setOnClickListener { onTouchCalibration() }
                } else {
                    holder.textView.setTextColor(Color.DKGRAY)
                }
            }

            4 -> {
                holder.textView.gravity = Gravity.CENTER_HORIZONTAL
                holder.textView.setText(
                    if (isCapSenseSupported) {
                        CommonsR.string.CAPACITIVE_TOUCH_DESCRIPTION
                    } else {
                        CommonsR.string.DEVICE_SETTINGS_TROUBLESHOOTING_MENU_ITEM_SUBTITLE_UNSUPPORTED_DEVICE
                    }
                )
            }
        }
    }

    override fun getItemCount() = 5

    /**
     * Position 0 falls to the else branch as a separator; this mapping must agree with the
     * positions handled in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        1 -> ROW_TYPE
        2, 4 -> INFO_TYPE
        3 -> ROW_TYPE
        else -> SEPARATOR_TYPE
    }

}
