/*
 * Draws one marker box onto a canvas that the caller supplies, choosing its shape from
 * accentMarkerType and stroke or fill from subType. The constructor derives the corner radius and
 * the line and shadow widths as integer percentages of maximumWidth, then sets up the paints and
 * the corner arrays. The caller must set boxParams and call initRect before onDraw, because
 * rectfToDraw starts empty. The color setters and glow methods only change paints, so the caller
 * has to redraw to show them.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Log
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

class AccentMarkerBox(
  val context: Context,
  var accentMarkerType: AccentMarkerType,
  val maximumWidth: Int,
  val boxWidth: Int,
  val boxHeight: Int,
  val shadowSpaceInPixels: Int,
  var subType: AccentMarkerSubType = AccentMarkerSubType.EMPTY,
  var isGlowToShow: Boolean = false,
  var glowColor: Int = ColorsUtil.resolveColorInt(context, R.attr.defaultHighlightColor),
  var lineColor: Int = Color.BLACK
) {
  var boxParams: BoxParams? = null

  var radious = 0F
  val RADIUS = 12
  val SHADOW_LAYER = 10
  val LINE_WIDTH = 4

  var lineWidth: Int = 10
  var shadowWidth = 10
  var glowAlpha = 120

  var rectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  var rectPaintFilled = Paint(Paint.ANTI_ALIAS_FLAG)
  var shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  var shadowPaintFilled = Paint(Paint.ANTI_ALIAS_FLAG)

  var rectfToDraw = RectF()

  var topCorners = floatArrayOf()
  var bottomCorners = floatArrayOf()

  var viewWidth = boxWidth
  var viewHeight = boxHeight

  init {
    // Must run before the other two, because the shadow paints use shadowWidth and the corner
    // arrays use radious.
    initParams()
    initPaintObjects()
    initCorners()
  }

  private fun initParams() {
    // Integer math truncates; e.g. maximumWidth 50 gives 12 * 50 / 100 = 6, and shadowWidth 500 /
    // 100 = 5.
    radious = (RADIUS * maximumWidth / 100).toFloat()
    shadowWidth = SHADOW_LAYER * maximumWidth / 100
  }

  private fun initCorners() {
    // addRoundRect reads x,y radius pairs in the order top-left, top-right, bottom-right,
    // bottom-left, so only the top corners are rounded here.
    topCorners = floatArrayOf(radious, radious, radious, radious,
        0f, 0f, 0.0f, 0.0f)
    bottomCorners = floatArrayOf(0f, 0f, 0.0f, 0.0f, radious, radious,
      radious, radious)
  }

  private fun initPaintObjects() {
    // An exception is logged and swallowed, which can leave the later paints unset.
    try {
      lineWidth = LINE_WIDTH * maximumWidth / 100
      // Small widths truncate to zero; e.g. maximumWidth 20 gives 80 / 100 = 0, and the width is
      // raised to 1.
      if (lineWidth == 0) {
        lineWidth = 1
      }

      radious = (maximumWidth * RADIUS / 100).toFloat()

      rectPaint.color = if (isGlowToShow) {
        glowColor
      } else {
        lineColor
      }
      rectPaint.style = Paint.Style.STROKE
      rectPaint.strokeWidth = lineWidth.toFloat()
      rectPaintFilled.color = if (isGlowToShow) {
        glowColor
      } else {
        lineColor
      }
      rectPaintFilled.style = Paint.Style.FILL_AND_STROKE
      rectPaintFilled.strokeWidth = lineWidth.toFloat()

      shadowPaint.color = glowColor
      shadowPaint.style = Paint.Style.STROKE
      shadowPaint.strokeWidth = shadowWidth.toFloat()
      shadowPaint.alpha = glowAlpha
      // The glow is this stroke softened by a blur of shadowSpaceInPixels radius.
      shadowPaint.maskFilter = BlurMaskFilter(shadowSpaceInPixels.toFloat(), BlurMaskFilter.Blur.NORMAL)

      shadowPaintFilled.color = glowColor
      shadowPaintFilled.style = Paint.Style.FILL_AND_STROKE
      shadowPaintFilled.strokeWidth = shadowWidth.toFloat()
      shadowPaintFilled.alpha = glowAlpha
      shadowPaintFilled.maskFilter = BlurMaskFilter(shadowSpaceInPixels.toFloat(), BlurMaskFilter.Blur.NORMAL)
    } catch (e: Exception) {
      Log.d("AMB", e.message.toString())
    }
  }

  fun initRect() {
    // Insets the stroke by half its width so it stays inside the box vertically; e.g. lineWidth 2,
    // y 100 and boxHeight 40 give a rectangle from 101 to 139.
    val t = lineWidth / 2

    // Throws if boxParams is still null. The right edge is viewWidth with no inset.
    rectfToDraw = RectF(lineWidth / 2f, boxParams!!.y + t.toFloat(), viewWidth.toFloat(),
      (boxParams!!.y + boxHeight) - t.toFloat())
  }

  fun onDraw(canvas: Canvas) {
    when (accentMarkerType) {
      AccentMarkerType.TOP -> {
        val path = Path()
        path.addRoundRect(rectfToDraw, topCorners, Path.Direction.CW)

        // The glow is drawn first so that the box stroke or fill lands on top of it.
        if (isGlowToShow) {
          if (subType == AccentMarkerSubType.FILLED) {
              canvas.drawPath(path, shadowPaintFilled)
          } else {
              canvas.drawPath(path, shadowPaint)
          }
        }

        if (subType == AccentMarkerSubType.FILLED) {
          canvas.drawPath(path, rectPaintFilled)
        } else {
          canvas.drawPath(path, rectPaint)
        }
      }

      AccentMarkerType.CENTER -> {
        if (isGlowToShow) {
          if (subType == AccentMarkerSubType.FILLED) {
              canvas.drawRect(rectfToDraw, shadowPaintFilled)
          } else {
              canvas.drawRect(rectfToDraw, shadowPaint)
          }
        }

        if (subType == AccentMarkerSubType.FILLED) {
          canvas.drawRect(rectfToDraw, rectPaintFilled)
        } else {
          canvas.drawRect(rectfToDraw, rectPaint)
        }
      }

      AccentMarkerType.BOTTOM -> {
        val path = Path()
        path.addRoundRect(rectfToDraw, bottomCorners, Path.Direction.CW)

        if (isGlowToShow) {
          if (subType == AccentMarkerSubType.FILLED) {
              canvas.drawPath(path, shadowPaintFilled)
          } else {
              canvas.drawPath(path, shadowPaint)
          }
        }

        if (subType == AccentMarkerSubType.FILLED) {
          canvas.drawPath(path, rectPaintFilled)
        } else {
          canvas.drawPath(path, rectPaint)
        }
      }

      // No shape is drawn, even when glow is on.
      AccentMarkerType.NONE -> {}
    }
  }

  fun setBoxColor(color: Int) {
    rectPaint.color = color
    rectPaintFilled.color = color
  }

  fun setNewAccentSubType(topAccentType: AccentMarkerSubType) {
    this.subType = topAccentType
  }

  /**
   * Also recolors the box paints, so the box and its glow share one color.
   */
  fun glowView(color: Int) {
    isGlowToShow = true

    shadowPaintFilled.color = color
    shadowPaint.color = color
    rectPaintFilled.color = color
    rectPaint.color = color

    // Setting a color also sets its alpha, so the glow transparency is applied again afterwards.
    shadowPaint.alpha = glowAlpha
    shadowPaintFilled.alpha = glowAlpha
  }

  /**
   * Shadow paints keep the glow color, but onDraw skips them while isGlowToShow is false.
   */
  fun resetGlow(lineColor: Int) {
    isGlowToShow = false

    rectPaintFilled.color = lineColor
    rectPaint.color = lineColor
  }
}
