package com.fendebex.pulse.ui.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendebex.pulse.R;

import java.util.Objects;

public class CustomToastView {

    Context context;
    View view;
    OnDismissListener mListener;

    /**
     * Bound to the looper of the thread that constructs the toast. Construction throws
     * NullPointerException on a thread without a looper, and the auto-dismiss runs on that thread.
     */
    Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));

    public interface OnDismissListener {
        void onDismiss();
    }

    public CustomToastView(Context context, String toastText, int toastColor) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the toast layout
        view = layoutInflater.inflate(R.layout.text_toast, null);

        //Gets references to UI elements from layout
        TextView title = view.findViewById(R.id.textView);

        //Sets the text and color of title
        title.setText(toastText);
        title.setTextColor(Color.WHITE);

        //Click on these elements is not registered
        view.setClickable(false);

        this.context = context;

        //Layout Properties
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(toastColor);
        shape.setShape(GradientDrawable.RECTANGLE);
        // The radius and the padding below are raw pixels, not density-scaled values.
        shape.setCornerRadius(30);

        view.setPadding(55, 5, 55, 5);
        view.setBackground(shape);
    }


    public void setOnDismissListener(OnDismissListener listener) {
        this.mListener = listener;
    }

    public void show(int duration) {
        //Layout Properties
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // With bottom gravity, this lifts the toast by 20% of the screen height.
        params.verticalMargin = (float) 0.2;
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // A window of the activity the toast was made with: apps may not add toast windows of
        // their own from API 26 on.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // Touches outside the toast pass to the windows behind it, and key focus stays with the
        // app.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //Adds the view to the window
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mgr.addView(view, params);

        //Set the auto-dismiss delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, duration);
    }

    public void hide() {
        if (this.view != null && this.view.getParent() != null) {
            //Removes the toast view
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mgr.removeView(view);

            if (this.mListener != null) {
                this.mListener.onDismiss();
            }
        }

        // Clears every pending callback, so a manual hide also cancels the scheduled auto-dismiss.
        handler.removeCallbacksAndMessages(null);
    }
}
