/*
 * Draws a circular tempo wheel for an OnWheelListener: dragging a finger around the centre changes
 * the BPM, and tapping reports single and double taps. onTouchEvent turns each move into an angle
 * change and scales it by angular speed into mBPM. Each step is capped at 5 BPM and kept within
 * the min/max range, and the drawing is rotated by the total angle through rotate(), which also
 * places the handle. Every event then goes to a GestureDetector whose listener counts taps and
 * times them with Handler callbacks. A third tap before the reset task runs sets isTapping, which
 * stops the wheel from changing BPM. setConnected chooses between two drawable sets, and tick
 * flashes the connected set in a colour for a given time.
 */
package com.fendebex.pulse.ui.metronome.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;

public class SBWheelView extends View {

    private static final String TAG = "SBWheelView";


    /**
     * Drawn only when not connected: the back plate and the inner plate that rotates with the
     * wheel.
     */
    private Drawable backDrawable, turningDrawable;
    /**
     * Layers drawn when connected: Two takes the tick colour, Three rotates with the wheel, and
     * Six is shown only while a tick is active.
     */
    private Drawable SBDrawableOne, SBDrawableTwo, SBDrawableThree,
            SBDrawableFour, SBDrawableFive, SBDrawableSix;
    /**
     * Pixel geometry computed in onMeasure: backSize is the scaled square of the back drawable,
     * centred at (backX, backY), and the turning plate is normalSize wide, inset by normalInset on
     * each side.
     */
    private int height, width, backSize, normalSize, backX, backY, normalInset;
    private boolean startedScrolling = false;
    private float scaleX, scaleY, normalRatio;
    private float oldTheta;
    private boolean firstMeasure = true;
    /**
     * Accumulated wheel angle in degrees; -45 is the same point as the 315 degrees used for the
     * first handle position in onMeasure.
     */
    private float totalTheta = -45;
    /**
     * Inclusive bounds applied to every BPM reported through onBpmSet.
     */
    private int minimumBPM = 20, maximumBPM = 400;
    private float deltaTheta = 0, startTheta = 0;
    /**
     * Time of the last touch event, used to turn angle changes into angular speed.
     */
    private long previousTime = 0;
    private boolean connected = false;
    private float rotationDegrees = 0;
    /**
     * Unrounded BPM that drags add to; setBPM and each reported value resync it.
     */
    private float mBPM;
    private boolean isTicking = false;
    private Drawable mHandle;
    private float handleX, handleY, handleWidth, handleHeight;
    private int translateX, translateY;
    private boolean isTouched = false;
    private Drawable topPlateDrawable, topPlateLightDrawable;
    private Drawable backLightDrawable;

    /**
     * Base time between taps; the tap-counter reset is posted at 1.25 times this, and the
     * double-tap catch timer at 1.1 times.
     */
    private long tapTimerInterval = 1000;

    private long singleTapTimeStamp = 0;
    /**
     * Taps seen since the last reset; after the third one, isTapping is set.
     */
    private int tapCounter = 0;
    /**
     * While true, onTouchEvent skips all wheel handling, but the gesture detector still receives
     * the events.
     */
    private boolean isTapping = false;

    /**
     * Direction codes for onWheelTurned: RIGHT when a move raises the BPM, LEFT when it lowers it.
     */
    public static final int LIFTED = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private int tickColor;
    /**
     * Tap interval used after the first tap, so the counter resets 1500 ms later unless more taps
     * come.
     */
    private static final int WAITING_TIME = 1200;

    /**
     * Callbacks for wheel turns, BPM changes and tap gestures; the tap and move paths call them
     * without checking for a null listener.
     */
    public static interface OnWheelListener {
        public void onWheelTurned(int direction);
        public void onWheelStopped();
        public void onBpmSet(int bpm);
        public void onSingleTap();
        public void onDoubleTap();
        public void cancelAllTapTimers();
    }
    private OnWheelListener mListener;
    public void setKnobListener(OnWheelListener listener) {
        this.mListener = listener;
    }

