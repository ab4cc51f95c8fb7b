/*
 * Detects a press held for a set time on one view. The constructor makes itself the view's touch
 * listener. A down event schedules touchRunnable after timeInMs. Releasing, cancelling or dragging
 * outside the view's bounds clears isTouching, so the runnable fires the listener only if the
 * finger is still held. The Handler is tied to the Looper of the thread that builds this helper.
 */
package com.fendebex.pulse.data.model.pojos;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class TimeLongClickHelper implements View.OnTouchListener {
	public interface LongClickListner {
		void onLongClick();
	}

	/**
	 * The constructor always overwrites this default.
	 */
	int timeInMs = 2000;
	View view;

	LongClickListner mListener;

	Handler touchHandler = new Handler();
	boolean isTouching;
	private Rect rect;

	public TimeLongClickHelper(View view, int timeInMs) {
		this.view = view;
		this.timeInMs = timeInMs;
		view.setOnTouchListener(this);
	}

	public void setOnLongClickListener(LongClickListner listener) {
		this.mListener = listener;
	}

	private Runnable touchRunnable = new Runnable() {

		@Override
		public void run() {
			if (isTouching && mListener!=null) {
				mListener.onLongClick();
			}
		}
	};

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			// Drops any callback still pending from an earlier press. Up, cancel and move do not
			// remove it; they only clear the flag.
			touchHandler.removeCallbacks(touchRunnable);

			touchHandler.postDelayed(touchRunnable, timeInMs);
			// Stops parents, such as scroll containers, from taking over the gesture while it is
			// held.
			view.getParent().requestDisallowInterceptTouchEvent(true);

			// The bounds are in parent coordinates, which is why the move case adds the view's
			// left and top to the event position.
			rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			view.getParent().requestDisallowInterceptTouchEvent(false);
			isTouching = false;
			break;
		case MotionEvent.ACTION_MOVE:

			int xPosView = view.getLeft()+(int)event.getX();
			int yPosView = view.getTop()+(int)event.getY();
			if (!rect.contains(xPosView, yPosView)) {
				view.getParent().requestDisallowInterceptTouchEvent(false);
				isTouching = false;
			}
			break;
		default:
			break;
		}

		// Consuming every event keeps move and up events coming to this listener.
		return true;
	}

}
