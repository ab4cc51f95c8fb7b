/*
 * Draws a status icon as an ImageView over a busy indicator, changing artwork, tint and a
 * battery-level background to match the connection state. setConnecting, setConnected and
 * setBatteryLevel store flags and a state code, then call updateState to repaint. Until one of the
 * first two runs, the state stays -1 and updateState changes nothing. The indicator child is found
 * in onFinishInflate, so the view expects to be inflated from a layout that contains it.
 * setConnectedToMultiple paints a device-count icon directly and leaves the state unchanged.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendebex.pulse.R;
import com.wang.avi.AVLoadingIndicatorView;

public class SBPulseStatusView extends FrameLayout{

    /**
     * These are theme colors read in init: the enabled color tints active states and the disabled
     * color tints the idle icon, and each falls back to white when the theme lacks it.
     */
    private int enabledColor;
    private int disabledColor;

    private static final int SEARCHING = 3;
    private static final int CONNECTED = 0;
    private static final int DISCONNECTED = 1;
    private static final int CONNECTING = 2;

    /**
     * This starts at -1, which matches no case in updateState, so repaints requested before any
     * connection call keep the initial disabled icon.
     */
    private int state = -1;

    private boolean isConnected = false;
    private boolean isCharging = false;
    private boolean isConnecting = false;
    private boolean isFullycharged = false;

    private int batteryLevel;

    private ImageView imageView;
    private AVLoadingIndicatorView indicatorView;

    /**
     * These are icons for 2 through 10 devices, so entry i is used for i + 2 devices.
     */
    private int[] multipleDevices = {
            R.drawable.ic_two_devices,
            R.drawable.ic_three_devices,
            R.drawable.ic_four_devices,
            R.drawable.ic_five_devices,
            R.drawable.ic_six_devices,
            R.drawable.ic_seven_devices,
            R.drawable.ic_eight_devices,
            R.drawable.ic_nine_devices,
            R.drawable.ic_ten_devices};

    public SBPulseStatusView(Context context) {
        super(context);
        init(context);
    }

    public SBPulseStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SBPulseStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so the indicator is looked up here; it stays hidden
        // until the connecting state shows it.
        this.indicatorView=(AVLoadingIndicatorView)findViewById(R.id.indicatorView);
        indicatorView.setVisibility(View.GONE);
    }

    private void init(Context context) {
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.imageView = new ImageView(context);
        this.imageView.setBackground(null);
        this.imageView.setLayoutParams(layoutParams);
        this.addView(imageView);

        this.imageView.setImageResource(R.drawable.ic_standard);

        // The attributes are read in this order, so index 0 is the enabled color and index 1 the
        // disabled one.
        int[] attrs = new int[] {R.attr.SBPrimaryColor, R.attr.SBInactiveColor};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        this.enabledColor = ta.getColor(0, Color.WHITE);
        this.disabledColor = ta.getColor(1, Color.WHITE);
        ta.recycle();
        imageView.setColorFilter(disabledColor);
    }

    /**
     * This takes effect only once a state has been set; in the connected state it recomputes the
     * background level and the icon.
     */
    public void setBatteryLevel(int batteryLevel){
        this.batteryLevel = batteryLevel;
        updateState();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    private void updateState() {
        switch (state) {
            case CONNECTED:
                this.indicatorView.setVisibility(GONE);

                this.imageView.setBackgroundResource(R.drawable.battery_level);
                // A level of 73 gives (100 - 73) / 5 = 5, a full battery gives 0 and an empty one
                // gives 20.
                final LevelListDrawable drawable = (LevelListDrawable) imageView.getBackground();
                // Background level steps in 5% increments of the drained battery
                drawable.setLevel((100 - this.batteryLevel) / 5);

                // Above 10 percent the icon uses the enabled tint; at 10 or below it turns red,
                // unless the device is charging, in which case the power icon is shown untinted.
                if (batteryLevel > 10) {
                    this.imageView.setColorFilter(enabledColor);
                    if (isCharging || isFullycharged) {
                        this.imageView.setImageResource(R.drawable.ic_power);
                    } else {
                        this.imageView.setImageResource(R.drawable.ic_standard);
                    }
                } else {
                    if (isCharging) {
                        this.imageView.setImageResource(R.drawable.ic_power);
                        this.imageView.clearColorFilter();
                    } else {
                        this.imageView.setImageResource(R.drawable.ic_critical);
                        this.imageView.setColorFilter(Color.RED);
                    }
                }
                break;
            case DISCONNECTED:
                this.indicatorView.setVisibility(GONE);
                this.imageView.setColorFilter(disabledColor);
                this.imageView.setBackground(null);
                this.imageView.setImageResource(R.drawable.ic_standard);
                break;
            case CONNECTING:
                this.imageView.setBackground(null);
                this.imageView.setColorFilter(enabledColor);
                this.imageView.setImageResource(R.drawable.ic_ring);
                this.indicatorView.setVisibility(VISIBLE);
                break;
        }
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Clearing the flag falls back to the connected state, which repaints using the battery level
     * and charging flag stored earlier.
     */
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;

        if (connecting) {
            this.state = CONNECTING;
        } else {
            this.state = CONNECTED;
        }

        updateState();
    }

    /**
     * When disconnected, the charging flag and battery level keep their previous values and only
     * the state changes.
     */
    public void setConnected(Boolean isConnected, boolean isCharging, int batteryLevel) {
        this.isConnected = isConnected;
        if (this.isConnected) {
            this.state = CONNECTED;
            this.isCharging = isCharging;
            this.batteryLevel = batteryLevel;
        } else {
            this.state = DISCONNECTED;
        }
        updateState();
    }

    /**
     * Only 2 to 10 devices are accepted and other counts are ignored; for example, 3 picks index
     * 1, the three-device icon. The next updateState call paints over this icon.
     */
    public void setConnectedToMultiple(int devices) {
        if (devices > 10 || devices < 2) {
            return;
        }

        this.imageView.setBackground(null);
        this.imageView.setColorFilter(enabledColor);
        this.imageView.setImageResource(this.multipleDevices[devices - 2]);
    }
}
