/*
 * Shows up to 16 beat indicators in a row, flashes the indicator for each metronome tick and
 * resets it after a delay, and keeps a per-beat copy of the accents so a mute can be undone. The
 * no-argument init creates all 16 children once. Later calls only change how many leading children
 * are visible and which accent each shows, and measuring, layout, mute and unmute all loop over
 * that count, visibleChildren. Accent edits made on a child come back through onBeatChanged into
 * the copy and go out to the registered listener.
 */
package com.fendebex.pulse.ui.metronome.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fendebex.pulse.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Control metronome accent animations on a set of individual {@link AccentView AccentViews}
 */
public class AccentViewLayout extends ViewGroup implements AccentView.OnBeatChangedListener {
	public interface OnAccentChangeListener {
		void onAccentChanged(int beatId, int accent);
	}

	private OnAccentChangeListener mListener;
	private Handler mHandler;
	private int beatWidth;
	private int beatHeight;
	private int margin;
	private int visibleChildren;
	private int actualWidth;
	private static final int ACCENT_TYPE_NO = 3;
	/**
	 * Last accent per beat, written by init(int, int[]) and onBeatChanged but not by muted, so
	 * unmute can restore from it.
	 */
	private ArrayList<Integer> accents = new ArrayList<>();
	private boolean isMuted = false;
	private boolean isPlay = true;

	/*============================================================*/
	/* Class functions                                            */
	/*============================================================*/

	public AccentViewLayout(Context context) {
		super(context);
		init();
	}

	public AccentViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AccentViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setOnAccentChangeListener(OnAccentChangeListener listener) {
		mListener = listener;
	}

	public void init() {
		if (mHandler == null) {
			mHandler = new ResetHandler(this);
		}

		// Create all 16 accent views up front; they are shown on demand
		for (int i = 0; i < 16; i++) {
			AccentView view = new AccentView(getContext(), i, 0, 1, Color.BLACK);
			view.setVisibility(View.GONE);
			view.setOnBeatChangedListener(this);
			addView(view, i);
		}
	}

