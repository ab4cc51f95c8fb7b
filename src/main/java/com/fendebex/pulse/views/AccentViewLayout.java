/*
 * A container that creates sixteen hidden beat views up front and shows the first N of them for a
 * time signature's numerator, passing their accent changes on to its own listener. onMeasure sizes
 * the visible beats to fit the width. onLayout spreads them edge to edge when there are four or
 * more, and centers them otherwise. tick tints one beat and posts a message to a handler that
 * resets that beat after the given delay. visibleChildren is the shared count that init,
 * setNumerator, measuring and layout all rely on.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.fendebex.pulse.R;

import java.lang.ref.WeakReference;
import com.fendebex.pulse.ui.metronome.views.AccentView;

public class AccentViewLayout extends ViewGroup implements AccentView.OnBeatChangedListener {
    private OnAccentChangeListener mListener;
    /**
     * How many beats, counting from index 0, are shown; it stays 0 until the two-argument init or
     * setNumerator sets it.
     */
    private int visibleChildren;
    private int actualWidth;
    private int margin;
    private Handler mHandler;

    private int beatWidth;
    private int beatHeight;

    public interface OnAccentChangeListener {
        void onAccentChanged(int id, int type);
    }

    public AccentViewLayout(Context context) {
        super(context);
        init();
    }

    public AccentViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnAccentChangeListener(OnAccentChangeListener listener) {
        mListener = listener;
    }

    public AccentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        if (mHandler == null) {
            // The handler binds to the looper of the thread running the constructor and holds this
            // layout only weakly.
            mHandler = new ResetHandler(this);
        }
        // All sixteen children always exist; later calls only show, hide or change them, so
        // indices 0 to 15 stay valid.
        for (int i = 0; i < 16; i++) {
            AccentView aview = new AccentView(getContext(), i, 0, 1);
            aview.setVisibility(GONE);
            // Every beat reports to this layout, which relays the change through onBeatChanged.
            aview.setOnBeatChangedListener(this);
            addView(aview, i);
        }
    }

    public void init(int numerator, int[] accents) {
        // Expects accents to have at least numerator entries and numerator to be at most 16; beats
        // past numerator are hidden and set back to accent 0.
        for (int i = 0; i < 16; ++i) {
            AccentView aview = (AccentView) getChildAt(i);
            visibleChildren = numerator;
            if (i < numerator) {
                aview.setAccentType(accents[i]);
                aview.setVisibility(VISIBLE);
            } else {
                aview.setAccentType(0);
                aview.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = parentHeight - getPaddingTop() - getPaddingBottom();
        float marginFactor = 0.5f;
        int count = visibleChildren;
        int gapCount = count - 1;
        // Beats plus half-beat gaps fill the width; for example, 4 beats in 550 pixels give 550 /
        // 5.5 = 100.
        beatWidth = (int) (contentWidth / (count + marginFactor * gapCount));
        beatHeight = contentHeight;
        int maxSize = (int) getContext().getResources().getDimension(R.dimen.accent_size);
        // Makes beats square when width allows: the width is capped at the height, and the gap
        // grows to a full beat if the beats and full gaps then fit.
        if (beatWidth > beatHeight) {
            beatWidth = beatHeight;
            if (beatWidth * (count + gapCount) < contentWidth) {
                marginFactor = 1.0f;
            }
        }
        margin = (int) (beatWidth * marginFactor);
        // Row width that onLayout uses to center fewer than four beats.
        actualWidth = (beatWidth * count) + margin * gapCount;
        int widthSpec = MeasureSpec.makeMeasureSpec(beatWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(beatHeight, MeasureSpec.EXACTLY);

        // Only visible beats are measured; the hidden ones are GONE and never laid out.
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
        // Takes the whole space offered, whatever the beats actually need.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int parentWidthUnits = right - left;
        int y = 0 + getPaddingTop();
        int x;
        if (visibleChildren >= 4) {
            // Spread beats across the full width, first and last pinned to the edges
            getChildAt(0).layout(0, y, beatWidth, y + beatHeight);
            int xspace = parentWidthUnits - visibleChildren * beatWidth;
            // Shares the leftover width equally among the gaps; for example, width 600 and four
            // beats of 100 leave 200, giving gaps of 66, with the last beat pinned to the right
            // edge at 500.
            int margin = xspace / (visibleChildren - 1);
            for (int i = 1; i < visibleChildren - 1; ++i) {
                x = i * (beatWidth + margin);
                getChildAt(i).layout(x, y, x + beatWidth, y + beatHeight);
                ((AccentView) getChildAt(i)).reset();

            }
            getChildAt(visibleChildren - 1).layout(parentWidthUnits - beatWidth, y, parentWidthUnits, y + beatHeight);
        } else {
            // Centers the row; for example, width 600 and actualWidth 250 give a start of 175.
            int startX = (int) ((parentWidthUnits - actualWidth) / 2f);
            for (int i = 0; i < visibleChildren; ++i) {
                x = i * (beatWidth + margin);
                getChildAt(i).layout(startX + x, y, startX + x + beatWidth, y + beatHeight);
                ((AccentView) getChildAt(i)).reset();
            }
        }
    }

    public void tick(int beat, int delay, int color) {
        // getChildAt returns null outside 0 to 15, so an out-of-range beat is ignored.
        AccentView child = (AccentView) getChildAt(beat);
        if (child != null) {
            ((AccentView) getChildAt(beat)).tick(color);
            Message m = Message.obtain();
            m.arg1 = beat;
            // The message carries the beat index, and ResetHandler resets that beat once delay
            // milliseconds have passed.
            mHandler.sendMessageDelayed(m, delay);
        }
    }

    public void setNumerator(int iNumerator) {
        // Only the beats between the old and new counts change; newly hidden beats go back to
        // accent 0 with the beat tint.
        if (iNumerator > visibleChildren) {
            // enable beats
            for (int i = visibleChildren; i < iNumerator; ++i) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        } else if (iNumerator < visibleChildren) {
            // disable beats
            for (int i = visibleChildren - 1; i > (iNumerator - 1); --i) {
                AccentView child = ((AccentView) getChildAt(i));
                child.setVisibility(GONE);
                child.setAccentType(0);
                child.reset();
            }
        }
        visibleChildren = iNumerator;
    }

    public void setAccents(int[] _accents) {
        // Shows one beat per entry of _accents.
        init(_accents.length, _accents);
    }

    @Override
    public void onBeatChanged(int id, int type) {
        if (mListener != null) {
            mListener.onAccentChanged(id, type);
        }
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Uses the logical density and rounds; a density of 2 turns 10 dp into 20 pixels.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Static and weakly referenced, so a pending delayed reset does not keep a detached layout
     * alive; a message that arrives after the layout is collected is dropped.
     */
    private static class ResetHandler extends Handler {
        private WeakReference<AccentViewLayout> mTarget;

        ResetHandler(AccentViewLayout target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            AccentViewLayout target = mTarget.get();
            if (target != null) {
                ((AccentView) target.getChildAt(msg.arg1)).reset();
            }
        }
    }
}
