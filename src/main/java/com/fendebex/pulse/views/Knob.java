/*
 * Draws a rotary knob and turns drags around its centre into BPM changes and turn-direction events
 * for an OnKnobListener. setConnected, first called from init, picks which drawables onDraw
 * paints: a back plate with a rotating turning drawable and a handle, or six layered SB drawables
 * where only the third one rotates. onMeasure scales the back drawable to fit and places the
 * handle, onTouchEvent adds up angle changes and reports BPM, and rotate turns the total angle
 * into rotationDegrees and a new handle position. tick tints the SB layers and posts reset on a
 * shared Handler so the highlight clears after the given time.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fendebex.pulse.R;

public class Knob extends View {

    private Drawable mHandle;
    private float oldTheta;
    private boolean startedScrolling = false;
    private int backX, backSize, backY;
    private float handleWidth;
    private float handleHeight;
    private boolean firstMeasure = true;
    private float handleX;
    private float handleY;

    /**
     * Starts at -45, the same angle as the 315 degrees onMeasure uses for the first handle
     * position, so the first rotate carries on from where the handle was first drawn.
     */
    private float totalTheta = -45;
    private float deltaTheta = 0;
    private float startTheta = 0;
    private long previousTime = 0;
    private Drawable backDrawable;
    private Drawable backLightDrawable;
    private Drawable topPlateDrawable;
    private Drawable topPlateLightDrawable;
    private float scaleX;
    private float scaleY;
    private int translateX;
    private int translateY;
    private Drawable turningDrawable;
    private Drawable SBDrawableOne;
    private Drawable SBDrawableTwo;
    private Drawable SBDrawableThree;
    private Drawable SBDrawableFour;
    private Drawable SBDrawableFive;
    private Drawable SBDrawableSix;
    private boolean connected = false;
    private float normalRatio;
    private int normalInset;
    private int normalSize;
    private int height;
    private int width;
    private float rotationDegrees = 0;
    /**
     * mBPM moves by angle times a speed multiplier and is clamped to the BPM range, while lBPM
     * follows the raw angle, is rounded and only serves to detect turn direction.
     */
    private float mBPM;
    private float lBPM;
    private OnKnobListener mListener;
    private boolean isTicking = false;
    private int tickColor;
    private boolean isTouched = false;
    private int minimumBPM = 20;
    private int maximumBPM = 400;
    /**
     * Last values passed to the listener, so a callback fires only when the rounded value actually
     * changes.
     */
    private int previousBPM;
    private int previousLBPM;
    private final Handler mTickHandler = new Handler();
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int LIFTED = 0;

    GestureDetector gestureDetector;

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture, which it needs
     * to recognise a double tap.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            float x = e.getX();
            float y = e.getY();
            // Double taps reach the listener only in connected mode.
            if (isConnected()) {
                mListener.onDoubleTap();
            }
            return true;
        }

    }


    public interface OnKnobListener {
        void onDoubleTap();

        void onKnobTurned(int side);

        void onKnobStopped();

        void onBpmSet(int bpm);

    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Knob(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public Knob(Context context) {
        super(context);
        init(null);
    }

    public void setKnobListener(OnKnobListener listener) {
        this.mListener = listener;
    }


    private void init(AttributeSet attrs) {

        setClickable(true);
        setFocusable(true);
        setConnected(false);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The turning drawable gets a square of side normalSize, centred inside the back square by
        // normalInset on each side.
        int turningLeft = backX + normalInset;
        int turningTop = backY + normalInset;
        int turningRight = turningLeft + normalSize;
        int turningBottom = turningTop + normalSize;

        backDrawable.setBounds(backX, backY, backX + backSize, backY + backSize);
        if (connected) {
            SBDrawableOne.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableTwo.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableThree.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableFour.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableFive.setBounds(backX, backY, backX + backSize, backY + backSize);
            SBDrawableSix.setBounds(backX, backY, backX + backSize, backY + backSize);

            backDrawable.draw(canvas);
            SBDrawableTwo.draw(canvas);

            // Only SBDrawableThree turns with the knob; restoring the canvas keeps the layers
            // drawn after it upright.
            canvas.save();
            canvas.rotate(rotationDegrees, width / 2, height / 2);

            SBDrawableThree.draw(canvas);

            canvas.restore();

            SBDrawableFour.draw(canvas);
            SBDrawableFive.draw(canvas);

            // SBDrawableSix is drawn only between tick and reset.
            if (isTicking) {
                SBDrawableSix.draw(canvas);
            }

        } else {
            backDrawable.draw(canvas);

            canvas.save();
            turningDrawable.setBounds(turningLeft, turningTop, turningRight, turningBottom);
            canvas.rotate(rotationDegrees, width / 2, height / 2);
            turningDrawable.draw(canvas);
            canvas.restore();

            // The handle's bounds start at 0,0, so moving the origin by half its size centres it
            // on handleX, handleY.
            canvas.translate(handleX - handleWidth / 2, handleY - handleHeight / 2);
            mHandle.draw(canvas);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Scales are capped at 1 so the drawable is shrunk to fit but never enlarged: a 300 px
        // wide view with a 600 px drawable gives 0.5 and backSize 300, while a 900 px view gives
        // 1, backSize 600 and backX 150.
        scaleX = width / (float) backDrawable.getIntrinsicWidth();
        scaleY = height / (float) backDrawable.getIntrinsicHeight();

        scaleX = scaleX > 1 ? 1 : scaleX;
        scaleY = scaleY > 1 ? 1 : scaleY;

        // Uses scaleX for both sides, so the back area is always square.
        backSize = (int) (backDrawable.getIntrinsicWidth() * scaleX);

        backX = (int) ((width - backSize) / 2f);
        backY = (int) ((height - backSize) / 2f);


        setMeasuredDimension(width, height);

        translateX = (int) (width - (scaleX * backDrawable.getIntrinsicWidth())) / 2;
        translateY = (int) (height - (scaleY * backDrawable.getIntrinsicHeight())) / 2;

        // normalRatio comes from setConnected, so the turning square keeps the same proportion to
        // the back square at any size.
        normalSize = (int) (backSize * normalRatio);
        normalInset = (int) ((backSize - normalSize) / 2f);

        // mHandle is null in connected mode, so no handle sizing is done then.
        if (mHandle != null) {
            handleWidth = scaleX * mHandle.getIntrinsicWidth();
            handleHeight = scaleY * mHandle.getIntrinsicHeight();
            mHandle.setBounds(0, 0, (int) handleWidth, (int) handleHeight);
        }

        // Only done on the first measure, so a later layout pass does not move a turned handle
        // back to its start. The handle runs on a circle of radius 0.3 * backSize centred at 0.5 *
        // backSize; at 315 degrees that is about (0.29, 0.71) * backSize, e.g. (173, 427) for
        // backSize 600.
        if (firstMeasure) {
            double theta = Math.toRadians(315);
            double r = 0.6 * backSize;
            float startX = (float) ((r / 2 * (1 - Math.cos(theta))) + (backSize * 0.2));
            float startY = (float) ((r / 2 * (1 - Math.sin(theta))) + (backSize * 0.2));
            handleX = startX + translateX;
            handleY = startY + translateY;
            firstMeasure = false;
        }
    }


    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the drag, so move events keep coming to the
        // knob.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x;
        float y;
        int pointerIndex = 0;

        x = event.getX(pointerIndex);
        y = event.getY(pointerIndex);
        float theta = getTheta(x, y);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                startedScrolling = false;
                startTheta = theta;
                oldTheta = theta;
                previousTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                long currentTime = System.currentTimeMillis();
                // At least 1 ms, so two events with the same timestamp cannot divide by zero
                // below.
                int timeInterval = Math.max(1, (int) (currentTime - previousTime));
                previousTime = currentTime;

                deltaTheta = (theta - oldTheta);
                // crossing the 0/360 boundary
                if (deltaTheta > 300) {
                    deltaTheta -= 360;
                } else if (deltaTheta < -300) {
                    deltaTheta += 360;
                }


                totalTheta += deltaTheta;
                // Faster turns change BPM more per degree: 10 degrees in 5 ms gives 10 / 100 =
                // 0.1, adding 1 BPM; slow turns are floored at 0.05, so 10 degrees always adds at
                // least 0.5.
                float multiplier = (float) Math.abs(deltaTheta / (timeInterval * 20f));

                if (multiplier < 0.05) {
                    multiplier = 0.05f;
                }
                mBPM += (deltaTheta) * multiplier;
                // Rounding lBPM before comparing means the direction event fires once per whole
                // step, and only when the step actually changes the value.
                lBPM += deltaTheta;
                lBPM = Math.round(lBPM);
                if (lBPM > previousLBPM) {
                    mListener.onKnobTurned(RIGHT);
                }
                else if (lBPM < previousLBPM) {
                    mListener.onKnobTurned(LEFT);
                }
                previousLBPM = (int) lBPM;


                // Clamping applies to mBPM only; lBPM keeps counting, so direction events continue
                // past the range limits.
                if (mBPM < minimumBPM) {
                    mBPM = minimumBPM;
                } else if (mBPM > maximumBPM) {
                    mBPM = maximumBPM;
                }
                int rBPM = Math.round(mBPM);
                if (rBPM != previousBPM) {
                    mListener.onBpmSet(rBPM);
                    previousBPM = rBPM;
                }

                // totalTheta is not wrapped, so rotate receives the running sum of all moves since
                // the start.
                rotate(totalTheta);

                oldTheta = theta;
                // A move of more than 2 degrees marks the drag as a real turn.
                if (!startedScrolling && Math.abs(deltaTheta) > 2) {
                    startedScrolling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouched = false;
                if (mListener != null)
                    mListener.onKnobStopped();
                break;
        }

        // Every event is also passed to the detector, which is how double taps are found; since
        // onDown returns true, the down event is reported as handled.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Folds angles above 180 down once; cos and sin repeat every 360 degrees, so the handle
     * position is the same either way. At 0 degrees the handle is at (0.2, 0.5) * backSize, the
     * left of its circle, and at 90 degrees it is at the top, following the clockwise canvas
     * rotation.
     */
    public void rotate(float theta) {
        float degrees = theta;
        if (degrees > 180) {
            degrees -= 360;
        }
        rotationDegrees = degrees;
        double degToRad = Math.toRadians(degrees);
        double r = 0.6 * backSize;
        float handleCircleX = (float) ((r / 2 * (1 - Math.cos(degToRad))) + (backSize * 0.2));
        float handleCircleY = (float) ((r / 2 * (1 - Math.sin(degToRad))) + (backSize * 0.2));
        handleX = handleCircleX + translateX;
        handleY = handleCircleY + translateY;
        invalidate();

    }


    /**
     * Returns the angle of the point around the view centre in degrees, measured clockwise from
     * the right because screen y grows downwards.
     */
    private float getTheta(float x, float y) {
        float translatedX = x - getWidth() / 2f;
        float translatedY = y - getHeight() / 2f;

        float length = (float) Math.sqrt(translatedX * translatedX + translatedY * translatedY);
        float normalizedX = translatedX / length;
        float normalizedY = translatedY / length;
        float thetaRadians = (float) Math.atan2(normalizedY, normalizedX);
        // radians to degrees
        float thetaDegrees = thetaRadians * 57.29578f;

        // atan2 gives -180..180; adding 360 maps this to 0..360, so a touch straight above the
        // centre gives -90 and then 270.
        if (thetaDegrees < 0)
            thetaDegrees += 360;

        return thetaDegrees;
    }

    /**
     * Sets the previous values as well, so the next move starts from this BPM and does not fire a
     * spurious callback or direction event.
     */
    public void setBPM(int bpm) {
        mBPM = bpm;
        previousBPM = bpm;
        lBPM = bpm;
        previousLBPM = bpm;
    }

    /**
     * In disconnected mode only the colour is kept, and setConnected later uses it for
     * SBDrawableSix. Removing the pending reset before posting a new one means rapid ticks keep
     * the highlight on until mTickTime ms after the last one.
     */
    public void tick(float mTickTime, int color) {
        tickColor = color;
        if (connected) {
            isTicking = true;
            SBDrawableTwo.setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
            SBDrawableSix.setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
            invalidate();
            // The shared handler is bound to the Looper of the thread that built the view, so a
            // pending reset from an earlier tick can be removed.
            Handler mHandler = mTickHandler;

            mHandler.removeCallbacks(mResetTask);
            mHandler.postDelayed(mResetTask, (int) mTickTime);
        }

    }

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
     * The limits are only applied by the clamp in onTouchEvent, so the current mBPM is not brought
     * into range until the next move.
     */
    public void setBPMRange(int minimum, int maximum) {
        minimumBPM = minimum;
        maximumBPM = maximum;
    }

    public void reset() {
        if (isConnected()) {
            // Restores the same grey tint setConnected gives this layer; SBDrawableSix keeps its
            // tick colour but is hidden once isTicking is false.
            SBDrawableTwo.setColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
        }
        isTicking = false;
        invalidate();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Reloads every drawable on each call; the back drawable always comes from the theme.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;

        TypedArray a = getContext().
                obtainStyledAttributes(new int[]{
                R.attr.wheel_back,
                R.attr.wheel_turning,
                R.attr.wheel_handle});

        backDrawable = a.getDrawable(0);

        if (connected) {
            SBDrawableOne = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_one);
            SBDrawableTwo = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_two);
            SBDrawableThree = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_three);
            SBDrawableFour = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_four);
            SBDrawableFive = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_five);
            SBDrawableSix = ContextCompat.getDrawable(getContext(), R.drawable.ic_sb_wheel_six);
            SBDrawableTwo.setColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
            SBDrawableThree.setColorFilter(Color.argb(255, 70, 70, 70), PorterDuff.Mode.SRC_ATOP);
            SBDrawableSix.setColorFilter(tickColor, PorterDuff.Mode.MULTIPLY);

            // Cleared so onMeasure and the connected onDraw branch do not use a handle.
            mHandle = null;
        }
        else {
            turningDrawable = a.getDrawable(1);
            mHandle = a.getDrawable(2);

            topPlateDrawable = getResources().getDrawable(R.drawable.ic_top_plate_with_plasticity);
            topPlateLightDrawable = getResources().getDrawable(R.drawable.ic_sb_wheel_top_lighting);
        }

        // In connected mode turningDrawable keeps what an earlier disconnected call loaded, such
        // as the call in init.
        normalRatio = turningDrawable.getIntrinsicWidth() / (float)backDrawable.getIntrinsicWidth();
        a.recycle();
        invalidate();

    }
}
