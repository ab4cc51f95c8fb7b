/*
 * Wraps either an image button or a text button inside a frame, configured from XML attributes,
 * and can overlay a rotated glow image that flashes on each tick. The constructor only copies
 * attributes into fields; the child views are sized, styled and added on the first measure pass,
 * so their setup depends on the measured size. A button can keep a toggled pressed look: clicks,
 * setButtonPressed and the setup methods all go through the update methods, which pick background,
 * image and colours for the theme and state. A caller's click listener is stored and invoked from
 * the inner button's own click handler.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R

/**
 * Custom Metronome Buttons
 */
open class MetronomeButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Padding as a percentage of the captured width; for a width of 200 px it gives (12.12 * 200)
     * / 100 = 24.24, truncated to 24 px on every side.
     */
    private val PADDING: Float = 12.12f

    /**
     * Toggle state; it only changes appearance while isStatePressed is true.
     */
    enum class BUTTON_STATE {
        PRESSED,
        UNPRESSED
    }

    /**
     * Chooses which child, the image button or the text button, is created on the first measure.
     */
    private var isImage: Boolean = true
    private var btnText: String = ""

    /**
     * Text size in pixels, applied with COMPLEX_UNIT_PX; it stays 10 unless android:textSize is
     * set.
     */
    @Dimension
    private var btnTextSize: Int = 10

    private var contentDescription: String = "Button"

    /**
     * Set through the overridden setOnClickListener and called from the inner button's click
     * handler, not by the frame itself.
     */
    private var clickListener: View.OnClickListener? = null
    var imageButton: AppCompatImageButton = AppCompatImageButton(context)
    private var textButton: AppCompatButton = AppCompatButton(context)
    private var glowView: ImageView = ImageView(context)

    var pressedState: BUTTON_STATE = BUTTON_STATE.UNPRESSED

    /**
     * Captured from the measure specs on the first measure and reused for child layout params and
     * padding; later size changes are not picked up because setup runs once.
     */
    private var viewHeight: Int = 0
    private var viewWidth: Int = 0
    /**
     * Guards the one-time child setup in onMeasure; because it is public, clearing it makes the
     * next measure rebuild children and recapture the size.
     */
    var isInitialised = false

    protected var isLightTheme: Boolean = ColorsUtil.isSystemLight(context)

    /**
     * Background used when the maintained pressed look is not showing; the attribute overrides the
     * theme's selector default.
     */
    @DrawableRes
    private var backGroundRes: Int = 0

    @DrawableRes
    private var btnImageRes: Int = 0

    /**
     * True when the button keeps a toggled pressed look; supplying a pressed image turns it on,
     * and btnMaintainPressedState can override it either way.
     */
    private var isStatePressed: Boolean = false

    @DrawableRes
    private var btnImagePressedRes = 0

    /**
     * The glow is enabled only when glowCorner is present in the attributes.
     */
    private var isGlow = false
    private var glowCorner = 0

    @ColorRes
    protected var btnTintLightRes: Int = 0

    @ColorRes
    protected var btnTintDarkRes: Int = 0

    private var btnTypeFace: Typeface? = null

    init {
        // Attributes are copied into fields here because the typed array is recycled at the end of
        // this block.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MetronomeButton)
        isImage = typedArray.getBoolean(R.styleable.MetronomeButton_isImage, true)
        imageButton.scaleType = ImageView.ScaleType.FIT_CENTER

        //set theme and default backgrounds
        backGroundRes = if (isLightTheme) {
            typedArray.getResourceId(
                R.styleable.MetronomeButton_btnBackground,
                R.drawable.metronome_bg_btn_light_selector
            )
        } else {
            typedArray.getResourceId(
                R.styleable.MetronomeButton_btnBackground,
                R.drawable.metronome_bg_btn_dark_selector
            )
        }

        // Only the attributes for the chosen button kind are read; for a text button the image
        // resources stay 0 and isStatePressed stays false unless btnMaintainPressedState sets it.
        if (!isImage) {
            btnText = if (typedArray.hasValue(R.styleable.MetronomeButton_btnText)) {
                typedArray.getString(R.styleable.MetronomeButton_btnText).toString()
            } else {
                ""
            }
        } else {
            btnImageRes =
                if (typedArray.hasValue(R.styleable.MetronomeButton_btnImage)) {
                    typedArray.getResourceId(R.styleable.MetronomeButton_btnImage, 0)
                } else {
                    R.drawable.ic_metronome
                }

            isStatePressed = if (typedArray.hasValue(R.styleable.MetronomeButton_btnPressedImage)) {
                btnImagePressedRes =
                    typedArray.getResourceId(R.styleable.MetronomeButton_btnPressedImage, 0)
                true
            } else {
                false
            }
        }

        // Read after the pressed-image check so this attribute wins: a text button can toggle, and
        // an image button with a pressed image can be kept from toggling.
        if (typedArray.hasValue(R.styleable.MetronomeButton_btnMaintainPressedState)) {
            isStatePressed =
                typedArray.getBoolean(R.styleable.MetronomeButton_btnMaintainPressedState, false)
        }

        if (typedArray.hasValue(R.styleable.MetronomeButton_glowCorner)) {
            isGlow = true
            glowCorner = typedArray.getInt(R.styleable.MetronomeButton_glowCorner, 0)
        }

        btnTintLightRes = if (typedArray.hasValue(R.styleable.MetronomeButton_btnTintLightTheme)) {
            typedArray.getResourceId(
                R.styleable.MetronomeButton_btnTintLightTheme,
                R.color.metronome_btn_tint_light
            )
        } else {
            R.color.metronome_btn_tint_light
        }

        btnTintDarkRes = if (typedArray.hasValue(R.styleable.MetronomeButton_btnTintDarkTheme)) {
            typedArray.getResourceId(
                R.styleable.MetronomeButton_btnTintDarkTheme,
                R.color.metronome_btn_tint_dark
            )
        } else {
            R.color.metronome_btn_tint_dark
        }

        // Falls back to the same bundled font when the attribute is absent; the typeface is
        // applied only to the text button.
        btnTypeFace = if (typedArray.hasValue(R.styleable.MetronomeButton_android_fontFamily)) {
            val typefaceId = typedArray.getResourceId(
                R.styleable.MetronomeButton_android_fontFamily,
                com.fendebex.fonts.R.font.inter_semibold
            )
            ResourcesCompat.getFont(context, typefaceId)
        } else {
            ResourcesCompat.getFont(
                context,
                com.fendebex.fonts.R.font.inter_semibold
            )
        }

        if (typedArray.hasValue(R.styleable.MetronomeButton_android_contentDescription)) {
            contentDescription = typedArray.getString(
                R.styleable.MetronomeButton_android_contentDescription
            ).toString()
        }

        if (typedArray.hasValue(R.styleable.MetronomeButton_android_textSize)) {
            btnTextSize =
                typedArray.getDimensionPixelSize(R.styleable.MetronomeButton_android_textSize, 18)
        }

        typedArray.recycle()
    }

    /**
     * Children are built here rather than in the constructor because their layout params and
     * padding need the size; MeasureSpec.getSize returns the spec size, which may be an upper
     * bound rather than an exact size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!isInitialised) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec)
            viewWidth = MeasureSpec.getSize(widthMeasureSpec)

            if (isImage) {
                setImageButton()
                // The childCount checks stop repeated setup from adding the same child twice.
                if (childCount == 0) {
                    addView(imageButton)
                }
            } else {
                setTextButton()
                if (childCount == 0) {
                    addView(textButton)
                }
            }

            if (isGlow) {
                setGlowButton()
                // Added only while the button is the sole child, so the glow is drawn above it; it
                // starts hidden until tick shows it.
                if (childCount == 1) {
                    addView(glowView)
                    glowView.visibility = View.INVISIBLE
                }
            }
            isInitialised = true
        }
    }

    private fun setGlowButton() {
        // The glow covers the whole button area, using the same captured size.
        glowView.layoutParams = LayoutParams(viewWidth, viewHeight)
        glowView.setImageResource(R.drawable.metronome_button_glow)
        setGlowViewRotation()

        // A button that is already pressed at setup gets the flipped glow, matching what
        // updateImageButtonResources does on a press.
        if (pressedState == MetronomeButton.BUTTON_STATE.PRESSED || imageButton.isPressed) {
            glowView.rotation = glowView.rotation - 180
        }

        if (!isImage) {
            // Raises the glow in z so that it draws over the text button.
            glowView.translationZ = 100f
        }
    }

    /**
     * The pressed background and text colour are used only when the state is maintained and
     * PRESSED; otherwise the normal ones for the theme are used.
     */
    private fun updateTextButtonResources() {
        if (isStatePressed && pressedState == BUTTON_STATE.PRESSED) {
            if (isLightTheme) {
                textButton.setBackgroundResource(R.drawable.metronome_bg_btn_light_pressed)
                textButton.setTextColor(
                    context.getColor(com.fendebex.commons.R.color.neutral100dark)
                )
            } else {
                textButton.setBackgroundResource(R.drawable.metronome_bg_btn_dark_pressed)
                textButton.setTextColor(context.getColor(com.fendebex.commons.R.color.SBWhite))
            }
        } else {
            if (isLightTheme) {
                textButton.setBackgroundResource(R.drawable.metronome_bg_btn_light)
                textButton.setTextColor(
                    context.getColor(com.fendebex.commons.R.color.neutral800light)
                )
            } else {
                textButton.setBackgroundResource(R.drawable.metronome_bg_btn_dark)
                textButton.setTextColor(
                    context.getColor(com.fendebex.commons.R.color.SBneutral800dark)
                )
            }
        }
    }

    /**
     * Called from setup, click toggles and setButtonPressed; the glow is first reset to its corner
     * rotation so repeated calls never stack the 180 degree flip.
     */
    private fun updateImageButtonResources() {
        if (pressedState == BUTTON_STATE.PRESSED) {
            // Sets the glow half a turn from its corner rotation, e.g. corner 1 goes from 270 to
            // 90.
            setGlowViewRotation()
            glowView.rotation = glowView.rotation - 180
            if (isLightTheme) {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_light_pressed)
            } else {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_dark_pressed)
            }
            // With no pressed image, the current image is left as it is.
            if (btnImagePressedRes != 0) {
                imageButton.setImageResource(btnImagePressedRes)
            }
        } else {
            setGlowViewRotation()
            if (isLightTheme) {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_light)
            } else {
                imageButton.setBackgroundResource(R.drawable.metronome_bg_btn_dark)
            }
            // Restores the image last set through setImageResource or the attribute.
            imageButton.setImageResource(btnImageRes)
        }
        // The colour filter is set only for toggling buttons; otherwise any filter already on the
        // image is left untouched.
        if (isStatePressed) {
            if (pressedState == BUTTON_STATE.PRESSED && isLightTheme) {
                imageButton.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        com.fendebex.commons.R.color.neutral100dark
                    )
                )
            } else if (pressedState == BUTTON_STATE.PRESSED && !isLightTheme) {
                imageButton.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        com.fendebex.commons.R.color.SBWhite
                    )
                )
            } else if (pressedState == BUTTON_STATE.UNPRESSED && isLightTheme) {
                imageButton.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        com.fendebex.commons.R.color.neutral800light
                    )
                )
            } else if (pressedState == BUTTON_STATE.UNPRESSED && !isLightTheme) {
                imageButton.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        com.fendebex.commons.R.color.SBneutral800dark
                    )
                )
            }
        }
    }

    /**
     * Glow View rotation depending what corner is indicated
     */
    private fun setGlowViewRotation() {
        // Values outside 0 to 3 leave the rotation as it was.
        when (glowCorner) {
            0 -> {
                glowView.rotation = 0f
            }
            1 -> {
                glowView.rotation = 270f
            }
            2 -> {
                glowView.rotation = 90f
            }
            3 -> {
                glowView.rotation = 180f
            }
        }
    }

    /**
     * Posted by tick to hide the glow after the timeout; it also undoes any pressed flip by
     * restoring the corner rotation.
     */
    var mResetTask = Runnable {
        setGlowViewRotation()
        glowView.visibility = GONE
    }

    // Kept so that a pending reset can be cancelled by the next tick
    private var resetHandler: Handler? = null

    /**
     * Sizes and styles the text button from the captured size and fields, then wires the click
     * toggle.
     */
    private fun setTextButton() {
        textButton.layoutParams = LayoutParams(viewWidth, viewHeight)
        if (isStatePressed && pressedState == BUTTON_STATE.PRESSED) {
            updateTextButtonResources()
        } else {
            textButton.setBackgroundResource(backGroundRes)
        }

        textButton.text = btnText

        if (isLightTheme) {
            // This colour state list replaces any text colour set by updateTextButtonResources
            // above, until the next update call.
            textButton.setTextColor(ContextCompat.getColorStateList(context, btnTintLightRes))
        } else {
            textButton.setTextColor(ContextCompat.getColorStateList(context, btnTintDarkRes))
        }

        val buttonPadding: Int = ((PADDING * viewWidth) / 100).toInt()
        textButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)

        textButton.isAllCaps = false

        textButton.typeface = btnTypeFace

        textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize.toFloat())

        // Clicks are ignored while disabled; for toggling buttons the state flips and the
        // resources update before the caller's listener runs, so isBtnPressed already reports the
        // new state.
        textButton.setOnClickListener {
            if (isEnabled) {
                if (isStatePressed) {
                    pressedState = if (pressedState == BUTTON_STATE.UNPRESSED) {
                        BUTTON_STATE.PRESSED
                    } else {
                        BUTTON_STATE.UNPRESSED
                    }
                    updateTextButtonResources()
                }

                clickListener?.onClick(textButton)
            }
        }

        textButton.contentDescription = this.contentDescription
    }

    /**
     * Protected so subclasses can reapply image styling after changing tint resources; each run
     * also replaces the click handler.
     */
    protected fun setImageButton() {
        imageButton.layoutParams = LayoutParams(viewWidth, viewHeight)
        val buttonPadding: Int = ((PADDING * viewWidth) / 100).toInt()
        imageButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)

        // Toggling buttons get a background, image and filter that depend on the state; the others
        // get the attribute background and image.
        if (isStatePressed) {
            updateImageButtonResources()
        } else {
            imageButton.setBackgroundResource(backGroundRes)
            imageButton.setImageResource(btnImageRes)
        }

        // Applied after the update, so each call re-reads btnTintLightRes or btnTintDarkRes.
        if (isLightTheme) {
            imageButton.imageTintList = ContextCompat.getColorStateList(context, btnTintLightRes)
        } else {
            imageButton.imageTintList = ContextCompat.getColorStateList(context, btnTintDarkRes)
        }

        imageButton.setOnClickListener {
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

        imageButton.contentDescription = this.contentDescription
    }

    /**
     * Shows the glow tinted with defaultColor and hides it after timeout milliseconds; a new tick
     * before then cancels the pending hide, so the glow stays visible while ticks come quickly.
     * The fraction is dropped, e.g. 150.9 becomes 150 ms.
     */
    fun tick(timeout: Float, defaultColor: Int) {
        glowView.setColorFilter(defaultColor)
        glowView.visibility = View.VISIBLE

        // The handler is created on the calling thread's looper on first use; on a thread without
        // a looper, the non-null assertion throws here.
        val uiHandler = resetHandler ?: Handler(Looper.myLooper()!!).also { resetHandler = it }
        uiHandler.removeCallbacks(mResetTask)
        uiHandler.postDelayed(mResetTask, timeout.toInt().toLong())
    }

    /**
     * Overridden so the listener is called from the inner button's handler instead of being set on
     * the frame.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    /**
     * Stored so that the unpressed state in updateImageButtonResources restores this image.
     */
    fun setImageResource(@DrawableRes img: Int) {
        btnImageRes = img
        imageButton.setImageResource(img)
    }

    /**
     * Stored so that text set before the first measure is used by setTextButton.
     */
    fun setText(text: String) {
        btnText = text
        textButton.text = text
    }

    /**
     * The frame's pressed flag is always set, but pressedState and the visuals change only for
     * toggling buttons; the update method is chosen by button kind.
     */
    fun setButtonPressed(isPressed: Boolean) {
        super.setPressed(isPressed)
        if (isStatePressed) {
            pressedState = if (isPressed) {
                BUTTON_STATE.PRESSED
            } else {
                BUTTON_STATE.UNPRESSED
            }

            if (isImage) {
                updateImageButtonResources()
            } else {
                updateTextButtonResources()
            }
        }
    }

    /**
     * Check is selected state for custom pressed button
     */
    fun isBtnPressed(): Boolean {
        return isStatePressed && pressedState == BUTTON_STATE.PRESSED
    }
}
