/*
 * Shows a device connection status as one image layer and an optional loading animation inside a
 * FrameLayout. Callers drive it through setSearching, setConnecting and setConnected, which store
 * a state code and the charging and battery fields. updateState then redraws the image, its tint,
 * its background and the animation from those fields. The animation child is not created here but
 * found by id after inflation, so a view built in code has no animation and the safe calls skip
 * it. setConnectedToMultiple draws a device-count icon directly without changing the stored state.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LevelListDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.fendebex.pulse.R
import com.wang.avi.AVLoadingIndicatorView
import com.wang.avi.indicators.BallPulseSyncIndicator
import com.wang.avi.indicators.BallScaleIndicator

class SBPulseStatusView : FrameLayout {


    private var imageView: ImageView? = null
    private var indicatorView: AVLoadingIndicatorView? = null
    /**
     * -1 matches none of the companion codes, so until a state setter runs, updateState draws
     * nothing and setBatteryLevel only stores the value.
     */
    private var state = -1
    private var disabledColor: Int = 0
    private var enabledColor: Int = 0
    private var batteryLevel: Int = 0
    private var isCharging: Boolean = false
    private var isFullyCharged: Boolean = false

    /**
     * Nine icons, covering 2 through 10 devices; setConnectedToMultiple indexes this array by
     * deviceCount - 2, so 2 maps to index 0 and 10 to index 8.
     */
    private val multipleDevices = intArrayOf(R.drawable.ic_two_devices, R.drawable.ic_three_devices,
            R.drawable.ic_four_devices, R.drawable.ic_five_devices, R.drawable.ic_six_devices, R.drawable.ic_seven_devices,
            R.drawable.ic_eight_devices, R.drawable.ic_nine_devices, R.drawable.ic_ten_devices)


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Needs a child with this id in the inflated layout; the non-null cast throws if it is
        // missing.
        indicatorView = findViewById<View>(R.id.indicatorView) as AVLoadingIndicatorView
        indicatorView?.visibility = View.GONE
    }

    private fun init(context: Context) {
        val llp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView = ImageView(context)
        imageView?.background = null
        imageView?.layoutParams = llp
        this.addView(imageView)
        imageView?.setImageResource(R.drawable.ic_standard)

        // Both colors come from the current theme; -0x1 is opaque white as an ARGB int and is used
        // when an attribute is unset.
        val indicator = context.obtainStyledAttributes(intArrayOf(
                R.attr.SBPrimaryColor,
                R.attr.SBInactiveColor))

        enabledColor = indicator.getColor(0, -0x1)
        disabledColor = indicator.getColor(1, -0x1)
        indicator.recycle()

        // The view starts tinted with the inactive color, the same tint the disconnected state
        // uses.
        imageView?.setColorFilter(disabledColor)
    }

    fun setBatteryLevel(level: Int) {
        // Redraws right away, but only the CONNECTED branch reads the level, so in other states
        // the value is just kept for later.
        batteryLevel = level
        updateState()
    }

    fun getBatteryLevel(): Int {
        return batteryLevel
    }


    private fun updateState() {

        when (state) {
            CONNECTED -> {
                indicatorView?.visibility = View.INVISIBLE
                imageView?.setBackgroundResource(R.drawable.battery_level)

                val bgDraw = imageView?.background as LevelListDrawable
                // Maps charge to a drawable level that rises as charge falls: 100 gives 0, 37
                // gives 63 / 5 = 12 by integer division, and 0 gives 20.
                bgDraw.level = (100 - batteryLevel) / 5
                isFullyCharged = batteryLevel == 100

                // Above 10 percent the icon takes the active tint. At 10 or below, a charging
                // device shows the power icon with no tint, otherwise the critical icon in red, so
                // 10 percent while not charging is drawn red.
                if (batteryLevel > 10) {
                    imageView?.setColorFilter(enabledColor)
                    if (isCharging) {
                        imageView?.setImageResource(R.drawable.ic_power)
                    } else {
                        imageView?.setImageResource(R.drawable.ic_standard)
                    }
                } else if (isCharging) {
                    imageView?.setImageResource(R.drawable.ic_power)
                    imageView?.clearColorFilter()
                } else {
                    imageView?.setImageResource(R.drawable.ic_critical)
                    imageView?.setColorFilter(Color.RED)
                }
            }
            // Keeps the last charging and battery values; only the state code changes.
            DISCONNECTED -> {
                indicatorView?.smoothToHide()
                imageView?.setColorFilter(disabledColor)
                imageView?.background = null
                imageView?.setImageResource(R.drawable.ic_standard)
            }
            CONNECTING -> {
                imageView?.background = null
                imageView?.setColorFilter(enabledColor)
                imageView?.setImageResource(R.drawable.ic_ring)
                indicatorView?.visibility = View.VISIBLE
                indicatorView?.smoothToShow()
                indicatorView?.indicator = BallPulseSyncIndicator()
            }
            SEARCHING -> {
                imageView?.background = null
                imageView?.setColorFilter(enabledColor)
                imageView?.setImageResource(R.drawable.ic_ring)
                indicatorView?.smoothToShow()
                indicatorView?.indicator = BallScaleIndicator()
                indicatorView?.show()
            }
        }
    }


    fun setSearching() {
        // Repeated calls in the same state skip the redraw, so the indicator is not replaced and
        // shown again.
        if (state != SEARCHING) {
            state = SEARCHING
            isCharging = false
            updateState()
        }
    }

    fun setConnecting() {
        if (state != CONNECTING) {
            state = CONNECTING
            isCharging = false
            updateState()
        }
    }

    /**
     * Unlike the other state setters this always redraws, so it also refreshes battery changes
     * while connected; a null flag throws before any field changes.
     */
    fun setConnected(connected: Boolean?, isCharging: Boolean, batteryLevel: Int) {

        if (connected == null) {
            throw NullPointerException()
        }

        if (connected) {
            state = CONNECTED
            this.isCharging = isCharging
            this.batteryLevel = batteryLevel
        } else {
            state = DISCONNECTED
        }
        updateState()
    }

    fun setConnectedToMultiple(deviceCount: Int) {
        // Counts outside 2..10 have no icon and are ignored.
        if (deviceCount > 10 || deviceCount < 2) {
            return
        }

        // The state is left as it was, so a later setBatteryLevel or setConnected call redraws
        // over this icon.
        imageView?.background = null
        imageView?.setColorFilter(enabledColor)

        val image = multipleDevices[deviceCount - 2]
        imageView?.setImageResource(image)
    }

    companion object {


        private val TAG = "SBPulseStatusView"

        private val DISCONNECTED = 1
        private val CONNECTED = 0
        private val SEARCHING = 3
        private val CONNECTING = 2
    }


}
