/*
 * A custom Android View that draws a metronome wheel with fixed left and right arrows and turns
 * circular drags into tempo values reported through OnWheelListener. Drawables are loaded once in
 * onLayout, picked by the stored wheel preference and whether the system theme is light. onDraw
 * stacks them and rotates only the knob and tick lines. On ACTION_MOVE, the change in touch angle
 * is weighted by drag speed and added to a fractional BPM, which is clamped and emitted as whole
 * numbers. The host should call setBPM to sync the current value, and can call arrowClicked for
 * one-step changes and tick for a glow flash.
 */
package com.fendebex.pulse.ui.metronome.views

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.parse.ParseUser
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference
import com.fendebex.pulse.utilities.Utils

import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * attrs has no default value, so this view can only be built with an AttributeSet, as layout
 * inflation supplies.
 */
class MetronomeWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * The white and black arrow copies are mutate()d so their own color filters do not change the
     * shared neutral arrow drawables.
     */
    private lateinit var leftArrowWhiteDrawable: Drawable
    private lateinit var leftArrowBlackDrawable: Drawable
    private lateinit var rightArrowBlackDrawable: Drawable
    private lateinit var rightArrowWhiteDrawable: Drawable

    /**
     * Pivot for canvas rotation and origin for touch angles, both set in onLayout.
     */
    var widthCenterPoint = 0f
    var heightCenterPoint = 0f
    private lateinit var logoDrawable: Drawable
    private lateinit var backgroundDrawable: Drawable
    private lateinit var wheelDrawable: Drawable
    private lateinit var glowDrawable: Drawable
    /**
     * Canvas rotation applied only to the knob and tick lines in onDraw.
     */
    private var rotationDegrees = 0f
    private lateinit var mainLinesDrawable: Drawable
    private lateinit var leftArrowDrawable: Drawable
    private lateinit var rightArrowDrawable: Drawable
    private lateinit var nobDrawable: Drawable
    /**
     * Guards the one-time setup in onLayout, so later layout passes do not reload drawables or
     * recompute geometry.
     */
    var isInitialised = false
    private var mListener: OnWheelListener? = null
    var isTickActive = false
    var arrowHeight = 0
    /**
     * Touches in the top 17 percent of the view count as arrow presses; a height of 600 gives
     * arrowHeight 102.
     */
    val ARROW_CLICKING_PERCENTAGE = 17
    var isLeftArrowWhite = false
    var isRightArrowWhite = false
    /**
     * Last touch angle in degrees, used to compute deltaTheta on each ACTION_MOVE.
     */
    private var oldTheta = 0f
    private var deltaTheta = 0f
    /**
     * Read from the preference in init, but selectRandomTheme may later replace it with a concrete
     * wheel.
     */
    var selectedWheel: MetronomeWheelPreference
    /**
     * Timestamp of the previous touch event, used to measure drag speed.
     */
    private var previousTime : Long =0L
    private val isLightTheme :Boolean

    val LINE_COLOR_LIGHT_THEME = "#C8C8C8"
    val LINE_COLOR_FOR_CORE_PULSE:String = "#000000"

    interface OnWheelListener {
        fun onBpmSet(bpm: Int)
    }

    init {
        selectedWheel = MetronomeWheelPreference.get(context)
        isLightTheme = ColorsUtil.isSystemLight(context)

    }

    private var topSpaceDifference = 0
    /**
     * Accumulated drag angle kept in [-180, 180], starting at -45, and used as the wheel rotation.
     */
    private var totalTheta = -45f
    private var minimumBPM = 20
    private var maximumBPM = 400
    /**
     * Fractional BPM accumulated while dragging; previousBPM holds the last whole value sent to
     * the listener.
     */
    private var mBPM = 0f
    private var previousBPM = 0f
    private val choreographer = Choreographer.getInstance()

    /**
     * Only stores the bound; mBPM is not re-clamped and nothing is redrawn until the next drag.
     */
    fun setMinimumBPM(minimumBPM: Int) {
        if (this.minimumBPM != minimumBPM) {
            this.minimumBPM = minimumBPM
        }
    }

    fun setMaximumBPM(maximumBPM: Int) {
        if (this.maximumBPM != maximumBPM) {
            this.maximumBPM = maximumBPM
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!isInitialised) {
            logoDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_logo)!!
            mainLinesDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_lines_on_wheel)!!
            leftArrowDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_left_arrow)!!
            leftArrowWhiteDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_left_arrow)!!.mutate()
            leftArrowBlackDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_left_arrow)!!.mutate()
            rightArrowDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_right_arrow)!!
            rightArrowWhiteDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_right_arrow)!!.mutate()
            rightArrowBlackDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_right_arrow)!!.mutate()
            nobDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_nob_dark)!!
            // Neutral tint for the arrows when they are not highlighted.
            val color = ColorsUtil.resolveColorInt(context, com.fendebex.commons.R.attr.neutral600)
            Utils.setColorFilter(leftArrowDrawable, color)
            Utils.setColorFilter(rightArrowDrawable, color)
            Utils.setColorFilter(leftArrowWhiteDrawable , Color.WHITE);
            Utils.setColorFilter(rightArrowWhiteDrawable , Color.WHITE)
            Utils.setColorFilter(leftArrowBlackDrawable , Color.BLACK);
            Utils.setColorFilter(rightArrowBlackDrawable , Color.BLACK)
            resetArrowColorFilter()

            // Runs after mainLinesDrawable and nobDrawable are loaded, because the theme setup
            // tints, fades or replaces them.
            if(isLightTheme){
                initLightTheme()
            }else{
                initDarkTheme()
            }

            // The wheel is a square at the bottom of a taller view. Width 400 and height 500 give
            // topSpaceDifference 100 and a center at (200, 300).
            topSpaceDifference = height - width
            widthCenterPoint = (width / 2).toFloat()
            heightCenterPoint = (width / 2 + topSpaceDifference).toFloat()
            backgroundDrawable.setBounds(0, 0, width, height)
            wheelDrawable.setBounds(0, 0, width, height)
            logoDrawable.setBounds(0, 0, width, height)
            leftArrowDrawable.setBounds(0, 0, width, height)
            rightArrowDrawable.setBounds(0, 0, width, height)
            leftArrowWhiteDrawable.setBounds(0, 0, width, height)
            rightArrowWhiteDrawable.setBounds(0, 0, width, height)
            leftArrowBlackDrawable.setBounds(0, 0, width, height)
            rightArrowBlackDrawable.setBounds(0, 0, width, height)
            // Lines and knob fill only the bottom square, so rotating about the center keeps them
            // on the wheel.
            mainLinesDrawable.setBounds(0, topSpaceDifference, width, height)
            nobDrawable.setBounds(0, topSpaceDifference, width, height)
            arrowHeight = height * ARROW_CLICKING_PERCENTAGE / 100
            isInitialised = true




        }
    }

    /**
     * Picks the dark background, the wheel image, the glow and the line alpha for the selected
     * wheel.
     */
    private fun initDarkTheme(){
        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_bg_dark_theme)!!

        when(selectedWheel){
            // Randomize is first replaced by a concrete wheel, and the method then runs again to
            // take that wheel's branch.
            MetronomeWheelPreference.Randomize -> {

                selectRandomTheme()
                initDarkTheme()
            }
            MetronomeWheelPreference.Core ->{
                wheelDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_core_dark)!!
                Utils.setColorFilter(mainLinesDrawable, Color.parseColor(LINE_COLOR_FOR_CORE_PULSE))
                mainLinesDrawable.alpha = 36
                glowDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_core_glow)!!
                glowDrawable.setBounds(0, 0, width, height)
            }

            MetronomeWheelPreference.Pulse ->{
                wheelDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_pulse)!!
                Utils.setColorFilter(mainLinesDrawable, Color.parseColor(LINE_COLOR_FOR_CORE_PULSE))
                mainLinesDrawable.alpha = 36
                glowDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_pulse_glow)!!
                glowDrawable.setBounds(0, 0, width, height)
            }

            // Default loads no glow; onDraw and tick both skip the glow for Default.
            MetronomeWheelPreference.Default ->{
                wheelDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_default_dark)!!
                Utils.setColorFilter(mainLinesDrawable, Color.parseColor(LINE_COLOR_FOR_CORE_PULSE))
                nobDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_nob_dark)!!
                mainLinesDrawable.alpha = 51
            }


        }
    }

    private fun initLightTheme(){
        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_bg_light_theme)!!

        when(selectedWheel){
            MetronomeWheelPreference.Randomize -> {

                selectRandomTheme()
                initLightTheme()
            }
            MetronomeWheelPreference.Core ->{
                wheelDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_core_light)!!
                glowDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_core_glow)!!
                glowDrawable.setBounds(0, 0, width, height)
                Utils.setColorFilter(mainLinesDrawable, Color.parseColor(LINE_COLOR_FOR_CORE_PULSE))
                mainLinesDrawable.alpha = 36
            }

            MetronomeWheelPreference.Pulse ->{
                wheelDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_pulse)!!
                Utils.setColorFilter(mainLinesDrawable, Color.parseColor(LINE_COLOR_FOR_CORE_PULSE))
                mainLinesDrawable.alpha = 36
                glowDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_pulse_glow)!!
                glowDrawable.setBounds(0, 0, width, height)
            }

            MetronomeWheelPreference.Default ->{
                wheelDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_default_light)!!
                Utils.setColorFilter(mainLinesDrawable, Color.parseColor(LINE_COLOR_FOR_CORE_PULSE))
                nobDrawable = ContextCompat.getDrawable(context, R.drawable.metronome_wheel_nob_light)!!
                mainLinesDrawable.alpha = 20
            }


        }
    }

    /**
     * Picks a wheel from those the current user qualifies for, using the clock as the random
     * source. Default is always in the list, so its size is at least 1. With all three entries and
     * millis ending in 1001, 1001 % 3 = 2 selects Pulse.
     */
    private fun selectRandomTheme() {
        val user = ParseUser.getCurrentUser()
        val isCoreUser = user.getBoolean("isCoreSteelUser") ||
                user.getBoolean("isCore2SteelUser") ||
                user.getBoolean("isCorePolycarbonateUser") ||
                user.getBoolean("isCore2PolycarbonateUser")
        val isPulseUser = user.getInt("userLevel") >= 2

        val themes = mutableListOf<String>()

        themes.add("Default")
        if (isCoreUser) themes.add("Core")
        if (isPulseUser) themes.add("Pulse")

        // Use current time in millis to get a random enough value
        val random = System.currentTimeMillis() % themes.size
        when(themes[random.toInt()]){
            "Core" -> selectedWheel = MetronomeWheelPreference.Core
            "Pulse" -> selectedWheel = MetronomeWheelPreference.Pulse
            "Default" -> selectedWheel = MetronomeWheelPreference.Default
        }
    }

    /**
     * Draws background, wheel, logo (Core only) and glow (while a tick is active, except on
     * Default), then the arrows, then the rotated knob and lines. The rotation comes last, so the
     * arrows and background stay upright.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        backgroundDrawable.draw(canvas)
        wheelDrawable.draw(canvas)
        if (selectedWheel == MetronomeWheelPreference.Core){
            logoDrawable.draw(canvas)
        }
        if (isTickActive && (selectedWheel != MetronomeWheelPreference.Default)) glowDrawable.draw(canvas)

        // A highlighted arrow uses the black copy on light themes and the white copy on dark
        // themes.
        if (isLeftArrowWhite) {
            if(isLightTheme){
                leftArrowBlackDrawable.draw(canvas)

            }else {
                leftArrowWhiteDrawable.draw(canvas)
            }
        } else {
            leftArrowDrawable.draw(canvas)
        }
        if (isRightArrowWhite) {
            if(isLightTheme){
                rightArrowBlackDrawable.draw(canvas)

            }else {
                rightArrowWhiteDrawable.draw(canvas)
            }
        } else {
            rightArrowDrawable.draw(canvas)
        }
        canvas.rotate(rotationDegrees, widthCenterPoint, heightCenterPoint)
        if (selectedWheel == MetronomeWheelPreference.Default){
            nobDrawable.draw(canvas)
        }
        mainLinesDrawable.draw(canvas)
    }

    /**
     * Turns drags into BPM changes and arrow highlights; returns true to keep receiving the
     * gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        // Only the first pointer is used, so extra fingers do not affect the angle.
        val theta = getTheta(event.getX(0), event.getY(0))
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // to the view, so drags starting in the arrow band never rotate the wheel.
                if (isArrowsClicked(event.x, event.y)) {
                    return false
                }
                oldTheta = theta
                previousTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                val currentTime = System.currentTimeMillis()
                // Clamped to at least 1 ms so two events in the same millisecond do not divide by
                // zero.
                val timeDiffInMill = (currentTime - previousTime).toInt().coerceAtLeast(1)
                previousTime = currentTime

                deltaTheta = theta - oldTheta
                oldTheta = theta
                // Unwraps crossings of the 0/360 boundary: moving from 350 to 5 degrees gives
                // -345, which becomes +15.
                while (this.deltaTheta > 180) deltaTheta -= 360f
                while (this.deltaTheta < -180) deltaTheta += 360f
                totalTheta += deltaTheta

                // Speed weight. 10 degrees in 10 ms gives 10/200 = 0.05, so deltaBpm = 0.5. 10
                // degrees in 2 ms gives 0.25, so deltaBpm = 2.5. BPM change therefore grows faster
                // than angle for quick drags, and slow drags are floored at 0.05.
                var rotation = Math.abs(deltaTheta / (timeDiffInMill * 20f))
                if (rotation < .05) {
                    rotation = .05f
                }
                while (totalTheta > 180) totalTheta -= 360f
                while (totalTheta < -180) totalTheta += 360f
                var deltaBpm = deltaTheta * rotation
                if (deltaBpm < 0) {
                    // Already at the bound and still pushing past it: pin the value, clear the
                    // highlights and skip rotation and listener calls.
                    if (previousBPM <= minimumBPM && mBPM <= minimumBPM) {
                        mBPM = minimumBPM.toFloat()
                        resetArrowColorFilter()
                        return true
                    }
                } else if (deltaBpm > 0) {
                    if (previousBPM >= maximumBPM && mBPM >= maximumBPM) {
                        mBPM = maximumBPM.toFloat()
                        resetArrowColorFilter()
                        return true
                    }
                }
                mBPM += deltaBpm
                mBPM = mBPM.coerceIn(minimumBPM.toFloat(), maximumBPM.toFloat())

                // Highlight and rotation follow the sign of deltaBpm. The wheel turns to the raw
                // totalTheta, not an angle scaled from BPM.
                if (deltaBpm > 0) {
                    changeArrowColorsToWhite(RIGHT)
                    rotate(totalTheta, RIGHT)
                } else if (deltaBpm < 0) {
                    changeArrowColorsToWhite(LEFT)
                    rotate(totalTheta, LEFT)
                }
                var newRoundedBpm = Math.round(mBPM)

                // Reports only when the rounded value changes, and at most 5 BPM per move event.
                // With previousBPM 120 and mBPM 128.4, 128 is cut to 125, and mBPM is reset to
                // 125, dropping the excess.
                if (newRoundedBpm != previousBPM.toInt()) {
                    if (newRoundedBpm > (previousBPM + 5)) {
                        newRoundedBpm = Math.round(previousBPM + 5)
                    } else if (newRoundedBpm < (previousBPM - 5)) {
                        newRoundedBpm = Math.round(previousBPM - 5)
                    }
                    newRoundedBpm = if (newRoundedBpm >= minimumBPM) {
                        if (newRoundedBpm > maximumBPM) maximumBPM else newRoundedBpm
                    } else {
                        minimumBPM
                    }
                    mListener?.onBpmSet(newRoundedBpm)
                    previousBPM = newRoundedBpm.toFloat()
                    mBPM = previousBPM
                }
            }
            // Releasing or cancelling clears both arrow highlights.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                resetArrowColorFilter()
            }
        }
        return true
    }

    /**
     * Only the y coordinate is tested, so any touch across the full width of the top band counts.
     */
    private fun isArrowsClicked(x: Float, y: Float): Boolean {
        return y<=arrowHeight
    }

    private fun resetArrowColorFilter() {
        isLeftArrowWhite = false
        isRightArrowWhite = false
        invalidate()
    }

    /**
     * Stores the angle and redraws on the next display frame.
     */
    fun rotate(deg: Float, direction: Int) {
        rotationDegrees = deg
        choreographer.postFrameCallback { invalidate() }
    }

    val rad2deg = (180.0f / Math.PI).toFloat()

    val WAITING_TIME: Int = 1200
    private var catchTimerHandler: Handler? = Looper.myLooper()?.let { Handler(it) }

    /**
     * Highlights one arrow and clears the other. It does nothing if that arrow is already lit and
     * does not invalidate itself; the next rotate call redraws.
     */
    private fun changeArrowColorsToWhite(direction: Int) {
        if (direction == LEFT && !isLeftArrowWhite) {
            isLeftArrowWhite = true
            isRightArrowWhite = false
        } else if (direction == RIGHT && !isRightArrowWhite) {
            isLeftArrowWhite = false
            isRightArrowWhite = true
        }
    }


    /**
     * Returns the touch angle around the wheel center in [0, 360) degrees. Screen y grows
     * downward, so a point right of center gives 0, below gives 90, left gives 180, and above
     * gives -90, which becomes 270.
     */
    private fun getTheta(x: Float, y: Float): Float {
        val dx = x - widthCenterPoint
        val dy = y - heightCenterPoint
        val r = sqrt(dx * dx + dy * dy)

        // Angle of dy and dx
        var theta = atan2(dy / r, dx / r) * rad2deg
        // Convert to positive [0 , 360) degrees
        if (theta < 0) {
            theta += 360f
        }
        return theta
    }

    fun setTickListener(listener: OnWheelListener) {
        this.mListener = listener
    }

    /**
     * Tints the glow with tickColor, shows it, then hides it after millis using a Handler on the
     * calling thread's Looper. Default wheels, and wheels whose glow is not loaded yet, do
     * nothing.
     */
    fun tick(millis: Float, tickColor:Int) {
        if (selectedWheel != MetronomeWheelPreference.Default && this::glowDrawable.isInitialized) {
            Utils.setColorFilter(glowDrawable, tickColor)
            isTickActive = true
            invalidate()
            val looper = Looper.myLooper() ?: return
            Handler(looper).postDelayed(Runnable {
                isTickActive = false
                invalidate()
            }, millis.toLong())
        }
    }

    /**
     * Sends mBPM ± 1 to the listener and returns false at a bound. The bound check truncates while
     * the sent value rounds. mBPM is not changed here, only by setBPM or a drag.
     */
    fun arrowClicked(direction: Int): Boolean {
        if (direction == LEFT) {
            if (mBPM.toInt() <= minimumBPM) {
                return false
            }
            mListener?.onBpmSet(Math.round(mBPM) - 1)
        } else {
            if (mBPM.toInt() >= maximumBPM) {
                return false
            }
            mListener?.onBpmSet(Math.round(mBPM) + 1)
        }
        // Lights the arrow over 100 ms, fades it back after 200 ms, and nudges the wheel.
        animateArrowToWhite(direction)
        invalidate()
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed(Runnable { animateArrowToNormal(direction) }, 200)
        }
        rotateWheel(direction)
        return true
    }

    /**
     * Turns the wheel one degree per click. totalTheta is not updated, so the next drag sets
     * rotationDegrees from totalTheta again.
     */
    private fun rotateWheel(direction: Int) {
        rotationDegrees = if (direction == LEFT) {
            rotationDegrees - 1
        } else rotationDegrees + 1
        choreographer.postFrameCallback { invalidate() }
    }

    /**
     * Animates the neutral arrow drawable, not the white or black copies, from neutral600 to black
     * (light theme) or white (dark theme), redrawing on each frame.
     */
    fun animateArrowToWhite(direction: Int) {
        val normalColor = if(isLightTheme) ContextCompat.getColor(context, com.fendebex.commons.R.color.neutral600light)
                else ContextCompat.getColor(context, com.fendebex.commons.R.color.neutral600dark)
        val colorAnimation = ValueAnimator()
        colorAnimation.setIntValues(normalColor, if(isLightTheme) Color.BLACK else Color.WHITE)
        colorAnimation.setEvaluator(ArgbEvaluator())
        colorAnimation.addUpdateListener { valueAnimator ->
            val arrowDrawable = if (direction == LEFT) leftArrowDrawable else rightArrowDrawable
            Utils.setColorFilter(arrowDrawable, valueAnimator.animatedValue as Int)
            invalidate()
        }
        colorAnimation.duration = 100
        colorAnimation.start()
    }

    /**
     * The reverse of animateArrowToWhite, returning the arrow to the neutral600 tint over 100 ms.
     */
    fun animateArrowToNormal(direction: Int) {
        val normalColor = if(isLightTheme) ContextCompat.getColor(context, com.fendebex.commons.R.color.neutral600light)
        else ContextCompat.getColor(context, com.fendebex.commons.R.color.neutral600dark)
        val colorAnimation = ValueAnimator()
        colorAnimation.setIntValues(if(isLightTheme) Color.BLACK else Color.WHITE, normalColor)
        colorAnimation.setEvaluator(ArgbEvaluator())
        colorAnimation.addUpdateListener { valueAnimator ->
            val arrowDrawable = if (direction == LEFT) leftArrowDrawable else rightArrowDrawable
            Utils.setColorFilter(arrowDrawable, valueAnimator.animatedValue as Int)
            invalidate()
        }
        colorAnimation.duration = 100
        colorAnimation.start()
    }

    /**
     * Syncs both the accumulator and the last reported value, so the next drag and its 5-step
     * limit start from this value.
     */
    fun setBPM(bpm: Float) {
        mBPM = bpm
        previousBPM = mBPM
    }

    /**
     * Direction codes taken by rotate, arrowClicked and the arrow animations.
     */
    companion object {
        val LEFT = 1
        val RIGHT = 2
    }
}
