/*
 * Arranges thirteen children, found by their position in the order of childrenIdx, into the
 * metronome screen. Play and tap buttons sit in the bottom corners with a wheel centred between
 * them, arrows and a BPM label sit on the wheel's inner ring, and previous and next buttons sit
 * beside the wheel's top. The value, prescaler, temporary BPM and keep-tapping views are stacked
 * above the wheel, and the top view fills the rest. onFinishInflate reads the intrinsic drawable
 * sizes, onMeasure scales every part from the resulting wheel size, and onLayout places children
 * from their measured sizes, so the children must be declared in that order.
 */
package com.fendebex.pulse.ui.metronome.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendebex.commons.util.MeasureUtils;
import com.fendebex.pulse.R;

import java.util.IllegalFormatConversionException;

public class MetronomeWheelAndButtonsViewGroup extends ViewGroup {

	private float horizontalPadding;
	private float bottomPadding;
	/**
	 * Width of the inner turning ring relative to the back drawable, set in onFinishInflate.
	 */
	private float wheelRatio;
	private int arrowOriginalWidth;
	private int arrowOriginalHeight;
	private int backOriginalWidth;
	private int tempOriginalWidth;
	private int tempOriginalHeight;
	/**
	 * 35 dp by which the wheel is pushed down.
	 */
	private int wheelTopMarginOffset;
	/**
	 * Set in onMeasure to twice the arrow height and read by onLayout to keep the temporary BPM
	 * view clear of the centre.
	 */
	private int fakeBpmValueWidth;
	private int fakeBpmValueHeight;
	private float scaledDensity;

	public MetronomeWheelAndButtonsViewGroup(Context context) {
		super(context);
		init(context, null);
	}

	public MetronomeWheelAndButtonsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MetronomeWheelAndButtonsViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		horizontalPadding = context.getResources().getDimension(R.dimen.metronome_horizontal_padding);
		bottomPadding = context.getResources().getDimension(R.dimen.metronome_bottom_padding);
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		wheelTopMarginOffset = MeasureUtils.dpToPixels(getResources().getDisplayMetrics().density, 35);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_wheel_back_light);
		Drawable turningDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_wheel_turning_light);
		// The arrow and temporary BPM children are cast to ImageView and must hold drawables;
		// their intrinsic sizes are the unscaled sizes that onMeasure multiplies by the wheel
		// scale.
		Drawable arrow = ((ImageView) getChildAt(childrenIdx.rightArrowView.ordinal())).getDrawable();
		Drawable bpmValueBackground = ((ImageView) getChildAt(childrenIdx.tempBPMView.ordinal())).getDrawable();

		wheelRatio = (float) turningDrawable.getIntrinsicWidth() / (float) backDrawable.getIntrinsicWidth();
		arrowOriginalWidth = arrow.getIntrinsicWidth();
		arrowOriginalHeight = arrow.getIntrinsicHeight();
		backOriginalWidth = backDrawable.getIntrinsicWidth();
		tempOriginalWidth = bpmValueBackground.getIntrinsicWidth();
		tempOriginalHeight = bpmValueBackground.getIntrinsicHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;

		View playButton = getChildAt(childrenIdx.playButton.ordinal());
		int playLeft = (int) horizontalPadding;
		int playWidth = playButton.getMeasuredWidth();
		int playHeight = playButton.getMeasuredHeight();
		// Play and tap share one size and sit bottomPadding above the bottom edge, each
		// horizontalPadding in from its side.
		int playTop = height - playHeight;

		playButton.layout(
				playLeft,
				playTop - (int) bottomPadding,
				playLeft + playWidth,
				height - (int) bottomPadding
		);

		View tapButton = getChildAt(childrenIdx.tapButton.ordinal());
		int tapLeft = width - (int) horizontalPadding - playWidth;

		tapButton.layout(
				tapLeft,
				playTop - (int) bottomPadding,
				tapLeft + playWidth,
				height - (int) bottomPadding
		);

		View wheelImage = getChildAt(childrenIdx.wheelView.ordinal());
		int wheelWidth = wheelImage.getMeasuredWidth();
		// The wheel is square, so its height is taken from the measured width.
		int wheelHeight = wheelImage.getMeasuredWidth();
		// The wheel's bottom is half a button height above the bottom edge, lowered by
		// wheelTopMarginOffset, and its top is one wheel size higher.
		int wheelTop = height - wheelHeight - playHeight / 2 + wheelTopMarginOffset;
		int wheelLeft = (width - wheelWidth) / 2;
		int wheelRight = (width + wheelWidth) / 2;
		int wheelBottom = height - playHeight / 2 + wheelTopMarginOffset;

		wheelImage.layout(
				wheelLeft,
				wheelTop,
				wheelRight,
				wheelBottom
		);

		// Half the gap between the wheel and its inner ring: a 700 px wheel with wheelRatio 0.8
		// gives (700 - 560) / 2 = 70.
		int offset = (wheelWidth - (int) (wheelWidth * wheelRatio)) / 2;
		View leftArrow = getChildAt(childrenIdx.leftArrowView.ordinal());
		// Arrows straddle the inner ring's top edge, raised by 30% of their height.
		int arrowTop = (int) (wheelTop + offset - 0 - 0.3f * leftArrow.getMeasuredHeight());

		// Each arrow is inset a third of its width from the ring's side, and bpmView fills the
		// space between the two arrows, which matches the width onMeasure gives it.
		int leftArrowLeft = wheelLeft + offset + leftArrow.getMeasuredWidth() / 3;

		leftArrow.layout(
				leftArrowLeft,
				arrowTop,
				leftArrowLeft + leftArrow.getMeasuredWidth(),
				arrowTop + leftArrow.getMeasuredHeight()
		);

		View rightArrow = getChildAt(childrenIdx.rightArrowView.ordinal());
		int rightArrowLeft = wheelRight - offset - rightArrow.getMeasuredWidth() - rightArrow.getMeasuredWidth() / 3;

		rightArrow.layout(
				rightArrowLeft,
				arrowTop,
				rightArrowLeft + rightArrow.getMeasuredWidth(),
				arrowTop + rightArrow.getMeasuredHeight()
		);

		View bpmView = getChildAt(childrenIdx.bpmView.ordinal());
		// bpmView is centred vertically on the arrows' top line.
		int bpmTop = arrowTop - bpmView.getMeasuredHeight() / 2;

		bpmView.layout(
				leftArrowLeft + leftArrow.getMeasuredWidth(),
				bpmTop,
				rightArrowLeft,
				bpmTop + bpmView.getMeasuredHeight()
		);

		View previous = getChildAt(childrenIdx.previousButton.ordinal());

		// Previous and next share the play and tap columns and are centred vertically on the
		// wheel's top edge.
		previous.layout(
				playLeft,
				wheelTop - playHeight / 2,
				playLeft + playWidth,
				wheelTop + playHeight / 2
		);

		View next = getChildAt(childrenIdx.nextButton.ordinal());

		next.layout(
				tapLeft,
				wheelTop - playHeight / 2,
				tapLeft + playWidth,
				wheelTop + playHeight / 2
		);

		int valueTopMargin = 0;

		View valueView = getChildAt(childrenIdx.valueView.ordinal());
		int valueHeight = valueView.getMeasuredHeight();
		int valueWidth = valueView.getMeasuredWidth();
		// valueView sits directly above bpmView, centred horizontally.
		int valueTop = bpmTop - valueHeight - valueTopMargin;

		valueView.layout(
				width / 2 - valueWidth / 2,
				valueTop,
				width / 2 + valueWidth / 2,
				valueTop + valueHeight
		);
		((TextView) valueView).setGravity(Gravity.CENTER);
		valueView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

		int accentViewHorizontalMargin = 6;

		View prescalerView = getChildAt(childrenIdx.prescalerView.ordinal());
		// prescalerView starts 6 px right of valueView, is sized like bpmView and shares
		// valueView's top.
		prescalerView.layout(
				width / 2 + valueWidth / 2 + accentViewHorizontalMargin,
				valueTop,
				width / 2 + valueWidth / 2 + accentViewHorizontalMargin + bpmView.getMeasuredWidth(),
				valueTop + bpmView.getMeasuredHeight()
		);

		View topView = getChildAt(childrenIdx.topView.ordinal());
		// topView takes the full width from the top edge down to valueView.
		topView.layout(
				0,
				0,
				width,
				valueTop
		);

		View tempBpmView = getChildAt(childrenIdx.tempBPMView.ordinal());
		int verticalMargin = 0;
		// Placed left of a centre band fakeBpmValueWidth wide and bottom-aligned with valueView.
		int bpmViewleft = width / 2 - fakeBpmValueWidth / 2 - tempBpmView.getMeasuredWidth() - verticalMargin;
		int bpmViewtop = valueTop + valueHeight - tempBpmView.getMeasuredHeight();

		tempBpmView.layout(
				bpmViewleft,
				bpmViewtop,
				bpmViewleft + tempBpmView.getMeasuredWidth(),
				bpmViewtop + tempBpmView.getMeasuredHeight()
		);

		View keepTappingView = getChildAt(childrenIdx.keepTappingView.ordinal());
		int tappingKeepingHeight = keepTappingView.getMeasuredHeight();
		// Half the measured width, so the view is centred on the middle of the group.
		int tappingKeepingWidth = keepTappingView.getMeasuredWidth() / 2;

		keepTappingView.layout(
				width / 2 - tappingKeepingWidth,
				valueTop,
				width / 2 + tappingKeepingWidth,
				valueTop + tappingKeepingHeight
		);

		((TextView) keepTappingView).setGravity(Gravity.CENTER);
		keepTappingView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Picks the largest share of the height the wheel may take, based on the screen size
		// class; unknown classes use the normal value.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		float wheelMultiplier;

		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				wheelMultiplier = 0.4f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				wheelMultiplier = 0.5f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				wheelMultiplier = 0.6f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			default:
				wheelMultiplier = 0.45f;
		}

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The play button's layout width is taken as the size of all four buttons.
		int buttonDimension = getChildAt(childrenIdx.playButton.ordinal()).getLayoutParams().width;
		int playWidth = widthSize - buttonDimension * 2 - (int) (horizontalPadding * 2);
		int maxWheelSize = (int) (heightSize * wheelMultiplier);
		// The wheel is limited by the space between the button columns, by the height share and by
		// the back drawable's own width, so it is never larger than its drawable: 1080 px wide
		// with 150 px buttons and 40 px padding leaves 700, a normal 1800 px screen allows 810,
		// and a 900 px drawable leaves 700.
		int wheelWidth = Math.min(playWidth, maxWheelSize);
		wheelWidth = Math.min(wheelWidth, backOriginalWidth);
		// wheelHeight is the inner ring width, not the wheel's height.
		int wheelHeight = (int) (wheelRatio * wheelWidth);
		float wheelScaleRatio = (float) wheelWidth / (float) backOriginalWidth;

		// Arrows scale by the same factor as the wheel, 700 / 900 in the example above.
		int itemWidth = (int) (arrowOriginalWidth * wheelScaleRatio);
		int itemHeight = (int) (arrowOriginalHeight * wheelScaleRatio);

		// Inner ring width minus two arrows and their two one-third insets, the same gap onLayout
		// leaves between the arrows.
		int bpmViewWidth = (int) (wheelHeight - itemWidth * 2 - itemWidth * 2.0f / 3.0f);
		// setTextSize takes sp, so pixels are divided by scaledDensity: 60 px arrows give 30 px
		// text, or 10 sp at scaledDensity 3.
		float bpmTextSize = pixelsToSp(itemHeight / 2);
		((TextView) getChildAt(childrenIdx.bpmView.ordinal())).setTextSize(bpmTextSize);

		float valueViewTextSize = pixelsToSp(itemHeight * 0.9f);
		((TextView) getChildAt(childrenIdx.valueView.ordinal())).setTextSize(valueViewTextSize);
		((TextView) getChildAt(childrenIdx.keepTappingView.ordinal())).setTextSize(valueViewTextSize);

		int wheelWidthSpec = MeasureSpec.makeMeasureSpec(wheelWidth, MeasureSpec.EXACTLY);
		int arrowWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		int arrowHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		int bpmviewWidthSpec = MeasureSpec.makeMeasureSpec(bpmViewWidth, MeasureSpec.EXACTLY);
		// bpmView's height comes from its layout params, resolved against this group's height
		// spec.
		int bpmHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
				getChildAt(childrenIdx.bpmView.ordinal()).getLayoutParams().height);

		fakeBpmValueWidth = (int) (itemHeight * 2.0f);
		fakeBpmValueHeight = itemHeight;

		double valueWidthMultiplier = 1.9;
		double keepTappingMultiplier = 0.9;
		// valueView's width is unspecified, with the size only a hint, while its height is fixed
		// to the arrow height.
		int accentHorizontalWidthSpec = MeasureSpec.makeMeasureSpec((int) (bpmViewWidth * valueWidthMultiplier), MeasureSpec.UNSPECIFIED);
		int accentHorizontalHeightSpec = MeasureSpec.makeMeasureSpec((fakeBpmValueHeight), MeasureSpec.EXACTLY);
		// keepTappingView is exactly 90% of the group's width and one arrow height tall.
		int accentHorizontalWidthSpec2 = MeasureSpec.makeMeasureSpec((int) (widthSize * keepTappingMultiplier), MeasureSpec.EXACTLY);
		int accentHorizontalHeightSpec2 = MeasureSpec.makeMeasureSpec((fakeBpmValueHeight), MeasureSpec.EXACTLY);

		int accentSpec = MeasureSpec.makeMeasureSpec(buttonDimension, MeasureSpec.EXACTLY);
		int playHeightSpec = MeasureSpec.makeMeasureSpec(buttonDimension, MeasureSpec.EXACTLY);

		double bpmViewXScale = 0.8;
		double bpmViewYScale = 0.8;
		// The temporary BPM background is scaled like the wheel, then cut to 80% in each
		// direction.
		int bpmViewWidthSpec = MeasureSpec.makeMeasureSpec((int) ((tempOriginalWidth * wheelScaleRatio) * bpmViewXScale), MeasureSpec.EXACTLY);
		int bpmViewHeightSpec = MeasureSpec.makeMeasureSpec((int) ((tempOriginalHeight * wheelScaleRatio) * bpmViewYScale), MeasureSpec.EXACTLY);

		getChildAt(childrenIdx.playButton.ordinal()).measure(accentSpec, playHeightSpec);
		getChildAt(childrenIdx.tapButton.ordinal()).measure(accentSpec, playHeightSpec);
		getChildAt(childrenIdx.wheelView.ordinal()).measure(wheelWidthSpec, wheelWidthSpec);
		getChildAt(childrenIdx.leftArrowView.ordinal()).measure(arrowWidthSpec, arrowHeightSpec);
		getChildAt(childrenIdx.rightArrowView.ordinal()).measure(arrowWidthSpec, arrowHeightSpec);
		getChildAt(childrenIdx.bpmView.ordinal()).measure(bpmviewWidthSpec, bpmHeightSpec);
		getChildAt(childrenIdx.prescalerView.ordinal()).measure(bpmviewWidthSpec, bpmHeightSpec);
		getChildAt(childrenIdx.previousButton.ordinal()).measure(accentSpec, playHeightSpec);
		getChildAt(childrenIdx.nextButton.ordinal()).measure(accentSpec, playHeightSpec);
		getChildAt(childrenIdx.valueView.ordinal()).measure(accentHorizontalWidthSpec, accentHorizontalHeightSpec);

		int topViewWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		// Height taken up below the top view: the wheel, half a button, valueView and half of
		// bpmView, so both of those must be measured before this line.
		int marginTop = wheelHeight + buttonDimension / 2 + getChildAt(childrenIdx.valueView.ordinal()).getMeasuredHeight() + getChildAt(childrenIdx.bpmView.ordinal()).getMeasuredHeight() / 2;
		int topViewHeight = MeasureSpec.makeMeasureSpec(heightSize - marginTop, MeasureSpec.EXACTLY);

		// An IllegalFormatConversionException or IllegalStateException thrown while measuring the
		// top view is logged at debug level, and measuring goes on.
		try {
			getChildAt(childrenIdx.topView.ordinal()).measure(topViewWidth, topViewHeight + wheelTopMarginOffset);
		} catch (IllegalFormatConversionException e) {
			Log.d(MetronomeWheelAndButtonsViewGroup.class.getSimpleName(), e.toString());
		} catch (IllegalStateException e) {
			Log.d(MetronomeWheelAndButtonsViewGroup.class.getSimpleName(), e.toString());
		}

		getChildAt(childrenIdx.tempBPMView.ordinal()).measure(bpmViewWidthSpec, bpmViewHeightSpec);
		getChildAt(childrenIdx.keepTappingView.ordinal()).measure(accentHorizontalWidthSpec2, accentHorizontalHeightSpec2);
		// The group always takes the full size offered by its specs.
		setMeasuredDimension(widthSize, heightSize);
	}

	public float pixelsToSp(float px) {
		return px / scaledDensity;
	}

	private enum childrenIdx {
		playButton,
		tapButton,
		wheelView,
		leftArrowView,
		rightArrowView,
		bpmView,
		previousButton,
		nextButton,
		valueView,
		prescalerView,
		topView,
		tempBPMView,
		keepTappingView
	}
}
