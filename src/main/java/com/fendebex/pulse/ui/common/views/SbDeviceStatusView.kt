/*
 * Shows a device's connection status as stacked layers that all fill this frame: a background
 * image, a foreground icon, a count label and, when one exists, a loading indicator. Callers
 * change the mode through setSearching, setConnecting and setConnected. Each of these stores a
 * state code and a charging flag, then calls updateState; assigning batteryLevel also redraws.
 * updateState first hides the indicator and the count label, then sets icons, tints and alpha for
 * the current state. setConnectedToMultiple draws over the current look without changing the
 * state, so the next redraw hides its count again.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LevelListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.FontUtils
import com.fendebex.commons.util.MeasureUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.pulse.R
import com.wang.avi.AVLoadingIndicatorView
import com.wang.avi.indicators.BallPulseSyncIndicator
import com.wang.avi.indicators.BallScaleIndicator

class SbDeviceStatusView : FrameLayout {
  private var bgImageView: ImageView? = null
  private var imageView: ImageView? = null
  private var enabledColor: Int = 0
  private var disabledColor: Int = 0
  private var indicatorView: AVLoadingIndicatorView? = null
  /**
   * Current state code from the companion constants. The value -1 matches none of them, so a
   * redraw before any setter only hides the indicator and the count label.
   */
  private var state = -1

  private var batteryLevelValue: Int = 0

  /**
   * In percents 0 - 100
   */
  var batteryLevel: Int
    get() = batteryLevelValue
    set(value) {
      // Assigning redraws right away. Outside the connected state the level is stored but not
      // drawn.
      batteryLevelValue = value
      updateState()
    }
  /**
   * Read once at construction, so the level-list drawables and tints keep the theme of that
   * moment, while the icon getters check the system theme again on every call.
   */
  private val isWhiteTheme = ColorsUtil.isSystemLight(CommonAppContext.context)
  private var tvDevices: TextView? = null
  private var isCharging = false
  private var isFullyCharged = false
  /**
   * Alpha for both image layers. Every state except connected and setting up is drawn at half
   * opacity.
   */
  val DISCONNECTED_DEVICE_ALPHA = .5f;
  val FULLY_VISIBLE_ALPHA = 1f;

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
    // Picks up an indicator declared in inflated XML and starts it hidden. When there is none,
    // addAvIndicator creates one on the first connecting redraw.
    indicatorView = findViewById(R.id.indicatorView)
    indicatorView?.visibility = GONE
  }

  private fun updateState() {
    // Each redraw starts from a clean overlay: the indicator fades out if it is shown, and the
    // multiple-device count is hidden.
    indicatorView?.let {
      if (it.visibility == View.VISIBLE) {
        it.smoothToHide()
      }
    }
    tvDevices?.apply {
      if (visibility == View.VISIBLE) {
        visibility = View.GONE
      }
    }

    if (state == CONNECTED) {
      // Maps the battery percent to a level-list index, ten points per step, using integer
      // division. For example, 85% gives (100-85)/10 = 1 and 11% gives 8, while 10% or less gives
      // 9 or more, which shows the critical icon instead.
      val level = (100 - batteryLevel) / 10

      if (level >= 9) {
        imageView?.setBackgroundResource(getCriticalIcon())
      } else {
        imageView?.setBackgroundResource(if (isWhiteTheme) R.drawable.battery_level_dark else R.drawable.battery_level)
        // Both layers get the same level-list drawable and the same level, so they draw the same
        // battery step with the same neutral tint.
        bgImageView?.setBackgroundResource(if (isWhiteTheme) R.drawable.battery_level_dark else R.drawable.battery_level)
        (imageView?.background as LevelListDrawable).level = level

        imageView?.drawable?.setColorFilter(resources.getColor(if (isWhiteTheme) com.fendebex.commons.R.color.neutral100dark else com.fendebex.commons.R.color.neutral200light), PorterDuff.Mode.SRC_ATOP);

        (bgImageView?.background as LevelListDrawable).level = level
        bgImageView?.drawable?.setColorFilter(resources.getColor(if (isWhiteTheme) com.fendebex.commons.R.color.neutral100dark else com.fendebex.commons.R.color.neutral200light), PorterDuff.Mode.SRC_ATOP)
      }

      isFullyCharged = batteryLevel == 100
      // At ten percent or less, the background is replaced by the charging or critical icon under
      // an oval, covering the level-list set above; a level of -1 is kept out of this branch.
      if (batteryLevel <= 10 && batteryLevel != -1) {
        if (isCharging) {
          imageView?.setImageResource(getOvalIcon())
          imageView?.setBackgroundResource(getChargingIcon())
          imageView?.clearColorFilter()
        } else {
          imageView?.setImageResource(getOvalIcon())
          imageView?.setBackgroundResource(getCriticalIcon())
          imageView?.clearColorFilter()
        }
      } else {

        imageView?.setColorFilter(enabledColor)
        // Above ten percent, charging shows the oval plus the charging background. Otherwise the
        // standard icon sits over the level-list background set above, with a neutral tint.
        if (isCharging) {
          imageView?.setImageResource(getOvalIcon())
          imageView?.setBackgroundResource(getChargingIcon())
          imageView?.clearColorFilter()
        } else {
          imageView?.setImageResource(getStandardIcon())
          imageView?.clearColorFilter()
          imageView?.drawable?.setColorFilter(resources.getColor(if (isWhiteTheme) com.fendebex.commons.R.color.neutral100dark else com.fendebex.commons.R.color.neutral200light), PorterDuff.Mode.SRC_ATOP);
        }
      }
      setDeviceAlpha(FULLY_VISIBLE_ALPHA)
    } else if (state == SEARCHING) {
      // Searching drops the battery background and animates the indicator with a ball-scale
      // pattern; if no indicator was inflated or created earlier, nothing animates. The pattern
      // set here stays on the view, so a later connecting redraw reuses it.
      imageView?.background = null
      imageView?.setImageResource(getOvalIcon())
      indicatorView?.smoothToShow()
      indicatorView?.run {
        setIndicator(BallScaleIndicator())
        show()
      }
      setDeviceAlpha(DISCONNECTED_DEVICE_ALPHA)
    } else if (state == CONNECTING) {
      imageView?.background = null
      imageView?.setImageResource(getOvalIcon())
      // Created lazily with the pulse-sync pattern and added on top of the other layers.
      if (indicatorView == null) {
        addAvIndicator()
      }
      indicatorView?.smoothToShow()
      setDeviceAlpha(DISCONNECTED_DEVICE_ALPHA)
    } else if (state == RECONNECTING) {
      // Reconnecting and setting up only change alpha, so the icons from the previous state stay
      // in place.
      SbLog.logw(TAG, "Reconnecting state up must be implemented for it to work!");
      setDeviceAlpha(DISCONNECTED_DEVICE_ALPHA)
    } else if (state == SETTING_UP) {
      setDeviceAlpha(FULLY_VISIBLE_ALPHA)
      SbLog.logw(TAG, "Setting state up must be implemented for it to work!");
    } else if (state == DISCONNECTED) {
      // Disconnected clears both backgrounds and shows the standard icon, neutral-tinted and
      // dimmed.
      imageView?.background = null
      bgImageView?.background = null
      imageView?.setImageResource(getStandardIcon())
      bgImageView?.drawable?.setColorFilter(resources.getColor(if (isWhiteTheme) com.fendebex.commons.R.color.neutral100dark else com.fendebex.commons.R.color.neutral100light), PorterDuff.Mode.SRC_ATOP);
      imageView?.drawable?.setColorFilter(resources.getColor(if (isWhiteTheme) com.fendebex.commons.R.color.neutral100dark else com.fendebex.commons.R.color.neutral100light), PorterDuff.Mode.SRC_ATOP);
      setDeviceAlpha(DISCONNECTED_DEVICE_ALPHA)
    }
  }

  private fun setDeviceAlpha(alphaToApply: Float) {
    imageView?.alpha = alphaToApply
    bgImageView?.alpha = alphaToApply
  }

  fun setSearching() {
    // Redraws only on a real state change, so repeated calls don't restart the indicator
    // animation. The charging flag is reset because this state shows no battery.
    if (state != SEARCHING) {
      state = SEARCHING
      isCharging = false
      updateState()
    }
  }

  fun setConnecting() {
    // Same guard as setSearching: repeated calls leave a running indicator alone.
    if (state != CONNECTING) {
      state = CONNECTING
      isCharging = false
      updateState()
    }
  }

  fun setConnected(value: Boolean?, isCharging: Boolean, batteryLevel: Int) {
    // value must not be null, since !! throws otherwise. Unlike the other setters, this one always
    // redraws, so a new level or charging flag shows even when already connected. On false, the
    // charging flag and level keep their earlier values.
    if (value!!) {
      state = CONNECTED
      this.isCharging = isCharging
      // Writes the backing field, not the property, so only the single redraw below runs.
      batteryLevelValue = batteryLevel
    } else {
      state = DISCONNECTED
    }
    updateState()
  }

  fun setConnectedToMultiple(count: Int) {
    // Only counts from 2 to 10 are shown.
    if (count > 10 || count < 2) {
      return
    }
    // Draws directly without changing state: the oval icon in the primary color with the count
    // over it. The next updateState hides the label again.
    imageView?.background = null
    imageView?.setColorFilter(enabledColor)
    imageView?.setImageResource(getOvalIcon())
    tvDevices?.visibility = View.VISIBLE
    tvDevices?.setTextColor(enabledColor)
    tvDevices?.text = count.toString()
  }

  @DrawableRes
  private fun getCriticalIcon(): Int {
    // Picks the light variant when the system theme is light, checked on each call.
    var drawable = R.drawable.ic_critical_dark
    if (ColorsUtil.isSystemLight(context)) drawable = R.drawable.ic_critical_light
    return drawable
  }

  @DrawableRes
  private fun getChargingIcon(): Int {
    var drawable = R.drawable.ic_power_dark
    if (ColorsUtil.isSystemLight(CommonAppContext.context)) drawable = R.drawable.ic_power_light
    return drawable
  }

  @DrawableRes
  private fun getStandardIcon(): Int {
    var drawable = R.drawable.ic_standard_dark
    if (ColorsUtil.isSystemLight(context)) drawable = R.drawable.ic_standard_light
    return drawable
  }

  @DrawableRes
  private fun getOvalIcon(): Int {
    // Here the choice runs the other way from the other getters: the dark oval is picked when the
    // system theme is light.
    var drawable = R.drawable.ic_oval_light
    if (ColorsUtil.isSystemLight(CommonAppContext.context)) drawable = R.drawable.ic_oval_dark
    return drawable
  }

  private fun init(context: Context) {
    // One params instance, full size in both directions, is shared by all three children.
    val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    // init bg view
    bgImageView = ImageView(context)
    bgImageView?.background = null
    bgImageView?.layoutParams = layoutParams

    // init image view
    imageView = ImageView(context)
    imageView?.background = null
    imageView?.layoutParams = layoutParams

    // init text view
    tvDevices = TextView(context).apply {
      this.layoutParams = layoutParams
      gravity = Gravity.CENTER
      typeface = FontUtils.getTypeface(context, FontUtils.FontStyle.SEMI_BOLD)
      textSize = ContextUtils.spToPx(context, 8).toFloat()
    }

    // add views
    addView(bgImageView)
    addView(imageView)
    addView(tvDevices)


    imageView?.setImageResource(getStandardIcon())
    // Reads the primary and inactive colors from the theme, falling back to white when an
    // attribute is missing. The TypedArray is recycled right after.
    val array = context.obtainStyledAttributes(
        intArrayOf(
            com.fendebex.commons.R.attr.SBPrimaryColor,
            com.fendebex.commons.R.attr.SBInactiveColor
        )
    )
    enabledColor = array.getColor(0, Color.WHITE)
    disabledColor = array.getColor(1, Color.WHITE)
    array.recycle()
  }

  private fun addAvIndicator() {
    indicatorView = AVLoadingIndicatorView(context)
    indicatorView?.let {
      it.id = R.id.indicatorView
      it.layoutParams = ConstraintLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT
      )
      it.setIndicator(BallPulseSyncIndicator())
      // Eight dp of padding on every side, converted with the scaled density.
      val padding = MeasureUtils.dpToPixels(resources.displayMetrics.scaledDensity, 8)
      it.setPadding(padding, padding, padding, padding)
      // Blue tint chosen from the theme read at construction.
      it.setIndicatorColor(
          if (isWhiteTheme) ContextCompat.getColor(context, com.fendebex.commons.R.color.blueColorLight) else ContextCompat.getColor(
              context, com.fendebex.commons.R.color.blueColorDark
          )
      )
      addView(it)
    }
  }

  companion object {
    private const val TAG = "SbDeviceStatusView"
    private const val CONNECTED = 0
    private const val DISCONNECTED = 1
    private const val CONNECTING = 2
    private const val SEARCHING = 3
    private const val SETTING_UP = 4
    private const val RECONNECTING = 5;

  }
}