	/**
	 * Initialize the set of accent views
	 *
	 * @param size        Number of AccentViews to show
	 * @param initAccents Accent value for all views
	 */
	public void init(int size, int[] initAccents) {
		accents.clear();
		for (int i = 0; i < initAccents.length; i += 1) {
			accents.add(initAccents[i]);
			AccentView accentView = (AccentView) getChildAt(i);
			// Assigned inside the loop, so an empty initAccents leaves visibleChildren unchanged;
			// entries past size are still cached, but their views are hidden and set to accent 0.
			visibleChildren = size;

			if (i < size) {
				accentView.setAccentType(initAccents[i]);
				accentView.setVisibility(View.VISIBLE);
			} else {
				accentView.setAccentType(0);
				accentView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int workWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int workHeight = heightSize - getPaddingTop() - getPaddingBottom();
		// Sizes beats as if each gap were half a beat: n beats plus n-1 half gaps fill the width,
		// e.g. 800 px and 4 beats gives 800 / 5.5 = 145.
		beatWidth = (int) (workWidth / (visibleChildren + (visibleChildren - 1) * 0.5F));
		beatHeight = workHeight;
		float marginRatio = 0.5F;
		getContext().getResources().getDimension(R.dimen.accent_size);

		// Beats are never wider than they are tall
		if ((beatWidth > beatHeight)) {
			beatWidth = beatHeight;
			// When the height caps the beat, gaps grow to a full beat if n beats and n-1 full gaps
			// still fit: 800 px, 4 beats, 100 px tall gives 800 - 700 = 100 > 0, so margin 100 and
			// actualWidth 700.
			if (workWidth - beatHeight * (visibleChildren + (visibleChildren - 1)) > 0) {
				marginRatio = 1;
			}
		}

		margin = (int) (beatWidth * marginRatio);
		actualWidth = (int) (beatWidth * visibleChildren + margin * (visibleChildren - 1));

		int childWidthSpec = MeasureSpec.makeMeasureSpec(beatWidth,
				MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(beatHeight,
				MeasureSpec.EXACTLY);

		for (int index = 0; index < visibleChildren; index++) {
			final View child = getChildAt(index);
			child.measure(childWidthSpec, childHeightSpec);
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;

		int pt = getPaddingTop();

		int startLeft = (int) ((width - actualWidth) / 2.0f);

		if (visibleChildren >= 4) {
			// Spread beats over the full width, first and last pinned to the edges
			int lastLeft = beatWidth * visibleChildren;

			View firstChild = getChildAt(0);
			firstChild.layout(0, pt, 0 + beatWidth, pt + beatHeight);

			// The leftover width is shared between the n-1 gaps: 700 px wide with 4 beats of 100
			// gives gap 100 and beats at 0, 200, 400 and 600.
			int gap = (width - lastLeft) / (visibleChildren - 1);
			for (int s = 1; s < visibleChildren - 1; s++) {
				int xStart = s * (beatWidth + gap);

				getChildAt(s).layout(xStart, pt, xStart + beatWidth,
						pt + beatHeight);
				((AccentView) getChildAt(s)).reset();
			}

			getChildAt(visibleChildren - 1).layout(width - beatWidth, pt, width, pt + beatHeight);
		} else {
			for (int s = 0; s < visibleChildren; s++) {
				int xStart = startLeft + s * (beatWidth + margin);
				getChildAt(s).layout(xStart, pt, xStart + beatWidth, pt + beatHeight);
				((AccentView) getChildAt(s)).reset();
			}
		}
	}

	/**
	 * Flashes the beat's view with the given accent and posts a message that resets it swingOffset
	 * milliseconds later; does nothing while muted or stopped, or when beatId has no child.
	 */
	public void tick(int beatId, int swingOffset, int accentType) {
		if (!isMuted && isPlay && (AccentView) getChildAt(beatId) != null) {
			((AccentView) getChildAt(beatId)).tick(accentType);
			Message message = Message.obtain();
			message.arg1 = beatId;
			mHandler.sendMessageDelayed(message, swingOffset);
		}
	}

	/**
	 * Shows children up to the new count or hides the trailing ones and clears their accent to 0;
	 * the accent copy is left as it is.
	 */
	public void setNumerator(int numerator) {
		if (numerator > visibleChildren) {
			for (int s = visibleChildren; s < numerator; s++) {
				getChildAt(s).setVisibility(View.VISIBLE);
			}
		} else if (numerator < visibleChildren) {
			for (int s = visibleChildren - 1; s > numerator - 1; s--) {
				AccentView accentView = (AccentView) getChildAt(s);
				accentView.setVisibility(View.GONE);
				accentView.setAccentType(0);
				accentView.reset();
			}
		}
		visibleChildren = numerator;
	}

	public void setAccents(int[] accents) {
		init(visibleChildren, accents);
	}

	@Override
	public void onBeatChanged(int beatId, int accent) {
		if (mListener != null) {
			mListener.onAccentChanged(beatId, accent);
		}

		if (beatId < accents.size()) {
			accents.set(beatId, accent);
		}
	}

	public void setPlay(boolean play) {
		isPlay = play;
	}

	public void muted() {
		isMuted = true;
		for (int i = 0; i < visibleChildren; i += 1) {
			AccentView accentView = (AccentView) getChildAt(i);
			accentView.setAccentType(ACCENT_TYPE_NO);

			if (mListener != null) {
				mListener.onAccentChanged(accentView.getId(), accentView.getAccentType());
			}
		}
	}

	public void unmute() {
		isMuted = false;
		for (int i = 0; i < visibleChildren; i += 1) {
			AccentView accentView = (AccentView) getChildAt(i);
			// Needs the copy to hold at least visibleChildren entries, as it does after init(int,
			// int[]) with a long enough array.
			accentView.setAccentType(accents.get(i));

			if (mListener != null) {
				mListener.onAccentChanged(accentView.getId(), accentView.getAccentType());
			}
		}
	}

	/**
	 * Holds the layout only weakly, so queued delayed resets do not keep the view alive; once the
	 * view is collected they are dropped.
	 */
	private static class ResetHandler extends Handler {

		private WeakReference<AccentViewLayout> mTarget;

		ResetHandler(AccentViewLayout target) {
			mTarget = new WeakReference<>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			AccentViewLayout target = mTarget.get();
			if (target == null) {
				return;
			}
			((AccentView) target.getChildAt(msg.arg1)).reset();
		}
	}
}
