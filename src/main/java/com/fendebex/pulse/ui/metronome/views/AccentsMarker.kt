/*
 * Shows one clickable marker per beat of the time signature, laid out in a single row across this
 * FrameLayout. The accent list holds one accent type per beat, and the marker views are built from
 * it and from the measured width. Every full rebuild goes through addAccentViews;
 * changeAccentsAndNumerators instead adds, removes or restyles markers in place. tick highlights
 * one marker and posts a delayed message to ResetHandler, which then resets every marker. Clicks
 * pass through an internal wrapper that blocks them in fixed mode and updates the stored accent
 * before the outside listener hears of it.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.fendebex.pulse.R
import java.lang.ref.WeakReference

class AccentsMarker(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Beat count that every layout pass reads; the public setters assign it before they rebuild
     * the accent list or the views.
     */
    internal var numerators = 4    // main signature numerators

    private var accentMarkerViews = ArrayList<AccentMarkerView>()
    /**
     * One accent type per beat, indexed like accentMarkerViews; it is padded with 0 or trimmed to
     * keep the same length as numerators.
     */
    private var accentMarkerAccents = arrayListOf<Int>(0,0,0,0)

    /**
     * tick does nothing while either isPlay is false or isMuted is true.
     */
    private var isPlay = true
    private var isMuted = false
    // partial dim if true
    // use this accent type to partial dim markers of muted accents
    private val ACCENT_TYPE_NO = 3

    /**
     * Last measured size; onMeasure compares against it to decide whether the views must be
     * rebuilt.
     */
    private var viewHeight = 0
    private var viewWidth = 0
    // set for mainMarginUnit change if views are resized
    private var marginPerMarker = 0
    // set for widthPerMarker change if views are resized
    private var widthPerMarker = 0

    //xml style
    // % of viewWidth used as margin on each side of a marker
    var mainMarginUnitPercentage = 1.05F
    //xml style
    // % of viewWidth for the maximum marker width
    var maxMarkerWidthPercentage = 13.19F

    // if signature has more than 2 beats, we calculate margins and marker width
    private val THREASHHOLD_FOR_WIDTH_CALCULATIONS = 3

    private var lineColor = Color.BLACK
    /**
     * Existing markers get the new value here; markers created later receive it through their
     * constructor argument.
     */
    var isFixedType: Boolean = false
        set(value) {
            field = value
            for (markerView in accentMarkerViews)
                markerView.isFixedType = value
        }

    var onAccentMarkerClickListener: OnAccentMarkClickListener? = null  // set from outside
    /**
     * Wrapper handed to every marker view, so the fixed-type check and the update of
     * accentMarkerAccents always run before the outside listener.
     */
    private val onAccentMarkClickViewListener = object : OnAccentMarkClickListener {
        override fun onAccentMarkClick(index: Int, newAccentType: Int) {
            if (!isFixedType) {
                accentMarkerAccents[index] = newAccentType
                onAccentMarkerClickListener?.onAccentMarkClick(index, newAccentType)
            }
        }
    }

    private var mHandler: Handler? = null

    /**
     * Both animations are loaded once in init and shared by all marker views in applyOpacity.
     */
    val alphaOutaniimation: Animation
    val alphaInaniimation: Animation

    interface OnAccentMarkClickListener {
        fun onAccentMarkClick(index: Int, newAccentType: Int)
    }

    init {

        clipChildren = false
        // The handler holds this view only through a WeakReference, so a pending reset message
        // does not keep a detached view in memory.
        mHandler = ResetHandler(this)
        //obtain attributes
        val a = context.obtainStyledAttributes(attrs,
                R.styleable.AccentMarker)
        // The XML attributes override the defaults above; a missing attribute keeps the field's
        // initial value.
        mainMarginUnitPercentage = a.getFloat(R.styleable.AccentMarker_accentMarkerMargin,
                mainMarginUnitPercentage)
        maxMarkerWidthPercentage = a.getFloat(R.styleable.AccentMarker_accentMaxMarkerWidth,
                maxMarkerWidthPercentage)
        lineColor = a.getColor(R.styleable.AccentMarker_accentMarkerColor, Color.BLACK)

        // The TypedArray must be recycled once the values are read and must not be used
        // afterwards.
        a.recycle()

        alphaOutaniimation = AnimationUtils.loadAnimation(context, R.anim.alpha_out_10_percentage)
        alphaInaniimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in_10_percentage)
    }

    /**
     * Copies accents for the first numerator beats and fills any missing ones with 0. Views are
     * built right away only when isInitialise is true; otherwise the next onMeasure builds them.
     */
    fun initAccentMarker(numerator: Int, accents: IntArray, isInitialise: Boolean = false) {
        numerators = numerator
        accentMarkerAccents.clear()

        for (beatIndex in 0 until numerators) {
            val accent = if (beatIndex >= 0 && beatIndex < accents.size) accents[beatIndex] else 0
            accentMarkerAccents.add(accent)
        }
        if (isInitialise)
            addAccentViews(true)
    }

    /**
     * Pads the accent list with 0 or trims it from the end, then rebuilds every view, so accents
     * of the beats that remain are kept.
     */
    fun setNumerators(numerator: Int) {

        numerators = numerator
        if (numerator > accentMarkerViews.size) { // we need to add marker views

            for (index in accentMarkerViews.size until numerator)
                accentMarkerAccents.add(0)
        } else if (numerator < accentMarkerAccents.size) {

            while (accentMarkerAccents.size > numerators)
                accentMarkerAccents.removeAt(accentMarkerAccents.size - 1)
        }
        addAccentViews(true)
    }

    fun getNumerators() = numerators

    // keep current data, just change accents
    fun setAccents(accents: IntArray) {
        for (index in 0 until numerators) {
            val accent = if (index >= 0 && index < accents.size) accents[index] else 0
            if (index < accentMarkerAccents.size)
                accentMarkerAccents[index] = accent
            else accentMarkerAccents.add(accent)

            if (index < accentMarkerViews.size)
                accentMarkerViews[index].setNewAccentType(accent)
        }
    }

    fun getAccentViewCount(): Int = accentMarkerViews.size

    /**
     * Changes the beat count and accents without a full rebuild: grows the row by adding markers
     * at the end or shrinks it by removing trailing ones, then repositions the rest. With no views
     * yet it falls back to setAccentsAndNumerators.
     */
    fun changeAccentsAndNumerators(_numerator: Int, accents: IntArray) {
        // it means that in the same time we need to change numerators and accents type
        val oldNumerator = numerators
        numerators = _numerator
        // Sizes must be recomputed before any marker is positioned;
        // calculateMarginsAndGetMarkerWidth may also enlarge marginPerMarker, so it has to run
        // after marginPerMarker is set.
        val maxMarkerWidth = (viewWidth * maxMarkerWidthPercentage / 100).toInt()
        marginPerMarker = (viewWidth * mainMarginUnitPercentage / 100).toInt()
        widthPerMarker = calculateMarginsAndGetMarkerWidth(maxMarkerWidth)

        accentMarkerAccents.clear()

        for (index in 0 until _numerator) {
            val accent = if (index >= 0 && index < accents.size) accents[index] else 0
            accentMarkerAccents.add(accent)
        }
        if (accentMarkerViews.size > 0) {
            if (numerators > oldNumerator) {
                // we need to add marker views

                if (numerators == 2) {
                    accentMarkerViews[0].setNewMarkerStyle(0,
                            widthPerMarker,
                            accentMarkerAccents[0])
                    accentMarkerViews.add(
                            AccentMarkerView(1,
                                    context,
                                    widthPerMarker,
                                    viewWidth - widthPerMarker,
                                    maxMarkerWidth,
                                    accentMarkerAccents[1],
                                    lineColor,
                                    viewHeight, isFixedType))
                    addView(accentMarkerViews[1])
                } else {

                    // Existing markers are shifted to the new spacing before new ones are added at
                    // the end.
                    for (index in 0 until oldNumerator) {
                        val x = if (index == 0)
                            0
                        else
                            (widthPerMarker + (2 * marginPerMarker)) * index

                        accentMarkerViews[index].setNewMarkerStyle(x, widthPerMarker,
                                accentMarkerAccents[index])
                    }

                    val newMarkersCounts = numerators - oldNumerator
                    for (index in 0 until newMarkersCounts) {
                        // we need add markers views to the end of the line
                        val view: AccentMarkerView
                        // Only the last new marker is pinned to the right edge; the others use the
                        // same step as the loops above.
                        when (index == newMarkersCounts - 1) {
                            true -> {
                                // last marker in the row
                                val xPosition = oldNumerator + index
                                view = AccentMarkerView(xPosition,
                                        context,
                                        widthPerMarker,
                                        viewWidth - widthPerMarker,
                                        maxMarkerWidth,
                                        accentMarkerAccents[xPosition],
                                        lineColor,
                                        viewHeight, isFixedType)
                            }
                            else -> {
                                val xPosition = oldNumerator + index
                                view = AccentMarkerView(xPosition,
                                        context,
                                        widthPerMarker,
                                        (widthPerMarker + (2 * marginPerMarker)) * xPosition,
                                        maxMarkerWidth,
                                        accentMarkerAccents[xPosition],
                                        lineColor,
                                        viewHeight, isFixedType)
                            }
                        }
                        accentMarkerViews.add(view)
                        addView(view)
                    }
                }
            } else {
                // there's less numerator than old, we need to remove markers and reset x position,
                // except cases numerators == 1 or 2

                for (index in oldNumerator - 1 downTo numerators)
                    removeView(accentMarkerViews[index])

                for (index in oldNumerator - 1 downTo numerators)
                    accentMarkerViews.removeAt(index)

                // With one beat the marker width stays at maxMarkerWidth; for a width of 1000 that
                // is 131, giving x = 500 - 65 = 435.
                if (numerators == 1) {  // place it in the middle
                    accentMarkerViews[0].setNewMarkerStyle(viewWidth / 2 - widthPerMarker / 2,
                            widthPerMarker,
                            accentMarkerAccents[0])
                } else if (numerators == 2) {

                    accentMarkerViews[0].setNewMarkerStyle(0, widthPerMarker, accentMarkerAccents[0])
                    accentMarkerViews[1].setNewMarkerStyle(viewWidth - widthPerMarker, widthPerMarker,
                            accentMarkerAccents[1])
                } else {
                    // In this branch every marker, the last one included, uses the step formula,
                    // while addAccentViews places the last marker against the right edge.
                    for (index in 0 until numerators) {
                        val x = if (index == 0)
                            0
                        else
                            (widthPerMarker + (2 * marginPerMarker)) * index

                        accentMarkerViews[index].setNewMarkerStyle(x, widthPerMarker,
                                accentMarkerAccents[index])
                        accentMarkerViews[index].invalidate()
                    }
                }
            }
        } else { // accentMarkerViews.size == 0
            setAccentsAndNumerators(_numerator, accents)
        }
    }

    /**
     * Full reset: clears the accent list and the view list, stores the mute state, then rebuilds
     * everything, reapplying the mute if it was set.
     */
    fun setAccentsAndNumerators(_numerator: Int, accents: IntArray, mIsMuted: Boolean = false) {
        numerators = _numerator
        accentMarkerAccents.clear()
        accentMarkerViews.clear()
        isMuted = mIsMuted
        for (beatIndex in 0 until numerators) {
            val accent = if (beatIndex >= 0 && beatIndex < accents.size) accents[beatIndex] else 0
            accentMarkerAccents.add(accent)
        }

        addAccentViews(true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val newViewHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val newViewWidth = View.MeasureSpec.getSize(widthMeasureSpec)

        // Views are rebuilt only when either dimension differs from the stored size. Otherwise the
        // existing views are kept.
        when (viewHeight == newViewHeight && viewWidth == newViewWidth) {
            // Same size: addAccentViews(false) still recomputes the sizes and reattaches listeners
            // and the mute state, but creates views only if there are none.
            true -> addAccentViews(false)
            else -> {
                // first layout or after resize of the parent
                viewHeight = newViewHeight
                viewWidth = newViewWidth

                addAccentViews(true)
            }
        }
        (parent as ViewGroup).clipChildren = false
    }

    /**
     * Recomputes marker width and margin from viewWidth, then, when isReset is true or no views
     * exist, removes every child and creates one marker per beat. It reads accentMarkerAccents by
     * beat index, so that list must already hold at least numerators entries.
     */
    private fun addAccentViews(isReset: Boolean) {

        val maxMarkerWidth = (viewWidth * maxMarkerWidthPercentage / 100).toInt()
        marginPerMarker = (viewWidth * mainMarginUnitPercentage / 100).toInt()
        widthPerMarker = calculateMarginsAndGetMarkerWidth(maxMarkerWidth)
        if (isReset || accentMarkerViews.size == 0) {
            // reset after size change or numerators change
            // or add subViews first time (init or layout)
            accentMarkerViews.clear()
            removeAllViews()

            when (numerators) {
                1 -> {

                    // Centres the single marker, for example x = 500 - 131 / 2 = 435 for a width
                    // of 1000.
                    val xPosition = viewWidth / 2 - widthPerMarker / 2
                    AccentMarkerView(0,
                            context,
                            widthPerMarker,
                            xPosition,
                            maxMarkerWidth,
                            accentMarkerAccents[0],
                            lineColor,
                            viewHeight, isFixedType)

                    .also {
                        accentMarkerViews.add(it)
                        addView(it)
                    }
                }
                2 -> {
                    AccentMarkerView(0,
                            context,
                            widthPerMarker,
                            0,
                            maxMarkerWidth,
                            accentMarkerAccents[0],
                            lineColor,
                            viewHeight, isFixedType)
                    .also {
                        accentMarkerViews.add(it)
                        addView(it)
                    }

                    AccentMarkerView(1,
                            context,
                            widthPerMarker,
                            viewWidth - widthPerMarker,
                            maxMarkerWidth,
                            accentMarkerAccents[1],
                            lineColor,
                            viewHeight, isFixedType)
                    .also {
                        accentMarkerViews.add(it)
                        addView(it)
                    }
                }
                else -> {
                    // layout all accent views by Main Signatures

                    for (index in 0 until numerators) {
                        val view: AccentMarkerView
                        // The first marker sits at x = 0 and the last is flush with the right
                        // edge; markers in between step by widthPerMarker + 2 * marginPerMarker.
                        // With a width of 1000 and 4 beats that gives 0, 289, 578 and 869.
                        view = when (index) {
                            0 -> { // it differ from other markers
                                AccentMarkerView(index,
                                        context,
                                        widthPerMarker,
                                        0,
                                        maxMarkerWidth,
                                        accentMarkerAccents[index],
                                        lineColor,
                                        viewHeight, isFixedType)
                            }
                            numerators - 1 -> {

                                AccentMarkerView(index,
                                        context,
                                        widthPerMarker,
                                        viewWidth - widthPerMarker,
                                        maxMarkerWidth,
                                        accentMarkerAccents[index],
                                        lineColor,
                                        viewHeight, isFixedType)
                            }
                            else -> {
                                AccentMarkerView(index,
                                        context,
                                        widthPerMarker,
                                        (widthPerMarker + (2 * marginPerMarker)) * index,
                                        maxMarkerWidth,
                                        accentMarkerAccents[index],
                                        lineColor,
                                        viewHeight, isFixedType)
                            }
                        }

                        accentMarkerViews.add(view)
                        addView(view)
                    }
                }
            }
        }

        // The views get the internal wrapper, not the outside listener, so the fixed-type check
        // and the stored accent update always come first. Only views that exist are covered.
        if (onAccentMarkerClickListener != null)
            for (index in 0 until minOf(numerators, accentMarkerViews.size)) {
                accentMarkerViews[index].setOnAccentMarkClickListener(onAccentMarkClickViewListener)
            }
        // Reapplies the mute styling to freshly built markers, since new views start unmuted.
        if (isMuted) {
            setMuted(true)
        }
    }

    // numerators >= 3 (threshold for width and margin calculation)
    private fun calculateMarginsAndGetMarkerWidth(maxMarkerWidth: Int): Int {

        if (numerators < THREASHHOLD_FOR_WIDTH_CALCULATIONS)
            return maxMarkerWidth
        else {
            var newMarkerWidth = maxMarkerWidth
            val gapsToMakeMargins =
                    (numerators - 1) * (2 * marginPerMarker)
            val unitsToMakeMarkers = numerators * newMarkerWidth

            if (gapsToMakeMargins + unitsToMakeMarkers < viewWidth) {

                // add extra margin to draw on maximum space
                val extraMargin = viewWidth - (gapsToMakeMargins + unitsToMakeMarkers)
                // Spreads the leftover space over the 2 * (numerators - 1) margins between
                // markers; integer division can leave a few pixels unused.
                marginPerMarker += (extraMargin / (2 * (numerators - 1)))
            } else {
                // reduce width
                newMarkerWidth = (viewWidth - gapsToMakeMargins) / numerators
            }
            return newMarkerWidth
        }
    }

    /**
     * Highlights the marker at index and, after timeout milliseconds, resets all markers through
     * ResetHandler. An index outside the list is ignored.
     */
    fun tick(index: Int, timeout: Int, color: Int) {
        if (!isMuted && isPlay) {
            if (accentMarkerViews.size > index) {
                accentMarkerViews[index].tick(color)
                val msg = Message.obtain()
                msg.arg1 = index
                // Each tick posts its own message, and earlier ones are not removed, so an earlier
                // timeout can reset markers highlighted by a later tick.
                mHandler?.sendMessageDelayed(msg, timeout.toLong())
            }
        }
    }

    fun setPlay(isPlay: Boolean) {
        this.isPlay = isPlay
    }

    /**
     * Muting switches every marker to ACCENT_TYPE_NO for a partial dim. The stored accent types
     * stay unchanged.
     */
    fun setMuted(muted: Boolean) {
        isMuted = muted
        for (view in accentMarkerViews) {
            view.setMarkersMuted(muted)
            if (isMuted)
                view.setNewAccentType(ACCENT_TYPE_NO)
        }
    }

    fun setColorFilter(color: Int) {
        for (view in accentMarkerViews)
            view.setAccentColorFilter(color)
    }

    /**
     * true plays the alpha-out animation on every marker; false or null plays the alpha-in
     * animation.
     */
    fun applyOpacity(toShow : Boolean?){
        if(toShow == true){
            for (view in accentMarkerViews) {
                view.startAnimation(alphaOutaniimation)
            }
        }else {
            for (view in accentMarkerViews) {
                view.startAnimation(alphaInaniimation)
            }
        }
    }

    // Handler クラス
    private class ResetHandler(target: AccentsMarker) : Handler() {
        private val mTarget: WeakReference<AccentsMarker> = WeakReference(target)

        override fun handleMessage(msg: Message) {
            // Does nothing once the view has been collected; otherwise every marker is reset,
            // whichever index the message carries.
            mTarget.get()?.let {
                for (view in it.accentMarkerViews) {
                    view.reset()
                }
            }
        }
    }


    /**
     * Stores the outside listener and attaches the internal wrapper to the first numerators
     * markers; markers built later get it from addAccentViews.
     */
    fun setOnAccentMarkClickListener(_accentMarkClickListener: OnAccentMarkClickListener) {
        onAccentMarkerClickListener = _accentMarkClickListener
        if (accentMarkerViews.size > 0)
            for (index in 0 until numerators)
                accentMarkerViews[index].setOnAccentMarkClickListener(onAccentMarkClickViewListener)
    }

}
