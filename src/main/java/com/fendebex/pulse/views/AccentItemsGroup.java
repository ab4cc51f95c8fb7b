/*
 * A container that holds one beat view per beat, stores each beat's accent value in a list indexed
 * by beat, and passes changes made on a beat view on to its own listener. Each beat view is
 * created with its index as id, so the list and the child order stay aligned as long as beats are
 * only added or removed at the end. onMeasure sizes every child from the available width and makes
 * the group one beat tall, or two beats tall when there are more than eight. onLayout then centers
 * the beats in one row, or puts the first eight on top and the rest below.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import com.fendebex.pulse.ui.metronome.views.AccentView;

public class AccentItemsGroup extends ViewGroup {

    public interface AccentGroupListener {
        void onAccentChange(int index, int accentValue);
    }

    private AccentGroupListener mListener;
    /**
     * Number of beats; init creates this many, and setMaxCount and setAccents keep it equal to the
     * list size and the child count.
     */
    private int count = 4;
    private float density;
    private int maximumWidth;
    private int minimumHeight;
    private int horizontalMargin;
    private int verticalMargin;
    private int beatWidth;
    private int beatHeight;
    private int actualWidth;

    /**
     * Sizes in dp, converted to pixels once in init.
     */
    private static final int MINIMUM_HEIGHT = 60;
    private static final int MAXIMUM_WIDTH = 60;
    private static final int HORIZONTAL_MARGIN = 12;
    private static final int VERTICAL_MARGIN = 12;
    /**
     * One entry per beat, holding the accent the beat currently shows.
     */
    ArrayList<Integer> accents = new ArrayList<>();

    public void setAccentGroupListener(AccentGroupListener listener) {
        mListener = listener;
    }

    public AccentItemsGroup(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        init(null, 0);
    }

    public AccentItemsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        init(attrs, 0);
    }

    public AccentItemsGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        init(attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        // 11.5 units fit eight beats plus seven half-beat gaps; for example, 920 content pixels
        // give a beat width of 80, which is then capped at maximumWidth.
        beatWidth = (int) (contentWidth / 11.5f);
        if (beatWidth > maximumWidth) {
            beatWidth = maximumWidth;
        }
        // Height is 70% of the width but at least minimumHeight; at a density of 2 that minimum is
        // 120 pixels.
        beatHeight = (int) (beatWidth * 0.7f);
        if (beatHeight < minimumHeight) {
            beatHeight = minimumHeight;
        }
        int numChildren = getChildCount();
        if (numChildren < 8) {
            // Total row width including half-beat gaps; for example, 4 beats of 80 give 320 + 120
            // = 440. From eight beats on, this is the width of one full row of eight.
            actualWidth = beatWidth * numChildren + (numChildren - 1) * beatWidth / 2;
        } else {
            actualWidth = beatWidth * 8 + (beatWidth * 7 / 2);
        }
        // Replaces the dp margin set in init with half a beat, matching the gap that actualWidth
        // assumes.
        horizontalMargin = beatWidth / 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(beatWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(beatHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
            getChildAt(i).setVisibility(VISIBLE);
        }
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (numChildren <= 8) {
            // One beat tall for up to eight children and twice that above eight; onLayout splits
            // this height in two when count exceeds eight.
            setMeasuredDimension(realWidth, beatHeight);
        } else {
            setMeasuredDimension(realWidth, beatHeight * 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int parentLeft = left;
        final int parentRight = right;
        final int parentTop = top;
        final int parentBottom = bottom;

        int x;
        int y;
        // Left offset that centers a row of actualWidth inside the group.
        int startX = (parentRight - parentLeft - actualWidth) / 2;
        x = startX;
        y = parentBottom - parentTop - verticalMargin;
        if (count > 8) {
            // Two rows: the first eight beats on top, the rest below
            for (int i = 0; i < 8; ++i) {
                // The top row fills the upper half minus half the vertical margin, and the lower
                // row starts half a margin below the middle, leaving one full margin between the
                // rows.
                getChildAt(i).layout(x, 0, x + beatWidth, getHeight() / 2 - verticalMargin / 2);
                x += beatWidth + horizontalMargin;
            }
            x = startX;
            for (int i = 8; i < count; ++i) {
                getChildAt(i).layout(x, getHeight() / 2 + verticalMargin / 2, x + beatWidth, parentBottom - parentTop);
                x += beatWidth + horizontalMargin;
            }
        } else {
            x = startX;
            for (int i = 0; i < count; ++i) {

                getChildAt(i).layout(x, 0, x + beatWidth, parentBottom - parentTop);
                x += beatWidth + horizontalMargin;
            }
        }
    }

    private void init(AttributeSet attrs, int defStyle) {

        maximumWidth = dpToPixels(density, MAXIMUM_WIDTH);
        minimumHeight = dpToPixels(density, MINIMUM_HEIGHT);
        horizontalMargin = dpToPixels(density, HORIZONTAL_MARGIN);
        verticalMargin = dpToPixels(density, VERTICAL_MARGIN);
        // Builds the default beats, index 0 with accent 1 and the rest with 0, so accents and
        // children start in step.
        for (int i = 0; i < count; i++) {
            addAccent(i);
        }
        invalidate();
    }

    private int dpToPixels(float density, int dp) {
        float pixels = dp * density;
        // Truncates rather than rounds; for example, 12 dp at density 1.5 gives 18, but at density
        // 1.33 it gives 15 rather than 16.
        return (int) pixels;
    }

    public void setMaxCount(int value) {
        if (value < count) {
            // Removes from the last beat downward, so each index still names the view and list
            // entry being removed.
            for (int i = count - 1; i >= value; --i) {
                removeViewAt(i);
                accents.remove(i);
            }
        } else {
            if (accents != null) {
                // New beats get their index as id and accent 0, extending the list and the
                // children together.
                for (int i = count; i < value; ++i) {
                    addAccent(i);
                }
            }
        }
        count = value;
        requestLayout();
    }

    private void addAccent(int index) {
        // The first beat defaults to accent 1 and every other beat to 0; the entry is inserted at
        // index, which is the end of the list when beats are added in order.
        accents.add(index, index == 0 ? 1 : 0);
        AccentView aview;
        if (index == 0) {
            aview = new AccentView(getContext(), index, 1, 1);
        } else {
            aview = new AccentView(getContext(), index, 0, 1);
        }
        aview.setOnBeatChangedListener(new AccentView.OnBeatChangedListener() {
            @Override
            public void onBeatChanged(int id, int accentType) {
                // Writes by id, so the id must be a current index in accents.
                accents.set(id, accentType);
                if (mListener != null) {
                    mListener.onAccentChange(id, accentType);
                }
            }
        });
        addView(aview);
    }

    public ArrayList<Integer> getAccents() {
        // Returns the live list rather than a copy, so callers see later changes and their own
        // edits change the group's state.
        return accents;
    }

    /**
     * Replaces every beat view, giving beat i the accent _accents.get(i); accents and count are
     * set to match.
     */
    public void setAccents(ArrayList<Integer> _accents) {
        removeAllViews();
        // Copies the list, so later changes to the caller's list do not reach the group.
        accents = new ArrayList<>(_accents);
        count = _accents.size();
        for (int i = 0; i < _accents.size(); ++i) {
            // Each beat's id is its position, matching the index the listener below writes to.
            AccentView aview = new AccentView(getContext(), i, _accents.get(i), 1);
            aview.setOnBeatChangedListener(new AccentView.OnBeatChangedListener() {
                @Override
                public void onBeatChanged(int id, int accentType) {
                    accents.set(id, accentType);
                    if (mListener != null) {
                        mListener.onAccentChange(id, accentType);
                    }
                }
            });
            addView(aview);
        }
    }
}
