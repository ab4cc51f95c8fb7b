/*
 * Extension helpers for Android views: inflating layouts into a parent, sizing views as a
 * percentage of the whole screen, switching visibility with or without view animations or
 * animator-based flips, setting elevation and ripple backgrounds by platform level, and running
 * code once a view has a non-zero measured size. Most helpers act on the receiver view at once and
 * keep no state. The flip and measuring helpers pass work to listeners that run later, when the
 * animator set ends or on a later layout pass.
 */
package com.fendebex.commons.util

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R

/**
 * The parent is used to resolve layout params for the inflated root. It becomes the new parent
 * only when attachToRoot is true, so with the default false the returned view is not attached and
 * the caller must add it.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Sets the width to the screen width minus the given percentage of it, using integer division. On
 * a 1080-pixel screen with 20, the cut is 20 * 1080 / 100 = 216 and the width becomes 864. Sizes
 * come from the system display metrics, not from the parent, and layoutParams must already be set.
 */
fun View.decreaseWidthByPercentage(percentageDecrease: Int) {
    val displayMetrics = Resources.getSystem().displayMetrics
    val deviceWidth = displayMetrics.widthPixels
    val percentageTextViewWidth = percentageDecrease * deviceWidth / 100

    val layoutParams = layoutParams
    layoutParams.width = deviceWidth - percentageTextViewWidth
    // Assigning the params back is what makes the view request a new layout; changing the width
    // field alone does not.
    this.layoutParams = layoutParams
}

fun View.setupElevationProperty(elevation: Float) {
    if (VersionUtils.isLollipopOrUp()) {
        this.elevation = elevation
    }
}

/**
 * Reads the elevation in pixels from a dimension resource, falling back to 8 pixels when the
 * context or its resources are null. Below Lollipop nothing is read or set.
 */
fun View.setupElevationProperty(elevationDimensionId: Int) {
    if (VersionUtils.isLollipopOrUp()) {
        var elevation = 8f
        val context = context
        if (context != null && context.resources != null) {
            elevation = context.resources.getDimension(elevationDimensionId)
        }

        setupElevationProperty(elevation)
    }
}

/**
 * Height becomes the given percentage of the screen height, rounded down: 50 on a 1920-pixel
 * screen gives 960. Values above 100 make the view taller than the screen.
 */
fun View.setHeightAPercentageOfScreen(percentage: Int) {
    val displayMetrics = Resources.getSystem().displayMetrics
    val deviceHeight = displayMetrics.heightPixels
    val percentageViewHeight = percentage * deviceHeight / 100

    val layoutParams = layoutParams
    layoutParams.height = percentageViewHeight
    this.layoutParams = layoutParams
}

/**
 * Same rounding as the height helper: 25 on a 1080-pixel-wide screen gives 270.
 */
fun View.setWidthAPercentageOfScreen(percentage: Int) {
    val displayMetrics = Resources.getSystem().displayMetrics
    val deviceWidth = displayMetrics.widthPixels
    val percentageViewWidth = percentage * deviceWidth / 100

    val layoutParams = layoutParams
    layoutParams.width = percentageViewWidth
    this.layoutParams = layoutParams
}

/**
 * Null receivers are accepted and ignored here and in visible() and gone(), so optional views need
 * no checks.
 */
fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * The fade starts and the view is made visible in the same call, so the animation plays as the
 * view appears.
 */
fun View.showWithAnimation() {
    val animation: Animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
    startAnimation(animation)
    visible()
}

fun View.showWithAnimSlideFromBottom() {
    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
    startAnimation(animation)
    visible()
}

/**
 * The view becomes GONE right after the slide-out starts, so it stops taking layout space at once
 * rather than when the animation ends.
 */
fun View.hideWithAnimSlideOutBottom() {
    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
    startAnimation(animation)
    gone()
}

/**
 * Makes viewToShow visible at once, before the flip_out animator set plays on myView, so it is
 * already showing while myView flips out.
 */
fun View.startFlipBottomAnimationForHiding(myView: View, viewToShow: View?) {
    viewToShow.visible()
    val flipAnimation =
        AnimatorInflater.loadAnimator(myView.context, R.animator.flip_out) as AnimatorSet

    flipAnimation.setTarget(myView)
    flipAnimation.start()
}

/**
 * Plays flip_in on myView and hides viewToHide only when that animator set ends; a null viewToHide
 * is ignored by gone().
 */
fun View.startFlipBottomAnimationForShowing(myView: View, viewToHide: View?) {
    val flipAnimation =
        AnimatorInflater.loadAnimator(myView.context, R.animator.flip_in) as AnimatorSet
    flipAnimation.setTarget(myView)
    flipAnimation.start()

    flipAnimation.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        // A cancelled set also reports onAnimationEnd after onAnimationCancel, so viewToHide is
        // hidden in that case as well.
        override fun onAnimationEnd(animation: Animator) {
            viewToHide.gone()
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

    })
}

fun View.hideWithAnimation() {
    val animation: Animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    startAnimation(animation)
    gone()
}

/**
 * Fills the rect with the RecyclerView's hit rectangle when one is given, then getLocalVisibleRect
 * overwrites it with the receiver's own visible part. The result is true when any part of the
 * receiver is not clipped.
 */
fun View.isVisibleToUser(scrollableView: RecyclerView?): Boolean {
    val rect = Rect()
    scrollableView?.getHitRect(rect)
    return getLocalVisibleRect(rect)
}

/**
 * Adds a global-layout listener that fires on every layout pass until the view has a positive
 * measured width and height. On that pass it removes itself first and then runs f once, with the
 * view as receiver. A view that never gets a non-zero size keeps the listener attached.
 */
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * A null flag or a null view does nothing. From Lollipop on, enabling sets the bounded ripple
 * drawable and disabling clears the background with resource 0. Below Lollipop, the drawable comes
 * from the mainsettings_selectable_background attribute of AppTheme, and disabling sets the
 * background to null.
 */
fun View?.setRippleEffectEnabled(enabled: Boolean?) {
    if (enabled == null || this == null) {
        return
    }

    if (VersionUtils.isLollipopOrUp()) {
        if (enabled) {
            this.setBackgroundResource(R.drawable.ripple_teal_bounded_drawable)
        } else {
            this.setBackgroundResource(0)
        }
    } else {
        if (enabled) {
            val context: Context = this.context ?: return
            val typedArray: TypedArray = context.theme
                .obtainStyledAttributes(
                    R.style.AppTheme,
                    intArrayOf(R.attr.mainsettings_selectable_background)
                )
            // getResourceId returns 0 when AppTheme does not define the attribute.
            val selectedBackgroundDrawable = ContextCompat.getDrawable(
                context,
                typedArray.getResourceId(0, 0)
            )
            // The typed array is recycled as soon as the resource id is read, since only the id is
            // needed afterwards.
            typedArray.recycle()

            this.background = selectedBackgroundDrawable
        } else {
            this.background = null
        }
    }
}

/** Bottom margin of a view inside a FrameLayout set to 60 (raw pixels, as the onboarding's other margins). */
fun View.setFameLayoutBottomMarginTo60() {
    // Views whose params are not FrameLayout params are left unchanged.
    val params = layoutParams as? android.widget.FrameLayout.LayoutParams ?: return
    params.bottomMargin = 60
    layoutParams = params
}

/** The receiver's simple class name, the tag its log lines use. */
fun Any.getTAG(): String = this::class.java.simpleName
