package com.fendebex.devices.arch.data

import android.graphics.Color
import androidx.core.math.MathUtils
import com.fendebex.devices.utilities.byteToUnsignedInt
import com.fendebex.devices.utilities.specialMappedDisplayColor

class SbDeviceColor {
    /** The red component of this color with a value from [0,255]. */
    val red: Int
    /** The green component of this color with a value from [0,255]. */
    val green: Int
    /** The blue component of this color with a value from [0,255]. */
    val blue: Int
    /** The white component of this color with a value from [0,255]. */
    val white: Int

    /**
     * Construct a color from a [hex] value
     */
    constructor(hex: Int) {
        // RRGGBBWW layout, with red in the top byte. Masking with 0xFF discards the sign bits that
        // shr copies in for negative values.
        this.red = (hex shr 24) and 0xFF // this is for RRGGBBWW, which is our internal representation of RGB+White
        this.green = (hex shr 16) and 0xFF
        this.blue = (hex shr 8) and 0xFF
        this.white = hex and 0xFF
    }

    /**
     * Construct a color from a [red], [green], [blue] and [white] byte value
     */
    constructor(red: Byte, green: Byte, blue: Byte, white: Byte) {
        this.red = byteToUnsignedInt(red)
        this.green = byteToUnsignedInt(green)
        this.blue = byteToUnsignedInt(blue)
        this.white = byteToUnsignedInt(white)
    }

    /**
     * Construct a color from a [red], [green], [blue] and [white] int value
     */
    constructor(red: Int, green: Int, blue: Int, white: Int) {
        // Only the low 8 bits are kept, so 256 becomes 0 and -1 becomes 255.
        this.red = red and 0xFF
        this.green = green and 0xFF
        this.blue = blue and 0xFF
        this.white = white and 0xFF
    }

    /**
     * Construct a color from a [red]. [green] and [blue] value
     */
    constructor(red: Int, green: Int, blue: Int) {
         /**
          * Before converting, we want to convert color values you might pick in an RGB app
          * (that uses `fendebexWhite = min(r,g,b)`) to device-friendly ones. To do that,
          * we convert the displaycolor to HSV, take the brightness (V) from there, and set
          * that V to the white channel (and replace the rgb components by hue black).
          * This essentially gives us the same colors as the RGB color picker
         */
        val hsv = FloatArray(3)
        Color.RGBToHSV(red, green, blue, hsv)

        // Hue at full saturation with brightness S*V carries the chroma, and the white channel
        // gets (1-S)*V. For example, (255,128,128) has V=1 and S≈0.498, giving red ≈127, green and
        // blue 0, and white 128. Alpha is ignored because only the RGB parts are read.
        val hOpaque = Color.HSVToColor(0, floatArrayOf(hsv.first(), 1.0f, hsv[1] * hsv[2]))
        val r = Color.red(hOpaque)
        val g = Color.green(hOpaque)
        val b = Color.blue(hOpaque)
        // Clamping keeps float rounding from pushing white outside 0..255.
        val w = MathUtils.clamp((1.0f - hsv[1]) * hsv[2], 0.0f, 1.0f) * 255

        this.red = r and 0xFF
        this.green = g and 0xFF
        this.blue = b and 0xFF
        this.white = w.toInt() and 0xFF
    }

    /**
     * An tag to easily identify the current device color in log entries
     */
    val TAG = javaClass.simpleName

    /**
     * RGBW color values as a single integer with bits 7..0 white,
     * 15..8 blue, 23..16 green, and 31..24 red.
     * @return 32 bit integer in mobile rgbw format
     */
    val rgbwHex: Int get() {
        val r = this.red and 0xFF
        val g = this.green and 0xFF
        val b = this.blue and 0xFF
        val w = this.white and 0xFF

        // Kotlin infix calls are evaluated left to right, so each shift is OR-ed in turn. A red of
        // 128 or more makes the result negative.
        val rgb = r shl 24 or (g shl 16) or (b shl 8)
        return rgb or w
    }

    /**
     * RGBW hex string without prefix
     * @return Hex string of the rgbw value
     */
    val rgbwHexString: String get() {
        val rgbw = this.rgbwHex
        // Leading zeros are dropped, so (0,0,0,255) gives "ff" rather than eight digits.
        return Integer.toHexString(rgbw)
    }

    /**
     * Returns a ByteArray version of the color in order "red, green, blue, white"
     * @return RGBW color as a ByteArray
     */
    fun bytes(): ByteArray {
        // Values above 127 wrap to negative bytes but keep the same bit pattern.
        return byteArrayOf(this.red.toByte(), this.green.toByte(), this.blue.toByte(), this.white.toByte())
    }

    /** [getDisplayColorInt] read as a property. */
    @get:JvmName("displayColorIntValue")
    val displayColorInt: Int get() = getDisplayColorInt()

    /**
     * Color to convey color data to the display activity color picker. This may deviate from rgb + w!
     * @return [Color]
     */
    fun getDisplayColorInt(): Int {
        // A special mapping takes precedence over the HSV calculation.
        val special = specialMappedDisplayColor()
        if (special != null) {
            return special
        }
        val displayColor = Color.argb(255, this.red, this.green, this.blue)

        var hsv = FloatArray(3)
        Color.colorToHSV(displayColor, hsv)

        // the white channel adds to the brightness and lowers the saturation
        val hue = hsv.first()
        val value = hsv[2]
        // White adds white/255 to brightness, and saturation becomes value/valueWithWhite. For
        // example, red 255 with white 255 gives V=2.0 and S=0.5.
        val valueWithWhite = this.white.toFloat() / (255.toFloat()) + value

        return Color.HSVToColor(255, floatArrayOf(hue, value / valueWithWhite, valueWithWhite))
    }
}
