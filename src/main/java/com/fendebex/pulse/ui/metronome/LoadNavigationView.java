/*
 * Draws a two-tab switch: a custom tab on the left and a preset tab on the right, each a
 * drawable-backed View with a TextView label laid over it. init adds the four children in a fixed
 * order: custom button, custom label, preset button, preset label. onMeasure and onLayout address
 * the children by that index, so reordering the addView calls breaks sizing and placement. Taps go
 * through onClick, which flips the selected state of both pairs and reports position 0 for custom
 * or 1 for preset to the listener, while setPosition sets the same states without notifying
 * anyone.
 */
package com.fendebex.pulse.ui.metronome;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendebex.pulse.R;

public class LoadNavigationView extends ViewGroup implements View.OnClickListener {

  private static final String PRESET = "preset";
  private static final String CUSTOM = "custom";

  /**
   * Height divided by width of the custom drawable; onMeasure divides the button height by it so
   * the button keeps the drawable's aspect.
   */
  private float drawableRatio;
  private float textSizeInPixels;
  /**
   * Checked by onClick before a tap is handled.
   */
  private boolean enabled = true;

  private View presetButton;
  private View customButton;

  private TextView presetText;
  private TextView customText;

  public OnPresetNavigationListener mListener;

  public LoadNavigationView(Context context) {
    super(context);
    init(context, null);
  }

  public LoadNavigationView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    init(context, attributeSet);
  }

  public LoadNavigationView(Context context, AttributeSet attributeSet, int num) {
    super(context, attributeSet, num);
    init(context, attributeSet);
  }

  public void setPresetNavigationListener(OnPresetNavigationListener listener) {
    this.mListener = listener;
  }

  /**
   * 0 selects the custom pair and any other value selects the preset pair; unlike onClick, no
   * listener call is made.
   */
  public void setPosition(int position) {
    if (position == 0) {
      customButton.setSelected(true);
      presetButton.setSelected(false);
      presetText.setSelected(false);
      customText.setSelected(true);
    } else {
      presetButton.setSelected(true);
      customButton.setSelected(false);
      customText.setSelected(false);
      presetText.setSelected(true);
    }
  }

  @Override public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    this.presetButton.setEnabled(enabled);
    this.customButton.setEnabled(enabled);
  }

  /**
   * The custom pair fills the left column [0, width) and the preset pair the right column [width,
   * 2*width). Each label starts half a label height below the top and ends at the button's bottom;
   * e.g. a 40 px label on a 100 px button spans y 20 to 100. This relies on onMeasure having
   * measured every child.
   */
  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int width = getChildAt(0).getMeasuredWidth();
    int height = getChildAt(0).getMeasuredHeight();
    int textHeight = getChildAt(1).getMeasuredHeight();

    getChildAt(0).layout(0, 0, width, height);
    getChildAt(1).layout(0, (int) (textHeight * .5), width, height);
    getChildAt(2).layout(width, 0, width * 2, height);
    getChildAt(3).layout(width, (int) (textHeight * .5), width * 2, height);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Button height is 2.5 times the label text size, and width follows the drawable ratio; the
    // incoming specs are ignored. Example: text 40 px and a 100 by 50 drawable (ratio 0.5) give
    // height 100, width 200 and a whole view of 400 by 100.
    int textSize = (int) (textSizeInPixels * 2.5f);
    int buttonWidth = (int) (textSize / drawableRatio);
    final int childWidth = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
    final int childHeight = MeasureSpec.makeMeasureSpec(textSize, MeasureSpec.EXACTLY);
    final int textWidth = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
    final int textHeight = MeasureSpec.makeMeasureSpec((int) textSizeInPixels, MeasureSpec.EXACTLY);
    measureChild(getChildAt(0), childWidth, childHeight);
    measureChild(getChildAt(2), childWidth, childHeight);
    measureChild(getChildAt(1), textWidth, textHeight);
    measureChild(getChildAt(3), textWidth, textHeight);
    setMeasuredDimension(buttonWidth * 2, textSize);
  }

  /**
   * The theme must supply all three attributes; if custom_button yields no drawable, the ratio
   * computation below throws.
   */
  private void init(Context context, AttributeSet attrs) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float textScale = metrics.scaledDensity;
    TypedArray typedArray =
        context.obtainStyledAttributes(new int[] { R.attr.preset_button, R.attr.custom_button, R.attr.SBFourthColor});
    Drawable presetDrawable = typedArray.getDrawable(0);
    Drawable customDrawable = typedArray.getDrawable(1);
    typedArray.getColor(2, 0);
    ColorStateList selectors = typedArray.getColorStateList(2);
    typedArray.recycle();
    typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadNavigationView);
    // The same dimension is read twice, as a rounded pixel size for measuring and as an unrounded
    // float for the label font, with 200 px when the attribute is unset.
    textSizeInPixels = typedArray.getDimensionPixelSize(0, 200);
    float textSp = typedArray.getDimension(0, 200);
    typedArray.recycle();
    drawableRatio = 1.f * customDrawable.getIntrinsicHeight() / customDrawable.getIntrinsicWidth();

    customButton = new View(context);
    customButton.setSelected(true);
    customButton.setBackground(customDrawable);

    customText = new TextView(context);
    customText.setSelected(true);
    customText.setText(context.getResources().getString(R.string.METRONOME_COMPOSE_SECTION_TITLE));
    // setTextSize takes sp, so the pixel value is divided by scaledDensity; e.g. 48 px at
    // scaledDensity 2 gives 24 sp.
    customText.setTextSize(textSp / textScale);
    customText.setGravity(Gravity.CENTER);
    customText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
    customText.setTextColor(selectors);

    presetButton = new View(context);
    presetButton.setBackground(presetDrawable);
    presetButton.setSelected(false);

    presetText = new TextView(context);
    presetText.setClickable(false);
    presetText.setFocusable(false);
    presetText.setText(context.getResources().getString(R.string.METRONOME_LOAD_SECTION_TITLE));
    presetText.setTextSize(textSp / textScale);
    presetText.setGravity(Gravity.CENTER);
    presetText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
    presetText.setTextColor(selectors);

    // These tags are the keys onClick switches on.
    customButton.setTag(CUSTOM);
    presetButton.setTag(PRESET);

    customButton.setOnClickListener(this);
    presetButton.setOnClickListener(this);

    addView(customButton);
    addView(customText);
    addView(presetButton);
    addView(presetText);
  }

  /**
   * A tap on the tab that is already selected does nothing, so the listener fires only on an
   * actual change.
   */
  @Override public void onClick(View view) {
    if (this.enabled) {
      String tag = (String) view.getTag();
      switch (tag) {
        case PRESET:
          if (!presetButton.isSelected()) {
            presetButton.setSelected(true);
            customButton.setSelected(false);

            presetText.setSelected(true);
            customText.setSelected(false);
            if (mListener != null) {
              mListener.onNavigation(1);
            }
          }
          break;
        case CUSTOM:
          if (!customButton.isSelected()) {
            customButton.setSelected(true);
            presetButton.setSelected(false);
            presetText.setSelected(false);
            customText.setSelected(true);
            if (mListener != null) {
              mListener.onNavigation(0);
            }
          }
          break;
      }
    }
  }

  public interface OnPresetNavigationListener {
    void onNavigation(int position);
  }
}
