/*
 * Opens a color picker dialog and reports the confirmed color as an SbDeviceColor built from its
 * red, green and blue channels. The caller supplies a ColorPickerListener. The dialog's positive
 * button splits the picked packed color into channels and passes the result to that listener.
 */
package com.fendebex.pulse.utilities

import android.content.Context
import android.graphics.Color
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.fendebex.commons.R
import com.fendebex.devices.arch.data.SbDeviceColor

object ColorDialogPickerUtils {

    interface ColorPickerListener {
      fun onColorSelected(value: SbDeviceColor)
    }

    /**
     * A null context shows nothing and never calls the listener. lightTheme only chooses between
     * the light and dark dialog styles.
     */
    fun colorPickerAlert(context: Context?, colorPickerListener: ColorPickerListener?, lightTheme: Boolean) {
        val style: Int = if (lightTheme) R.style.MaterialDialogLight else R.style.MaterialDialogDark

        context?.let {
            ColorPickerDialog.Builder(it, style)
                    .setTitle("ColorPicker Dialog")
                    .setPreferenceName("DebugColorPickerDialog")
                    .setPositiveButton(
                            it.getString(R.string.GENERAL_ACKNOWLEDGE),
                            object : ColorEnvelopeListener {
                                override fun onColorSelected(envelope: ColorEnvelope, fromUser: Boolean) {
                                    // Each channel is 0 to 255 and alpha is dropped. For example,
                                    // a picked 0xFF3366CC gives red 51, green 102 and blue 204.
                                    val red = Color.red(envelope.color)
                                    val green = Color.green(envelope.color)
                                    val blue = Color.blue(envelope.color)
                                    colorPickerListener?.onColorSelected(SbDeviceColor(red = red, green = green, blue = blue))
                                }
                            })
                    .setNegativeButton(it.getString(R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE)) { dialogInterface, i -> dialogInterface.dismiss()
                    }
                    .attachAlphaSlideBar(false)
                    .attachBrightnessSlideBar(true)
                    .show()
        }

    }

}
