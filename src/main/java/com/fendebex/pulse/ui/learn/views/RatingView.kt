/*
 * Provides a like and dislike rating widget built from the view_rating layout. Tapping a button
 * reports the choice at once, slides that button to the centre and fades out the other. When the
 * fade ends, it shows a thanks message and reports the choice again. setRatingState shows an
 * already given rating directly, with the matching icon in the centre view.
 */
package com.fendebex.pulse.ui.learn.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.learn.learnEnglishString

class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    companion object {
        /**
         * This duration, in milliseconds, is used for both the slide and the fade.
         */
        const val ANIMATION_DURATION = 500L
    }

    interface OnRatingListener {
        fun onRating(isLiked: Boolean)
        fun onEndRatingAnimation(isLiked: Boolean)
    }

    enum class State(val value: Int) {
        NOT_YET(0),
        LIKED(1),
        DISLIKED(2);

        companion object {
            /**
             * Any value other than 0, 1 or 2 makes first throw NoSuchElementException.
             */
            fun fromInt(value: Int) = State.values().first { it.value == value }
        }
    }

    private var onRatingListener: OnRatingListener? = null
    private var viewState: State = State.NOT_YET

    init {
        // The layout has to be inflated before initEvent looks up the buttons.
        initView()
        initEvent()
    }

    private fun initView() {
        inflate(context, R.layout.view_rating, this)
        updateView()
    }

    /**
     * This is the final rated look: both buttons are hidden, the centre view is shown selected,
     * and the title changes to the thanks message.
     */
    private fun handleRated(view: RatingView) {
        view.findViewById<View>(R.id.likeImageView)?.visibility = View.GONE
        view.findViewById<View>(R.id.dislikeImageView)?.visibility = View.GONE
        view.findViewById<View>(R.id.centerView).visibility = View.VISIBLE
        view.findViewById<View>(R.id.centerView).isSelected = true
        view.findViewById<TextView>(R.id.titleSatisfyTextView)?.text = view.context.learnEnglishString(com.fendebex.commons.R.string.CONTENT_ITEM_RATING_THANKS_FOR_FEEDBACK)

    }

    private fun updateView() {
        // NOT_YET leaves the freshly inflated layout unchanged.
        if (viewState == State.LIKED) {
            this.findViewById<ImageView>(R.id.centerView)?.setImageResource(R.drawable.ic_like)
            handleRated(this)
        } else if (viewState == State.DISLIKED) {
            this.findViewById<ImageView>(R.id.centerView)?.setImageResource(R.drawable.ic_dislike)
            handleRated(this)
        }
    }

    private fun initEvent() {
        // Each click reports through onRating before any animation starts, and passes the opposite
        // button on to be faded out.
        this.findViewById<ImageView>(R.id.likeImageView).setOnClickListener { original ->
            onRatingListener?.onRating(true)
            val otherView = this.findViewById<View>(R.id.dislikeImageView)
            handleClickOnButton(original, otherView)
        }

        this.findViewById<View>(R.id.dislikeImageView).setOnClickListener { original ->
            onRatingListener?.onRating(false)
            val otherView = this.findViewById<View>(R.id.likeImageView)
            handleClickOnButton(original, otherView)
        }
    }

    private fun handleClickOnButton(
        originalView: View,
        otherView: View
    ) {
        // For example, a parent 600 px wide has its centre at 300. A button at x 100 that is 80 px
        // wide has its centre at 140, so it slides by 160 px.
        val parentCenterX =
                this.findViewById<View>(
                    R.id.parentView
                ).width.toFloat() / 2

        val originViewX =
                originalView.x + originalView.width / 2

        originalView.animate()
                .translationX(parentCenterX - originViewX)
                .setDuration(ANIMATION_DURATION)

        // Disabling both buttons blocks a second rating, both during the animation and after it.
        originalView.isEnabled = false
        originalView.isSelected = true

        otherView.isEnabled = false
        otherView.animate()
                .alpha(0.0f)
                .setDuration(ANIMATION_DURATION).withEndAction {
                    otherView.visibility = View.GONE
                    this.findViewById<TextView>(R.id.titleSatisfyTextView)?.text = this.context.learnEnglishString(com.fendebex.commons.R.string.CONTENT_ITEM_RATING_THANKS_FOR_FEEDBACK)
                    // The liked flag comes from comparing the tapped view with the like button.
                    this.onRatingListener?.onEndRatingAnimation(
                            originalView == this.findViewById<View>(R.id.likeImageView)
                    )
                }
    }

    fun setOnRatingListener(onRatingListener: OnRatingListener) {
        this.onRatingListener = onRatingListener
    }

    fun setRatingState(state: State) {
        this.viewState = state
        updateView()
    }
}
