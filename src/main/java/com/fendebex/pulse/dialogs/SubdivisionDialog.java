/*
 * Bottom-anchored dialog fragment that lets the user pick a subdivision from fourteen entries on a
 * wheel picker and reports each change at once. The caller builds it through newInstance, which
 * stores a 1-based subdivision as a 0-based picker index together with a window height. The caller
 * must register a listener with setOnDialogClosedListener before the user interacts, because both
 * value changes and dismissal call that listener. After layout, onResume sets a spacer view's
 * height to the given height minus the heights of the header and the done button.
 */
package com.fendebex.pulse.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.fendebex.pulse.R;

import java.util.HashMap;

public class SubdivisionDialog extends DialogFragment {
    private static final String SUBDIVISION = "subdivision";
    private static final String WINDOW_HEIGHT = "window_height";
    TextView headerView;
    FrameLayout doneButton;

    private View invisibleView;
    private OnSubdivisionSetListener mListener;
    private int subdivision;
    private int windowHeight;
    private MaterialNumberPicker picker;

    /**
     * One label per picker position 0 to 13; the range set in onCreateView matches this length of
     * fourteen.
     */
    private final String[] subs = { "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o" };

    private HashMap<String, Integer> denominatorMap = new HashMap<>();


    public SubdivisionDialog() {
        super();
    }

    /**
     * Example: newInstance(4, h) stores index 3, so the picker opens on the fourth label.
     */
    public static SubdivisionDialog newInstance(int denominator, int windowHeight) {
        SubdivisionDialog f = new SubdivisionDialog();

        Bundle args = new Bundle();
        args.putInt(SUBDIVISION, denominator - 1);
        args.putInt(WINDOW_HEIGHT, windowHeight);
        f.setArguments(args);

        return f;
    }

    /**
     * Makes the dialog span the screen width, wrap its content height and dim what is behind it
     * only slightly; the transparent background leaves only the layout's own views visible.
     */
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.dimAmount = 0.1f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.dialogBottomAnimation;

        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Posting defers the sizing until after layout, when the header and button report real
        // heights. For example, a 900-pixel height with a 120-pixel header and a 150-pixel button
        // gives the spacer 630 pixels. Only getView() and post are inside the try; the runnable
        // runs later, outside it.
        try {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    invisibleView.getLayoutParams().height = windowHeight - headerView.getHeight() - doneButton.getHeight();
                    invisibleView.requestLayout();
                }
            });
        } catch (NullPointerException e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from newInstance; subdivision holds the 0-based picker index
        // until the first change.
        subdivision = getArguments().getInt(SUBDIVISION);
        windowHeight = getArguments().getInt(WINDOW_HEIGHT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subdivision, container, false);
        invisibleView = view.findViewById(R.id.invisibleView);
        headerView = (TextView) view.findViewById(R.id.headerView);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the dialog to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        params.windowAnimations = R.style.dialogBottomAnimation;
        window.setAttributes(params);

        picker = (MaterialNumberPicker) view.findViewById(R.id.testId);
        picker.setBackgroundColor(Color.argb(0, 0, 0, 0));
        picker.setMaxValue(13);
        picker.setMinValue(0);
        picker.setDisplayedValues(subs);
        // Without wrapping, scrolling stops at the first and last label.
        picker.setWrapSelectorWheel(false);
        picker.setValue(subdivision);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Turns the picker index back into a 1-based value: index 5 reports 6. From here
                // on the field holds this 1-based value rather than the index.
                subdivision = newVal + 1;
                mListener.onSubdivisionSet(subdivision);
            }
        });

        doneButton = (FrameLayout) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss, which notifies the listener.
                dismiss();
            }
        });

        return view;
    }

    public void setOnDialogClosedListener(OnSubdivisionSetListener listener) {
        mListener = listener;
    }

    public interface OnSubdivisionSetListener {
        void onSubdivisionSet(int subdivision);
        void onDismiss();
    }
}
