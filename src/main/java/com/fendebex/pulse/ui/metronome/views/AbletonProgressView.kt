/*
 * Draws a pill-shaped bar of 24 evenly spaced round dots whose fill shows progress. onLayout
 * builds the dot circles and the outer rounded rectangle from the current size, and onDraw uses
 * them as clips. Each frame paints the background, then a progress rectangle from the left edge,
 * then cuts the dots out of the clip and covers everything else, so progress shows only inside the
 * dots. Each setter stores its value and calls invalidate to schedule a redraw.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext

class AbletonProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {
  /**
   * Read once at construction, so a later theme change does not update the colors below.
   */
  val isLightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)

  private val mDotAmount = 24
  private var mDotRadious = 0f

  private val circularPaths = ArrayList<Path>()
  private val roundedRectPath = Path()

  @ColorInt private var progressColor = ContextCompat.getColor(context, R.color.ableton_yellow)
  @ColorInt private val backgroundColor = if (isLightTheme) Color.BLACK else Color.WHITE
  @ColorInt private var foregroundColor = if (isLightTheme) ContextCompat.getColor(context, R.color.neutral300light)
      else ContextCompat.getColor(context, R.color.neutral300dark)
  @ColorInt private var contextOptionColor = if (isLightTheme) ContextCompat.getColor(context, R.color.neutral800light)
      else ContextCompat.getColor(context, R.color.SBneutral800dark)

  private val progressPaint = Paint()
  private val trackPaint = Paint()
  private var progress: Float = 0f
  /**
   * Assigning this directly keeps the current progress, whereas setMaxProgress resets it to zero.
   */
  var maxProgress: Float = 4F
  private var showTrack: Boolean = false

  init {
    progressPaint.isAntiAlias = true
    progressPaint.color = progressColor
    progressPaint.style = Paint.Style.FILL

    trackPaint.isAntiAlias = true
    trackPaint.color = contextOptionColor
    trackPaint.style = Paint.Style.FILL
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // The dot diameter equals the view height, so each dot spans the full height.
    mDotRadious = height / 2f
    // Sets the gap so the first dot touches the left edge and the last dot the right; e.g. width
    // 240 and height 10 give radius 5, space (240 - 10) / 23 = 10, and centers at 5, 15, ..., 235.
    val space = (width - (mDotRadious * 2)) / (mDotAmount - 1)

    circularPaths.clear()
    for (i in 0 until mDotAmount) {
      val x = (mDotRadious + i * space).toFloat()
      val path = Path()
      path.addCircle(x, (height / 2).toFloat(), mDotRadious, Path.Direction.CCW)
      circularPaths.add(path)
    }

    roundedRectPath.reset()
    roundedRectPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), mDotRadious,
        mDotRadious, Path.Direction.CCW)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Confines all later drawing to the pill outline.
    canvas.clipPath(roundedRectPath)

    canvas.drawColor(backgroundColor)

    // Draw progress
    canvas.drawRect(0f, 0f, getProgressWidth(width), height.toFloat(), progressPaint)

    // Draw expected rounded background
    for (i in 0 until mDotAmount) {
      // With every dot removed from the clip, only the area between dots stays drawable, and the
      // branch below paints over it.
      canvas.clipPath(circularPaths[i], Region.Op.DIFFERENCE)
    }
    if (showTrack) {
      canvas.drawRoundRect(0F, 0F, width.toFloat(), height.toFloat(), height / 2f, height / 2f, trackPaint)
    } else {
      canvas.drawColor(foregroundColor)
    }
  }

  /**
   * Scales progress as a fraction of maxProgress to pixels; e.g. width 240, progress 1 and max 4
   * give 60 pixels.
   */
  private fun getProgressWidth(width: Int): Float {
    return width * progress / maxProgress
  }

  fun setProgress(progress: Float) {
    this.progress = progress
    this.invalidate()
  }

  fun setMaxProgress(maxProgress: Int) {
    this.progress = 0F
    this.maxProgress = maxProgress.toFloat()
    this.invalidate()
  }

  fun setTrackToShow(showTrack: Boolean) {
    this.showTrack = showTrack
    this.invalidate()
  }
}
