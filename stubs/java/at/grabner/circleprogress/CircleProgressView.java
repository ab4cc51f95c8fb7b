package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands for the circular progress view of the at.grabner:circleprogress library (JitPack only, no
 * registry serves it). Written from the firmware-update screens' calls: a rim with a bar whose
 * sweep follows the value (0..100), optional centre text with a "%" unit, an animated value change
 * that reports each step to the listener, and an endless spin while pairing.
 */
public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;
    private float maxValue = 100f;
    private String text;
    private boolean unitVisible = true;
    private boolean autoTextSize;
    private float textScale = 1f;
    private boolean spinning;
    private float spinAngle;
    private ValueAnimator animator;
    private OnProgressChangedListener listener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(12f);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(12f);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.rgb(0, 150, 136));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48f);
    }

    public void setValue(float value) {
        stopAnimation();
        spinning = false;
        applyValue(value);
    }

    public void setValueAnimated(float from, float to, long durationMillis) {
        stopAnimation();
        spinning = false;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> applyValue((Float) a.getAnimatedValue()));
        animator.start();
    }

    public void setValueAnimated(float to) {
        setValueAnimated(value, to, 900);
    }

    public float getCurrentValue() {
        return value;
    }

    /** Turns a fixed-length arc until a value is set again. */
    public void spin() {
        stopAnimation();
        spinning = true;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            spinAngle = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopSpinning() {
        spinning = false;
        stopAnimation();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setUnitVisible(boolean visible) {
        unitVisible = visible;
        invalidate();
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
        invalidate();
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        invalidate();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setBarColor(int... colors) {
        if (colors.length > 0) barPaint.setColor(colors[0]);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    private void applyValue(float newValue) {
        value = newValue;
        if (listener != null) listener.onProgressChanged(newValue);
        invalidate();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0f, 360f, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, spinAngle - 90f, 90f, false, barPaint);
            return;
        }
        canvas.drawArc(bounds, -90f, 360f * Math.max(0f, Math.min(value, maxValue)) / maxValue, false, barPaint);
        String shown = text != null && !text.isEmpty() ? text : Math.round(value) + (unitVisible ? "%" : "");
        if (autoTextSize) textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f * textScale);
        canvas.drawText(shown, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