    public SBWheelView(Context context) {
        super(context);
        init(null);
    }

    public SBWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SBWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * setConnected(false) runs here, so the disconnected drawables, including turningDrawable, are
     * loaded before the first measure or draw.
     */
    private void init(AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);
        setConnected(false);
        gestureDetector = new GestureDetector(this.getContext(), new GestureListener());
        wheelTapTempoBlockHandler = new Handler();
        catchTimerHandler = new Handler();
    }

    /**
     * Tick colour used when tick receives -1000 instead of a colour.
     */
    private int whiteColor = 0xFFFFFFFF;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Square for the turning plate, centred inside the back drawable's square.
        int left = backX + normalInset, top = backY + normalInset;
        int right = left + normalSize, bottom = top + normalSize;

        backDrawable.setBounds(backX, backY, backX + backSize, backY + backSize);

        // Connected mode stacks full-size layers in order: back, the tint layer, the rotated
        // layer, two fixed layers, then the tick layer while ticking.
        if (connected)
        {
            SBDrawableOne.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableTwo.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableThree.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableFour.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableFive.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableSix.setBounds(backX, backY, backX + backSize, backY + backSize);
            backDrawable.draw(canvas);
            SBDrawableTwo.draw(canvas);
            canvas.save();
            // Only layer Three turns, about the view centre, by the wheel angle.
            canvas.rotate(rotationDegrees, width / 2, height / 2);
            SBDrawableThree.draw(canvas);
            canvas.restore();
            SBDrawableFour.draw(canvas);
            SBDrawableFive.draw(canvas);
            if (isTicking)
                SBDrawableSix.draw(canvas);

        }
        else
        {
            backDrawable.draw(canvas);
            canvas.save();
            turningDrawable.setBounds(left, top, right, bottom);
            canvas.rotate(rotationDegrees, width / 2, height / 2);
            turningDrawable.draw(canvas);
            canvas.restore();

            // The handle's bounds start at the origin (set in onMeasure), so this translation
            // centres it on (handleX, handleY).
            canvas.translate(handleX - handleWidth / 2, handleY - handleHeight / 2);
            mHandle.draw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Scales are capped at 1, so the drawable shrinks to fit the view but never grows beyond
        // its intrinsic size.
        scaleX = (float) width / backDrawable.getIntrinsicWidth();
        scaleY = (float) height / backDrawable.getIntrinsicHeight();

        scaleX = (scaleX > 1) ? 1 : scaleX;
        scaleY = (scaleY > 1) ? 1 : scaleY;

        // The square side uses the width scale for both sides; backX and backY centre it, e.g. a
        // 600x800 view with a 500 px drawable gives backSize 500, backX 50, backY 150.
        backSize = (int) (backDrawable.getIntrinsicWidth() * scaleX);
        backX = (int) ((width - backSize) / 2f);
        backY = (int) ((height - backSize) / 2f);

        setMeasuredDimension(width, height);

        translateX = (int) (width - (scaleX * backDrawable.getIntrinsicWidth())) / 2;
        translateY = (int) (height - (scaleX * backDrawable.getIntrinsicWidth())) / 2;

        // normalRatio is the turning plate's share of the back drawable's width, so the inner
        // plate keeps that proportion at any scale.
        normalSize = (int) (backSize * normalRatio);
        normalInset = (int) ((backSize - normalSize) / 2f);

        if(mHandle != null) {
            handleWidth = mHandle.getIntrinsicWidth() * scaleX;
            handleHeight = mHandle.getIntrinsicHeight() * scaleY;
            mHandle.setBounds(0, 0, (int) handleWidth, (int) handleHeight);
        }

        // The handle gets its starting place only on the first measure; after that, rotate() moves
        // it.
        if(firstMeasure) {
            double startAngle = 315;
            double angle = Math.toRadians(startAngle);
            // Places the handle on a circle of radius 0.3*backSize around the square's centre, on
            // the side opposite the angle; at 315 degrees it sits about 0.21*backSize left of and
            // below the centre.
            handleX = (float) ((0.6 * backSize / 2) * (1 - Math.cos(angle)) + (0.2 * backSize)) + translateX;
            handleY = (float) ((0.6 * backSize / 2) * (1 - Math.sin(angle)) + (0.2 * backSize)) + translateY;

            firstMeasure = false;
        }
    }

    private float previousBPM;
    /**
     * Runs mCatchTimerCallback to report a double tap once no further tap has followed.
     */
    private Handler catchTimerHandler;
    GestureDetector gestureDetector;
    /**
     * Runs mResetWheelTapTempoBlockTask to clear the tap count and isTapping.
     */
    private Handler wheelTapTempoBlockHandler;
    /**
     * Ends a tick flash after its duration by running mResetTask.
     */
    private Handler resetHandler = new Handler();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float coeff;

        if (!isEnabled()) return false;
        // Stops a scrolling parent from taking over a drag around the wheel.
        getParent().requestDisallowInterceptTouchEvent(true);

        float x = event.getX(0);
        float y = event.getY(0);
        float theta = getTheta(x, y);

        if (!isTapping) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A press records the starting angle and time, so the first move measures from
                // here.
                case MotionEvent.ACTION_DOWN:
                    isTouched = true;
                    startedScrolling = false;
                    startTheta = theta;
                    oldTheta = startTheta;

                    previousTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    long currentTime = System.currentTimeMillis();
                    // The elapsed time is at least 1 ms, which keeps the speed division finite
                    // when two events share a timestamp.
                    int deltaTime = Math.max(1, (int) (currentTime - previousTime));
                    previousTime = currentTime;

                    deltaTheta = theta - oldTheta;

                    // Unwraps crossings of the 0/360 boundary: going from 359 to 1 degrees gives
                    // -358, which becomes +2.
                    while (deltaTheta > 300) {
                        deltaTheta -= 360;
                    }

                    while (deltaTheta < -300) {
                        deltaTheta += 360;
                    }

                    totalTheta += deltaTheta;
                    // Angular speed over the elapsed time
                    coeff = Math.abs(deltaTheta / (deltaTime * 20f));

                    // Slow turns still count: the floor of 0.05 means a 10-degree move over 10 ms
                    // adds 0.5 BPM, while 20 degrees in 5 ms gives 0.2, adding 4 BPM.
                    coeff = (coeff < 0.05) ? 0.05f : coeff;

                    // 360 degree calculation
                    mBPM += deltaTheta * coeff;

                    if (mBPM > previousBPM)
                    {
                        mListener.onWheelTurned(RIGHT);
                    }
                    else if (mBPM < previousBPM)
                    {
                        mListener.onWheelTurned(LEFT);
                    }

                    int actualBPM = Math.round(mBPM);

                    // Acts only when the rounded value moves away from the last reported BPM; the
                    // step is capped at 5, so a jump from 120 to 131 reports 125.
                    if (actualBPM != (int) previousBPM)
                    {
                        if (actualBPM > previousBPM + 5)
                        {
                            actualBPM = Math.round(previousBPM + 5);
                        }
                        else if (actualBPM < previousBPM - 5)
                        {
                            actualBPM = Math.round(previousBPM - 5);
                        }

                        // Range clamp comes after the step cap, so values near a bound are cut to
                        // it.
                        actualBPM = actualBPM < minimumBPM ? minimumBPM : actualBPM > maximumBPM ? maximumBPM
                                : actualBPM;
                        mListener.onBpmSet(actualBPM);
                        previousBPM = actualBPM;
                        mBPM = actualBPM;

                        // Turning the wheel cancels any tap-tempo sequence in progress, including
                        // a pending double-tap report.
                        tapCounter = 0;
                        catchTimerHandler.removeCallbacks(mCatchTimerCallback);
                        mListener.cancelAllTapTimers();
                    }

                    // Keeps the drawing angle within -300..300 degrees; this changes nothing on
                    // screen, since cosine and sine repeat every 360 degrees.
                    while (totalTheta > 300) {
                        totalTheta -= 360;
                    }

                    while (totalTheta < -300) {
                        totalTheta += 360;
                    }

                    rotate(totalTheta);
                    oldTheta = theta;

                    // Set once a single move exceeds 2 degrees, and cleared on each new press.
                    if (!startedScrolling && Math.abs(deltaTheta) > 2)
                        startedScrolling = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isTouched = false;

                    if (mListener != null) {
                        mListener.onWheelStopped();
                    }
                    break;
            }
        }

        // Each event, including those ignored while tapping, is passed on so that tap detection
        // keeps running.
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // GestureDetector calls onDoubleTap before onDown for the same second press, so the
            // flag set there makes this onDown skip counting and only clear the flag.
            if (blockSingleTapAfterDoubleTap == false && connected)
            {
                mListener.onSingleTap();
                long previousTimeStamp = singleTapTimeStamp;
                singleTapTimeStamp = System.currentTimeMillis();

                catchTimerHandler.removeCallbacks(mCatchTimerCallback);

                if (tapCounter == 0)
                {
                    // After the first tap the counter resets after 1500 ms; after the second, it
                    // resets after 1.25 times the measured gap, e.g. 500 ms for taps 400 ms apart.
                    tapTimerInterval = WAITING_TIME;
                }
                else if (tapCounter == 1)
                {
                    tapTimerInterval = singleTapTimeStamp - previousTimeStamp;

                }
                else if (tapCounter > 1)
                {
                    // A third tap before the reset runs makes the wheel ignore drags until the
                    // reset task runs.
                    isTapping = true;
                }

                // Each counted tap pushes the reset task back.
                wheelTapTempoBlockHandler.removeCallbacks(mResetWheelTapTempoBlockTask);
                wheelTapTempoBlockHandler.postDelayed(mResetWheelTapTempoBlockTask, (long) (tapTimerInterval * 1.25));
                tapCounter++;

            }
            else
            {
                blockSingleTapAfterDoubleTap = false;
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            if (isConnected() && !isTapping && connected)
            {
                // Marks the onDown that follows for the same press to be skipped.
                blockSingleTapAfterDoubleTap = true;
                tapTimerInterval = System.currentTimeMillis() - singleTapTimeStamp;
                // A double tap is reported only if no tap follows within 1.1 times the gap just
                // measured, since the next onDown removes this callback.
                catchTimerHandler.postDelayed(mCatchTimerCallback, (long) (tapTimerInterval * 1.1));
                tapCounter++;
                mListener.onSingleTap();
            }

            return true;
        }
    }

    private boolean blockSingleTapAfterDoubleTap = false;
    private boolean blockTapSendFromSBPWheel = false;

    /**
     * Takes the wheel angle in degrees, stores it for onDraw and moves the handle with the same
     * circle formula used in onMeasure.
     */
    public void rotate(float theta) {
        this.rotationDegrees = theta;

        double handleTheta = 0;
        handleTheta = Math.toRadians(rotationDegrees);

        handleX = (float) ((0.6 * backSize / 2) * (1 - Math.cos(handleTheta)) + (0.2 * backSize)) + translateX;
        handleY = (float) ((0.6 * backSize / 2) * (1 - Math.sin(handleTheta)) + (0.2 * backSize)) + translateY;

        invalidate();
    }

    /**
     * Returns the touch angle around the view centre in degrees, 0 to under 360; screen y grows
     * downward, so the angle increases clockwise.
     */
    private float getTheta(float x, float y) {

        x -= getWidth() / 2f; // Normalize to center of View.
        y -= getHeight() / 2f;

        float distance = (float) Math.sqrt(x * x + y * y);
        float cos = x / distance;
        float sin = y / distance;

        float result = (float) Math.atan2(sin, cos) * 57.29578f; // Convert radians to degrees

        // Maps atan2's range of -180..180 onto 0..360.
        if (result < 0) result = result + 360;

        return result;
    }

    /**
     * Resyncs both BPM fields, so the next drag measures its 5 BPM step from this value.
     */
    public void setBPM(float bpm) {
        mBPM = bpm;
        previousBPM = bpm;
        SbLog.log(TAG, "sendBpmToAll: " + bpm);
    }

    public void setMinimumBPM(int min) {
        if (minimumBPM != min) {
            minimumBPM = min;
        }
    }

    public void setMaximumBPM(int max) {
        if (maximumBPM != max) {
            maximumBPM = max;
        }
    }

    /**
     * ColorCode -1000 selects white; any other value is used as the colour.
     */
    public void tick(float duration, int ColorCode) {
        if (ColorCode != -1000)
        {
            tickColor = ColorCode;
        }
        else
        {
            tickColor = whiteColor;
        }

        // Disconnected mode still records the colour but shows no flash.
        if (connected) {
            isTicking = true;

            SBDrawableTwo.setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
            SBDrawableSix.setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);

            invalidate();
            // A new tick replaces any pending reset, so back-to-back ticks keep the flash on until
            // the last duration ends.
            resetHandler.removeCallbacks(mResetTask);
            resetHandler.postDelayed(mResetTask, (int) duration);
        }

    }

    /**
     * Ends the tap sequence, so the wheel accepts drags again and the next tap counts as the
     * first.
     */
    Runnable mResetWheelTapTempoBlockTask = new Runnable() {
        @Override
        public void run() {
            tapCounter = 0;
            isTapping = false;
            SbLog.log("SBP", "Tap timer elapsed");
        }
    };

    /**
     * Runs only if no tap or BPM change removed it first.
     */
    Runnable mCatchTimerCallback = new Runnable() {
        @Override
        public void run() {
            mListener.onDoubleTap();
            tapCounter = 0;
            SbLog.log("SBP", "Catch timer elapsed, double tap!");
        }
    };

    Runnable mResetTask = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public float getBPM() {
        return mBPM;
    }

    /**
     * Puts the tint layer back to its resting grey and hides the tick layer.
     */
    public void reset() {
        if(isConnected()) SBDrawableTwo.setColorFilter(Color.argb(255,200,200,200), PorterDuff.Mode.SRC_ATOP);
        isTicking = false;
        invalidate();
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Reloads the drawables from the theme on every call, choosing the set for the requested mode.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;

        // Indexes 0, 1 and 2 of this array are the back, turning and handle drawables.
        TypedArray attributesTypedArray = getContext().obtainStyledAttributes(new int[]{R.attr.wheel_back, R.attr.wheel_turning, R.attr.wheel_handle});

        backDrawable = attributesTypedArray.getDrawable(0);
        if (connected)
        {
            SBDrawableOne = ContextCompat.getDrawable( getContext(), R.drawable.ic_sb_wheel_one);
            SBDrawableTwo = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_two);
            SBDrawableThree = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_three);
            SBDrawableFour = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_four);
            SBDrawableFive = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_five);
            SBDrawableSix = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_six);

            // Starting tints: grey for the tick layer and a darker grey for the rotating layer.
            SBDrawableTwo.setColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
            SBDrawableThree.setColorFilter(Color.argb(255, 70, 70, 70), PorterDuff.Mode.SRC_ATOP);
            SBDrawableSix.setColorFilter(tickColor, PorterDuff.Mode.MULTIPLY);

            // A null handle keeps onMeasure from sizing it in connected mode.
            mHandle = null;
        }
        else
        {
            turningDrawable = attributesTypedArray.getDrawable(1);
            mHandle = attributesTypedArray.getDrawable(2);

            topPlateDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_top_plate_with_plasticity);
            topPlateLightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_top_lighting);
        }

        // In connected mode this ratio uses the turningDrawable loaded by the last disconnected
        // call.
        normalRatio = (float) turningDrawable.getIntrinsicWidth() / backDrawable.getIntrinsicWidth();


        // Releases the styled attribute array once the drawables have been read from it.
        attributesTypedArray.recycle();

        invalidate();
    }


}
