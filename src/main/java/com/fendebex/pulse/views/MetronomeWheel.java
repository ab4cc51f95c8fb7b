/*
 * Lays out a metronome control from twelve children at fixed indexes: starter and tapper buttons
 * in the bottom corners, a square wheel background centred above them, two arrows and a label
 * inside the knob area, previous and next buttons on the wheel's top edge, a BPM value, a top text
 * area, a temporary BPM image and a tapping text. init reads the paddings and the font scale, and
 * onFinishInflate records intrinsic drawable sizes. onMeasure scales every child against the wheel
 * background's intrinsic width and stores fakeBpmValueWidth and fakeBpmValueHeight. onLayout then
 * places the children from their measured sizes and from fakeBpmValueWidth, so the child order in
 * the inflated layout must match these indexes.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;

public class MetronomeWheel extends ViewGroup {
    /**
     * Both paddings are in pixels, read in init from the first two MetronomeWheel styleable
     * attributes. Horizontal padding insets the corner buttons from the left and right edges, and
     * bottom padding lifts the bottom row.
     */
    private float horizontalPadding;
    private float bottomPadding;
    private int backOriginalWidth;
    /**
     * Ratio of the turning drawable's intrinsic width to the back drawable's. onMeasure and
     * onLayout both multiply the wheel width by it to get the knob size.
     */
    private float knobRatio;
    private float scaledDensity;
    private int arrowOriginalWidth;
    private int arrowOriginalHeight;
    private int tempOriginalWidth;
    private int tempOriginalHeight;
    /**
     * Written by onMeasure as twice the scaled arrow height. onLayout uses it to position the
     * temporary BPM image beside a box of this width, not beside the measured value view.
     */
    int fakeBpmValueWidth;
    int fakeBpmValueHeight;

    public MetronomeWheel(Context context) {
        super(context);
        init(context, null);
    }

    public MetronomeWheel(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public MetronomeWheel(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        Theme theme = context.getTheme();
        // attrs is null when the one-argument constructor is used. Both getDimension calls then
        // fall back to 0.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.MetronomeWheel, 0, 0);
        horizontalPadding = typedArray.getDimension(0, 0);
        bottomPadding = typedArray.getDimension(1, 0);
        typedArray.recycle();
        // pixelsToSp divides by this, so pixel heights computed in onMeasure become sp values for
        // TextView.setTextSize.
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Drawable back = getContext().getResources().getDrawable(R.drawable.ic_wheel_back_light);
        Drawable turning = getContext().getResources().getDrawable(R.drawable.ic_wheel_turning_light);
        // Children 4 and 10 must be ImageViews with drawables, or the casts and calls fail. Their
        // intrinsic sizes are captured once here, so drawables set later do not change the
        // scaling.
        Drawable arrow = ((ImageView)getChildAt(4)).getDrawable();
        Drawable tempBPM = ((ImageView)getChildAt(10)).getDrawable();
        // Float division keeps the fraction: a 300 px turning drawable over a 400 px back drawable
        // gives 0.75.
        knobRatio = (float)turning.getIntrinsicWidth() / back.getIntrinsicWidth();
        arrowOriginalWidth = arrow.getIntrinsicWidth();
        arrowOriginalHeight = arrow.getIntrinsicHeight();
        backOriginalWidth = back.getIntrinsicWidth();
        tempOriginalWidth = tempBPM.getIntrinsicWidth();
        tempOriginalHeight = tempBPM.getIntrinsicHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentLeft = 0;
        int parentTop = 0;
        // Child coordinates are relative to this view, so the right and bottom edges are its own
        // width and height.
        int parentRight = r - l;
        int parentBottom = b - t;
        //starter
        View starter = getChildAt(0);
        int starterLeft = (int)horizontalPadding;
        int starterWidth = starter.getMeasuredWidth();
        int starterHeight = starter.getMeasuredHeight();
        // The starter's bottom edge sits bottomPadding above the view's bottom, and its left edge
        // sits horizontalPadding from the left.
        int starterTop = parentBottom - starterHeight - (int)bottomPadding;
        int starterBottom = parentBottom - (int)bottomPadding;
        int starterRight = starterLeft + starterWidth;
        starter.layout(starterLeft, starterTop, starterRight, starterBottom);

        //tapper
        View tapper = getChildAt(1);
        int tapperRight = parentRight - (int)horizontalPadding;
        // The tapper mirrors the starter at the right edge, reusing the starter's width and
        // vertical span.
        int tapperLeft = tapperRight - starterWidth;
        tapper.layout(tapperLeft, starterTop, tapperRight, starterBottom);

        //wheel back
        View back = getChildAt(2);
        int backWidth = back.getMeasuredWidth();
        // The back is laid out as a square with its bottom at the vertical middle of the button
        // row. With parentBottom 1000, starterHeight 100 and backWidth 400, it spans 550 to 950.
        int backTop = parentBottom - backWidth - starterHeight/2;
        int backBottom = parentBottom - starterHeight/2;
        int backLeft = (parentRight - backWidth) / 2;
        int backRight = (parentRight + backWidth) / 2;
        back.layout(backLeft, backTop, backRight, backBottom);

        //wheel knob
        int knobSize = (int) (backWidth * knobRatio);
        int marginWidth = (backWidth - knobSize) / 2;
        int marginHeight = (backWidth - knobSize) / 2;
        int knobLeft = backLeft + marginWidth;
        int knobTop = backTop + marginHeight;
        int knobRight = backRight - marginWidth;


        //arrows
        View leftArrow = getChildAt(3);
        int leftArrowWidth = leftArrow.getMeasuredWidth();
        int leftArrowHeight = leftArrow.getMeasuredHeight();
        // The arrows sit one margin below the knob's top, raised by 30% of their height. With
        // knobTop 600, margin 50 and arrow height 40, the top is 638.
        int leftArrowTop = (int)(knobTop + marginWidth - leftArrowHeight * 0.3f);
        int leftArrowBottom = leftArrowTop + leftArrowHeight;
        int leftArrowLeft = knobLeft + leftArrowWidth/3;
        int leftArrowRight = leftArrowLeft + leftArrowWidth;
        leftArrow.layout(leftArrowLeft, leftArrowTop, leftArrowRight, leftArrowBottom);

        // The right arrow mirrors the left one, inset a third of an arrow width from the knob's
        // right edge, and reuses the left arrow's measured size.
        int rightArrowLeft = knobRight - leftArrowWidth - leftArrowWidth/3;
        int rightArrowRight = rightArrowLeft + leftArrowWidth;
        View rightArrow = getChildAt(4);
        rightArrow.layout(rightArrowLeft, leftArrowTop, rightArrowRight, leftArrowBottom);

        //BPM text
        View bpm = getChildAt(5);
        int bpmHeight = bpm.getMeasuredHeight();
        // The label is centred vertically on the arrows' top edge and fills the horizontal gap
        // between the two arrows.
        int bpmTop = leftArrowTop - bpmHeight/2;
        int bpmRight = rightArrowLeft;
        int bpmLeft = leftArrowLeft + leftArrowWidth;
        int bpmBottom = bpmTop + bpmHeight;
        bpm.layout(bpmLeft, bpmTop, bpmRight, bpmBottom);

        //after layout the bpm text, we know this knob height
        //next layout + - buttons

        //previous button
        View prev = getChildAt(6);
        int prevLeft = starterLeft;
        int prevRight = starterRight;
        // The previous and next buttons are centred on the wheel's top edge, in the same columns
        // as the starter and tapper, and are as tall as the starter.
        int prevTop = backTop - starterHeight/2;
        int prevBottom = backTop + starterHeight/2;
        prev.layout(prevLeft, prevTop, prevRight, prevBottom);

        //next button
        View next = getChildAt(7);
        int nextLeft = tapperLeft;
        int nextRight = tapperRight;
        int nextTop = backTop - starterHeight/2;
        int nextBottom = backTop + starterHeight/2;
        next.layout(nextLeft, nextTop, nextRight, nextBottom);

        //bpm value
        View bpmValue = getChildAt(8);
        int bpmValueHeight = bpmValue.getMeasuredHeight();
        int bpmValueWidth = bpmValue.getMeasuredWidth();
        // The value sits directly above the label, centred horizontally on the view. Its gravity
        // and alignment are set again on every layout pass.
        int bpmValueBottom = bpmTop;
        int bpmValueTop = bpmValueBottom - bpmValueHeight;
        int bpmValueLeft = parentRight /2 - bpmValueWidth/2;
        int bpmValueRight = parentRight/2 + bpmValueWidth/2;
        bpmValue.layout(bpmValueLeft, bpmValueTop, bpmValueRight, bpmValueBottom);
        TextView bpmValueText = (TextView) bpmValue;
        bpmValueText.setGravity(Gravity.CENTER);
        bpmValueText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        //top
        View topText = getChildAt(9);
        // The top text takes the full width from the top of the view down to the value's top.
        topText.layout(parentLeft, parentTop, parentRight, bpmValueTop);

        //temp bpm
        View tempBPM = getChildAt(10);
        int tempMarign = 0;
        // The image's right edge sits half of fakeBpmValueWidth left of centre, and its bottom
        // lines up with the value's bottom. With width 1080, fakeBpmValueWidth 80 and image width
        // 40, it spans 460 to 500.
        int tempLeft = parentRight / 2 - fakeBpmValueWidth/2 - tempBPM.getMeasuredWidth() - tempMarign;
        int tempright = tempLeft + tempBPM.getMeasuredWidth();
        int tempTop = bpmValueBottom - tempBPM.getMeasuredHeight();
        int tempBottom = tempTop + tempBPM.getMeasuredHeight();
        tempBPM.layout(tempLeft, tempTop, tempright, tempBottom);

        //keep tapping text
        View tapValue = getChildAt(11);
        int tapValueHeight = tapValue.getMeasuredHeight();
        int tapValueWidth = tapValue.getMeasuredWidth();
        // The tapping text shares the value's top edge and horizontal centre, so the two overlap
        // in the same place.
        int tapValueTop = bpmValueTop;
        int tapValueBottom = tapValueTop + tapValueHeight;
        int tapValueLeft = parentRight /2 - tapValueWidth/2;
        int tapValueRight = parentRight/2 + tapValueWidth/2;
        tapValue.layout(tapValueLeft, tapValueTop, tapValueRight, tapValueBottom);
        TextView tapValueText = (TextView) tapValue;
        tapValueText.setGravity(Gravity.CENTER);
        tapValueText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel may take at most half of the available height.
        final float backWidthRation = 0.5f;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This child's layout width is used as both the width and the height of children 0, 1, 6
        // and 7, so it should be an explicit pixel size.
        int starterRertLayoutWidth = getChildAt(0).getLayoutParams().width;
        int bottom = starterRertLayoutWidth;

        //wheel
        int maxWheelWidth = width - starterRertLayoutWidth * 2 - (int)(horizontalPadding*2);
        int maxWheelHeight = (int)(height * backWidthRation);
        int maxWheelSize = Math.min(maxWheelWidth, maxWheelHeight);
        int backWidth = Math.min(maxWheelSize, backOriginalWidth);
        int knobWidth = (int) (knobRatio * backWidth);
        // This scale keeps the arrows and the temporary image in proportion to the wheel.
        float scaleRatio = ((float) backWidth / backOriginalWidth);
        int arrowWidth = (int)(scaleRatio * arrowOriginalWidth);
        int arrowHeight = (int)(scaleRatio * arrowOriginalHeight);

        //bpm text
        int bpmTextWidthMax = (int)(knobWidth - arrowWidth*2 - 2.0f * arrowWidth / 3.0f);
        // setTextSize takes sp, so the pixel size is divided by scaledDensity first. The label
        // text ends up half the arrow height in pixels.
        float textSize = pixelsToSp(arrowHeight / 2);
        TextView bpmText = (TextView) getChildAt(5);
        bpmText.setTextSize(textSize);

        //bpm value
        float indicatorSize = pixelsToSp(arrowHeight*0.9f);
        ((TextView)getChildAt(8)).setTextSize(indicatorSize);
        //keep tapping text size
        ((TextView)getChildAt(11)).setTextSize(indicatorSize);


        int backAndKnobMeasureSpec = MeasureSpec.makeMeasureSpec(backWidth, MeasureSpec.EXACTLY);
        int arrowMeasureSpecWidth = MeasureSpec.makeMeasureSpec(arrowWidth, MeasureSpec.EXACTLY);
        int arrowMeasureSpecHeight = MeasureSpec.makeMeasureSpec(arrowHeight, MeasureSpec.EXACTLY);
        int bpmTextMeasureSpecWidth = MeasureSpec.makeMeasureSpec(bpmTextWidthMax, MeasureSpec.EXACTLY);
        // The label's height follows its own layout params, resolved against this view's height
        // spec.
        int bpmTextMeasureSpecHeight = getChildMeasureSpec(heightMeasureSpec, 0, getChildAt(5).getLayoutParams().height);
        fakeBpmValueWidth = (int)(arrowHeight * 2.0f);
        fakeBpmValueHeight = arrowHeight;
        // The value view is 1.9 times the label width, while fakeBpmValueWidth is derived
        // separately from the arrow height.
        int bpmValueMeasureSpecWidth = MeasureSpec.makeMeasureSpec((int)(bpmTextWidthMax * 1.9), MeasureSpec.EXACTLY);
        int bpmValueMeasureSpecHeight = MeasureSpec.makeMeasureSpec(fakeBpmValueHeight, MeasureSpec.EXACTLY);
        int tapValueMeasureSpecWidth = MeasureSpec.makeMeasureSpec((int)(width*0.9), MeasureSpec.EXACTLY);
        int tapValueMeasureSpecHeight = MeasureSpec.makeMeasureSpec(fakeBpmValueHeight, MeasureSpec.EXACTLY);
        int backWidthBottomSpec = MeasureSpec.makeMeasureSpec(starterRertLayoutWidth, MeasureSpec.EXACTLY);
        int backHeightBottomSpec = MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.EXACTLY);

        int tempbpmWidth = (int)((tempOriginalWidth*scaleRatio)*0.8);
        int tempbpmHeight = (int)((tempOriginalHeight*scaleRatio)*0.8);
        int tempbpmWidthSpec = MeasureSpec.makeMeasureSpec(tempbpmWidth, MeasureSpec.EXACTLY);
        int tempbpmHeightSpec = MeasureSpec.makeMeasureSpec(tempbpmHeight, MeasureSpec.EXACTLY);

        getChildAt(0).measure(backWidthBottomSpec, backHeightBottomSpec);
        getChildAt(1).measure(backWidthBottomSpec, backHeightBottomSpec);
        getChildAt(2).measure(backAndKnobMeasureSpec, backAndKnobMeasureSpec);
        getChildAt(3).measure(arrowMeasureSpecWidth, arrowMeasureSpecHeight);
        getChildAt(4).measure(arrowMeasureSpecWidth, arrowMeasureSpecHeight);
        getChildAt(5).measure(bpmTextMeasureSpecWidth, bpmTextMeasureSpecHeight);
        getChildAt(6).measure(backWidthBottomSpec, backHeightBottomSpec);
        getChildAt(7).measure(backWidthBottomSpec, backHeightBottomSpec);
        getChildAt(8).measure(bpmValueMeasureSpecWidth, bpmValueMeasureSpecHeight);
        int topTextMeasureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The top text gets the height left after half a button, the knob, the value and half the
        // label. This reads measured heights, so it must run after children 8 and 5 are measured.
        int topTextMeasureHeight = MeasureSpec.makeMeasureSpec(height - (bottom / 2 + knobWidth + getChildAt(8).getMeasuredHeight() + bpmText.getMeasuredHeight()/2), MeasureSpec.EXACTLY);
        getChildAt(9).measure(topTextMeasureWidth, topTextMeasureHeight);
        getChildAt(10).measure(tempbpmWidthSpec, tempbpmHeightSpec);
        getChildAt(11).measure(tapValueMeasureSpecWidth, tapValueMeasureSpecHeight);

        // The size is taken straight from the specs, whatever their mode.
        setMeasuredDimension(width, height);
    }

    /**
     * For example, 48 px at a scaled density of 3.0 gives 16 sp.
     */
    public float pixelsToSp(float px) {
        return px/scaledDensity;
    }
}
