/*
 * Wraps a play/pause image button, plus an optional glow overlay, inside a FrameLayout and redraws
 * it for a PRESSED or UNPRESSED state. The init block reads the glow attribute and picks resource
 * ids by system theme. The first onMeasure sizes and adds the children. Each click flips
 * pressedState and redraws through updateImageButtonResources before calling the external
 * listener. Callers can also set the state with setButtonPressed or setImagePressed, and tick
 * flashes the glow, which a runnable on a Handler hides again.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R

open class MetronomePlayButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Percentage of the measured width used as padding on each side of the icon.
     */
    private val PADDING = 12.12f

    private var isStatePressed = true
    protected var isLightTheme: Boolean = ColorsUtil.isSystemLight(context)
    var isInitialised = false
    var imageButton: AppCompatImageButton = AppCompatImageButton(context)
    private var glowView: ImageView = ImageView(context)
    private var clickListener: View.OnClickListener? = null
    /**
     * Logical play/pause state, kept apart from the View's own touch-pressed flag.
     */
    private var pressedState: BUTTON_STATE = BUTTON_STATE.UNPRESSED

    var abletonConnected = false
    private var viewWidth = 0
    private var viewHeight = 0

    private var isGlow = false

    private var glowCorner = 0

    private var backGroundRes = 0
    private var btnImageRes = 0
    private var btnImagePressedRes = 0
    protected var btnAbletonYellowRes = 0
    protected var btnTintDarkPressed = 0
    protected var btnTintDarkUnPressed = 0
    protected var btnTintLightPressed = 0
    protected var btnTintLightUnPressed = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MetronomeButton)
        // The glow overlay is created only when the glowCorner attribute is present in XML.
        if (typedArray.hasValue(R.styleable.MetronomeButton_glowCorner)) {
            isGlow = true
            glowCorner = typedArray.getInt(R.styleable.MetronomeButton_glowCorner, 0)
        }
        typedArray.recycle()

        imageButton.scaleType = ImageView.ScaleType.FIT_CENTER

        backGroundRes = if (isLightTheme) R.drawable.metronome_bg_btn_light_selector else R.drawable.metronome_bg_btn_dark_selector
        btnImageRes = R.drawable.metronome_button_play
        btnImagePressedRes = R.drawable.metronome_button_pause

        btnAbletonYellowRes = com.fendebex.commons.R.color.ableton_yellow
        imageButton.contentDescription = ContextCompat.getString(context, com.fendebex.commons.R.string.ACCESSIBILITY_PLAY_BUTTON_LABEL)
        btnTintDarkPressed = com.fendebex.commons.R.color.SBWhite
        btnTintDarkUnPressed = com.fendebex.commons.R.color.SBneutral800dark
        btnTintLightPressed = com.fendebex.commons.R.color.neutral100dark
        btnTintLightUnPressed = com.fendebex.commons.R.color.neutral800light
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Runs once, so the sizes from the first measure pass stay on the children even if later
        // passes measure differently.
        if (!isInitialised) {
            isInitialised = true

            viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            viewHeight = View.MeasureSpec.getSize(heightMeasureSpec)

            setImageButton()

            // The childCount checks stop a second copy of each child being added; the glow is
            // added only when the button is the sole child.
            if (this.childCount == 0) {
                this.addView(imageButton)
            }

            if (isGlow) {
                setGlowButton()
                if (this.childCount == 1) {
                    this.addView(glowView)
                    glowView.visibility = INVISIBLE
                }
            }

        }
    }

    private fun setGlowButton() {
        val param = LayoutParams(viewWidth, viewHeight)
        glowView.layoutParams = param
        glowView.setImageResource(R.drawable.metronome_button_glow)
        setGlowViewRotation()

        // setGlowViewRotation has just set 90, so a pressed button ends at 90 - 180 = -90, the
        // same angle the PRESSED branch of updateImageButtonResources uses.
        if (pressedState == BUTTON_STATE.PRESSED || imageButton.isPressed){
            glowView.rotation -= 180
        }
    }

    private fun updateImageButtonResources() {
        // Background, tint and icon are all picked from pressedState, theme and abletonConnected,
        // so this can be called again at any time to redraw.
        if (pressedState == BUTTON_STATE.PRESSED) {
            // Each PRESSED update sets the glow to -90 degrees; the
            // UNPRESSED branch resets it to 90.
            glowView.rotation = -90f

            if (isLightTheme) {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_light_pressed)
            } else {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_dark_pressed)
            }

            // While abletonConnected is set, the yellow tint replaces the theme tint for the
            // pressed icon only.
            if (abletonConnected) {
                imageButton.imageTintList = ContextCompat.getColorStateList(context, btnAbletonYellowRes)
            } else {
                if (isLightTheme) {
                    imageButton.imageTintList = ContextCompat.getColorStateList(context, btnTintLightPressed)
                } else {
                    imageButton.imageTintList = ContextCompat.getColorStateList(context, btnTintDarkPressed)
                }
            }

            // An id of 0 means no pause icon was given, so the current image is left as it is.
            if (btnImagePressedRes != 0) {
                setImageResourceSafely(btnImagePressedRes, btnImageRes)
            }

        } else {
            setGlowViewRotation()
            if (isLightTheme) {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_light)
                imageButton.imageTintList = ContextCompat.getColorStateList(context, btnTintLightUnPressed)
            } else {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_dark)
                imageButton.imageTintList = ContextCompat.getColorStateList(context, btnTintDarkUnPressed)
            }

            setImageResourceSafely(btnImageRes, R.drawable.metronome_button_play)
        }
    }

    /**
     * Safely sets the image resource with fallback handling
     */
    private fun setImageResourceSafely(drawableRes: Int, fallbackRes: Int) {
        try {
            // A 0 id falls through to the fallback, and a missing resource also lands on the
            // fallback.
            val resource = if (drawableRes != 0) drawableRes else fallbackRes
            imageButton.setImageResource(resource)
        } catch (e: Resources.NotFoundException) {
            // Fallback to default image
            imageButton.setImageResource(fallbackRes)
        }
    }

    private fun setGlowViewRotation() {
        glowView.rotation = 90f
    }

    protected fun setImageButton() {
        var param = LayoutParams(viewWidth, viewHeight)
        imageButton.layoutParams = param

        // For example, a width of 200 px gives 200 * 12.12 / 100 = 24.24, truncated to 24 px on
        // every side.
        val halfPadding = (viewWidth * PADDING / 100).toInt()
        imageButton.setPadding(
            halfPadding,
            halfPadding,
            halfPadding,
            halfPadding
        )

        if (isStatePressed) {
            updateImageButtonResources()
        }

        // Clicks are handled on the inner button; the outer listener set through
        // setOnClickListener is called from here only while this view is enabled.
        imageButton.setOnClickListener{
            if (isEnabled) {
                if (isStatePressed) {
                    pressedState = if (pressedState == BUTTON_STATE.UNPRESSED) {
                        BUTTON_STATE.PRESSED
                    } else {
                        BUTTON_STATE.UNPRESSED
                    }
                    updateImageButtonResources()
                }
                clickListener?.onClick(imageButton)
            }
        }
    }

    private var resetHandler: Handler? = null

    /**
     * Puts the glow back at its unpressed angle and hides it when a tick times out.
     */
    var mResetTask: Runnable = Runnable {
        setGlowViewRotation()
        glowView.visibility = GONE
    }

    /**
     * The timeout is in milliseconds and is truncated, so 120.9 becomes 120 ms. Removing the
     * pending task first means each new tick restarts the hide timer.
     */
    fun tick(timeout: Float, defaultColor: Int) {
        glowView.setColorFilter(defaultColor)
        glowView.visibility = VISIBLE
        // The Handler is created on the first call, using that thread's Looper, which must exist
        // for the non-null assertion to pass; later ticks reuse it.
        val h = resetHandler ?: Handler(Looper.myLooper()!!).also { resetHandler = it }
        h.removeCallbacks(mResetTask)
        h.postDelayed(mResetTask, timeout.toInt().toLong())
    }

    /**
     * Stores the listener instead of attaching it to the frame, so only the inner button's click
     * handler calls it.
     */
    public override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * Sets the resource for the PRESSED state of the button
     */
    fun setImagePressed(drawableRes: Int, removeTint: Boolean) {
        this.btnImagePressedRes = drawableRes
        // The removeTint flag is stored as abletonConnected, which switches the pressed tint to
        // yellow.
        abletonConnected = removeTint
        updateImageButtonResources()
    }

    fun setButtonPressed(buttonPressed: Boolean) {
        // Updates this frame's own View pressed flag as well as the logical play/pause state, then
        // redraws.
        super.setPressed(buttonPressed)
        if (isStatePressed) {
            pressedState = if (buttonPressed) {
                BUTTON_STATE.PRESSED
            } else {
                BUTTON_STATE.UNPRESSED
            }
        }
        updateImageButtonResources()
    }

    enum class BUTTON_STATE {
        PRESSED, UNPRESSED
    }

}
