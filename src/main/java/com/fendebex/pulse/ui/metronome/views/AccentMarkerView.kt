/*
 * Draws one beat marker as three stacked boxes, top, center and bottom, whose filled or empty
 * state shows an accent type from 0 to 3. populateView works out box size and placement from
 * viewHeight and maxMarkerWidth and builds fresh boxes, and onDraw hands the canvas to each box in
 * turn. tick makes all boxes glow in a given color and reset returns them to lineColor. Type
 * changes, from code or from clicks, rebuild the boxes through changeBoxTypes, which uses the
 * muted color when isMuted is set.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext

/**
 * markerWidth sets the layout width and xPos the horizontal translation, while box heights come
 * from viewHeight rather than from the measured height.
 */
class AccentMarkerView(
    val index: Int,
    context: Context,
    var markerWidth: Int,
    var xPos: Int,
    val maxMarkerWidth: Int,
    var accentType: Int = 0,
    val lineColor: Int,
    val viewHeight: Int,
    var isFixedType: Boolean,
) : AppCompatImageView(context) {

    val CENTER_MARGIN: Int = 4
    var centerBoxmargin: Int = 0
    /**
     * Resolved from the app-wide context on first use, which happens only when boxes are rebuilt
     * while muted.
     */
    val mutedLineColor by lazy {
        ColorsUtil.resolveColorInt(CommonAppContext.context, R.attr.neutral800Alpha)
    }
    val initShadowColor: String = "#00b59c"

    private var viewWidth = 0
    private var boxWidth = 0
    private var boxHeight = 0

    var isMuted = false

    val SIDES = 2
    val BOXES = 3
    val SHADOW_SPACE = 10

    var topView: AccentMarkerBox? = null
    var centerView: AccentMarkerBox? = null
    var bottomView: AccentMarkerBox? = null

    var onAccentMarkerClickListener: AccentsMarker.OnAccentMarkClickListener? = null

    init {
        val layoutParams = FrameLayout.LayoutParams(markerWidth, FrameLayout.LayoutParams.MATCH_PARENT)
        x = xPos.toFloat()
        this.layoutParams = layoutParams
        this.viewWidth = markerWidth

        populateView(isReset = false, isGlow = false, lineColor = lineColor)
    }

    private fun populateView(
        isReset: Boolean,
        isGlow: Boolean,
        glowColor: Int = Color.parseColor(initShadowColor),
        lineColor: Int = Color.BLACK,
    ) {
        // These are integer percentages of maxMarkerWidth: with 100 and a viewHeight of 300, the
        // margin is 4, the shadow space is 10 and boxHeight is (300 - 8) / 3 = 97.
        centerBoxmargin = maxMarkerWidth * CENTER_MARGIN / 100
        // Below a maxMarkerWidth of 25 the 4% rounds down to 0, so it is raised to 1 to keep the
        // boxes apart.
        if (centerBoxmargin == 0) {
            centerBoxmargin = 1
        }
        val shadowSpaceInPixels = maxMarkerWidth * SHADOW_SPACE / 100
        boxHeight = (viewHeight - centerBoxmargin * SIDES) / BOXES
        boxWidth = viewWidth
        // Type 0 fills only the bottom box, 1 fills the center and bottom, 2 fills all three and 3
        // fills none; any other value is drawn like 0.
        val topAccentSubType =
            if (accentType == 2) AccentMarkerSubType.FILLED
            else AccentMarkerSubType.EMPTY
        val centerAccentSubType =
            if (accentType == 1 ||
                accentType ==
                2
            )
                AccentMarkerSubType.FILLED
            else AccentMarkerSubType.EMPTY
        val bottomAccentSubType =
            if (accentType == 3) AccentMarkerSubType.EMPTY
            else AccentMarkerSubType.FILLED

        topView = AccentMarkerBox(
            context,
            AccentMarkerType.TOP,
            maxMarkerWidth,
            boxWidth,
            boxHeight,
            shadowSpaceInPixels,
            topAccentSubType,
            isGlow,
            glowColor,
            lineColor,
        )
        centerView = AccentMarkerBox(
            context,
            AccentMarkerType.CENTER,
            maxMarkerWidth,
            boxWidth,
            boxHeight,
            shadowSpaceInPixels,
            centerAccentSubType,
            isGlow,
            glowColor,
            lineColor,
        )
        bottomView = AccentMarkerBox(
            context,
            AccentMarkerType.BOTTOM,
            maxMarkerWidth,
            boxWidth,
            boxHeight,
            shadowSpaceInPixels,
            bottomAccentSubType,
            isGlow,
            glowColor,
            lineColor,
        )

        topView?.boxParams = getTopLayoutParams(shadowSpaceInPixels)
        centerView?.boxParams = getCenterLayoutParams(shadowSpaceInPixels)
        bottomView?.boxParams = getBottomLayoutParams(shadowSpaceInPixels)

        topView?.initRect()
        centerView?.initRect()
        bottomView?.initRect()

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        topView?.onDraw(canvas)
        centerView?.onDraw(canvas)
        bottomView?.onDraw(canvas)
    }

    /**
     * There is no range check: accentType takes the value as given and the boxes are rebuilt at
     * once.
     */
    fun setNewAccentType(_accentType: Int) {
        accentType = _accentType
        changeBoxTypes()
    }

    /**
     * The sub-types are set on the current boxes, then populateView replaces all three boxes with
     * new ones built without glow, so any tick highlight is cleared.
     */
    private fun changeBoxTypes() {
        val topAccentSubType =
            if (accentType == 2) {
                AccentMarkerSubType.FILLED
            } else {
                AccentMarkerSubType.EMPTY
            }
        val centerAccentSubType =
            if (accentType == 1 ||
                accentType == 2
            ) {
                AccentMarkerSubType.FILLED
            } else {
                AccentMarkerSubType.EMPTY
            }
        val bottomAccentSubType =
            if (accentType == 3) {
                AccentMarkerSubType.EMPTY
            } else {
                AccentMarkerSubType.FILLED
            }

        topView?.setNewAccentSubType(topAccentSubType)
        centerView?.setNewAccentSubType(centerAccentSubType)
        bottomView?.setNewAccentSubType(bottomAccentSubType)

        // The muted color applies only when a rebuild happens; setMarkersMuted alone does not
        // redraw.
        if (isMuted) {
            populateView(isReset = true, isGlow = false, lineColor = mutedLineColor)
        } else {
            populateView(isReset = true, isGlow = false, lineColor = lineColor)
        }
    }

    /**
     * Always goes back to the constructor lineColor, even while muted.
     */
    fun reset() {
        topView?.resetGlow(lineColor)
        centerView?.resetGlow(lineColor)
        bottomView?.resetGlow(lineColor)
        invalidate()
    }

    /**
     * All three boxes get the same glow color, whether filled or empty.
     */
    fun tick(color: Int) {
        topView?.glowView(color)
        centerView?.glowView(color)
        bottomView?.glowView(color)
        invalidate()
    }

    /**
     * The bottom box sits flush with the bottom edge of viewHeight.
     */
    private fun getBottomLayoutParams(shadowSpaceInPixels: Int): BoxParams {
        // For example, 300 - 97 = 203.
        val top = viewHeight - boxHeight
        val left = 0
        return BoxParams(left, top, boxWidth, boxHeight)
    }

    private fun getCenterLayoutParams(shadowSpaceInPixels: Int): BoxParams {
        // Centers the box and shifts it down by half the margin; with the numbers above this gives
        // 150 - 48 + 2 = 104.
        val top = viewHeight / 2 - boxHeight / 2 + centerBoxmargin / 2
        val left = 0
        return BoxParams(left, top, boxWidth, boxHeight)
    }

    /**
     * The top box starts at the top edge, and every box spans the full viewWidth from left 0.
     */
    private fun getTopLayoutParams(shadowSpaceInPixels: Int): BoxParams {
        val top = 0
        val left = 0
        return BoxParams(left, top, boxWidth, boxHeight)
    }

    fun setAccentColorFilter(color: Int) {
        topView?.setBoxColor(color)
        centerView?.setBoxColor(color)
        bottomView?.setBoxColor(color)
        invalidate()
    }

    /**
     * Clicks are ignored while fixed or muted. Otherwise the type advances 0, 1, 2, 3 and back to
     * 0, the boxes are rebuilt, and the listener gets this marker's index and the new type.
     */
    fun setOnAccentMarkClickListener(_onAccentMarkClickListener: AccentsMarker.OnAccentMarkClickListener) {
        onAccentMarkerClickListener = _onAccentMarkClickListener
        setOnClickListener {
            if (!isFixedType && !isMuted) {
                // Cycle through accent types 0..3
                var newType = accentType + 1
                if (newType > 3) {
                    newType = 0
                }
                setNewAccentType(newType)
                onAccentMarkerClickListener?.onAccentMarkClick(index, newType)
            }
        }
    }

    /**
     * viewWidth is updated before changeBoxTypes so the rebuilt boxes take the new width, while
     * the margin and shadow still follow the unchanged maxMarkerWidth.
     */
    fun setNewMarkerStyle(position: Int, widthPerMarker: Int, _accentType: Int) {
        markerWidth = widthPerMarker
        viewWidth = markerWidth
        x = position.toFloat()
        xPos = position
        accentType = _accentType
        val layoutParams =
            FrameLayout.LayoutParams(markerWidth, FrameLayout.LayoutParams.MATCH_PARENT)
        setLayoutParams(layoutParams)
        changeBoxTypes()
    }

    /**
     * Affects click handling and the color of the next rebuild.
     */
    fun setMarkersMuted(muted: Boolean) {
        isMuted = muted
    }
}
