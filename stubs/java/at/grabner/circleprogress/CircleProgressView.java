// Stand-in for CircleProgressView (at.grabner:circleprogress, not served by a registry): a circular progress view.
// A plain view drawing the rim, the bar arc for the value (0..100) and the text; setValueAnimated animates the value
// and reports each step to the listener; spin() shows a turning quarter arc until a value is set.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnProgressChangedListener listener;
    private ValueAnimator animator;
    private float value;
    private boolean spinning;
    private float spinAngle;
    private String text;
    private boolean unitVisible = true;
    private boolean autoTextSize;
    private float textScale = 1f;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View, so anything set in XML is ignored here; the library's view
     * also reads its own styled attributes, such as the bar and rim colors and the value.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40f);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        stopAnimation();
        spinning = false;
        applyValue(value);
    }

    public void setValueAnimated(float start, float end, long durationMillis) {
        stopAnimation();
        spinning = false;
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> applyValue((Float) a.getAnimatedValue()));
        animator.start();
    }

    public void spin() {
        stopAnimation();
        spinning = true;
        invalidate();
    }

    /**
     * Only the first color is used and any further ones are dropped; the library draws a gradient
     * along the bar when given two or more colors.
     */
    public void setBarColor(int... colors) {
        if (colors.length > 0) barPaint.setColor(colors[0]);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        invalidate();
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    private void applyValue(float value) {
        this.value = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(value);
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
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(bounds, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, spinAngle, 90f, false, barPaint);
            spinAngle = (spinAngle + 8f) % 360f;
            postInvalidateOnAnimation();
            return;
        }
        canvas.drawArc(bounds, -90f, 360f * Math.max(0f, Math.min(value, 100f)) / 100f, false, barPaint);
        String shown = text != null ? text : Math.round(value) + (unitVisible ? "%" : "");
        if (autoTextSize) textPaint.setTextSize(bounds.height() / 4f * textScale);
        if (textPaint.getTextSize() > 0 && !shown.isEmpty()) {
            canvas.drawText(shown, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
