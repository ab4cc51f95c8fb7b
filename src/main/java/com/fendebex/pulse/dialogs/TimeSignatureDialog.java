/*
 * Bottom-anchored dialog fragment with two wheel pickers for a time signature: a numerator from 1
 * to 16 and a denominator chosen from 1, 2, 4, 8 and 16. newInstance packs both values and a
 * window height into the arguments. onCreate unpacks them and builds the lookup from denominator
 * text to picker position. onCreateView wires the pickers so that every change sends the current
 * pair to the listener. setOnDialogClosedListener must be called before the user interacts or the
 * dialog closes, since both paths call the listener. After layout, onResume sizes a spacer view
 * from the given height.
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

public class TimeSignatureDialog extends DialogFragment {
    private static final String NUMERATOR = "numerator";
    private static final String DENOMINATOR = "denominator";
    private static final String WINDOW_HEIGHT = "window_height";
    TextView headerView;
    FrameLayout doneButton;

    private View invisibleView;
    private OnTimeSignatureDismissedListener mListener;
    private int numerator;
    private int denominator;
    private int windowHeight;
    /**
     * Position i on the denominator picker shows and yields denominatorValues[i], so position 3
     * means 8.
     */
    private String[] denominatorValues = { "1", "2", "4", "8", "16" };

    /**
     * Maps each denominator label to its picker position, from "1" at 0 to "16" at 4; filled in
     * onCreate.
     */
    private HashMap<String, Integer> denominatorMap = new HashMap<>();

    public TimeSignatureDialog() {
        super();
    }

    /**
     * The denominator must be 1, 2, 4, 8 or 16. Any other value has no entry in denominatorMap, so
     * onCreateView throws when it unboxes the missing position.
     */
    public static TimeSignatureDialog newInstance(int numerator, int denominator, int windowHeight) {
        TimeSignatureDialog f = new TimeSignatureDialog();

        Bundle args = new Bundle();
        args.putInt(NUMERATOR, numerator);
        args.putInt(DENOMINATOR, denominator);
        args.putInt(WINDOW_HEIGHT, windowHeight);
        f.setArguments(args);

        return f;
    }

    /**
     * Full width, content height, a light dim and a transparent background so only the layout's
     * own views show.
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
        // Deferred until after layout so the header and button heights are real. For example, a
        // 900-pixel height minus a 120-pixel header and a 150-pixel button leaves 630 pixels for
        // the spacer.
        getView().post(new Runnable() {
            @Override
            public void run() {
                invisibleView.getLayoutParams().height = windowHeight - headerView.getHeight() - doneButton.getHeight();
                invisibleView.requestLayout();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numerator = getArguments().getInt(NUMERATOR);
        denominator = getArguments().getInt(DENOMINATOR);
        windowHeight = getArguments().getInt(WINDOW_HEIGHT);

        // onCreate runs before onCreateView, so the map is full when the denominator picker reads
        // it.
        for (int i = 0; i < denominatorValues.length; i++)
            denominatorMap.put(denominatorValues[i], i);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_time_signature, container, false);
        invisibleView = view.findViewById(R.id.invisibleView);
        headerView = (TextView) view.findViewById(R.id.headerView);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.windowAnimations = R.style.dialogBottomAnimation;
        window.setAttributes(params);

        MaterialNumberPicker numeratorPicker = (MaterialNumberPicker) view.findViewById(R.id.numeratorPicker);
        numeratorPicker.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Numerator positions equal their values, so no mapping is needed; the incoming numerator
        // must lie between 1 and 16.
        numeratorPicker.setMinValue(1);
        numeratorPicker.setMaxValue(16);
        numeratorPicker.setWrapSelectorWheel(false);
        numeratorPicker.setValue(numerator);

        numeratorPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                numerator = newVal;
                // Sends both parts, so the listener gets the whole current signature even though
                // only the numerator changed.
                mListener.onTimeSignatureSet(numerator, denominator);
            }
        });

        MaterialNumberPicker denominatorPicker = (MaterialNumberPicker) view.findViewById(R.id.denominatorPicker);
        denominatorPicker.setBackgroundColor(Color.argb(0, 0, 0, 0));
        denominatorPicker.setMinValue(0);
        denominatorPicker.setMaxValue(4);
        denominatorPicker.setWrapSelectorWheel(false);
        denominatorPicker.setDisplayedValues(denominatorValues);
        // Converts the denominator to its label and then to a position: 8 becomes "8", then
        // position 3.
        denominatorPicker.setValue(denominatorMap.get(String.valueOf(denominator)));

        denominatorPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts the position back through its label: position 4 gives "16", then the
                // int 16.
                denominator = Integer.valueOf(denominatorValues[newVal]);
                mListener.onTimeSignatureSet(numerator, denominator);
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

    public void setOnDialogClosedListener(OnTimeSignatureDismissedListener listener) {
        mListener = listener;
    }

    /**
     * Receives the full signature on every picker change and one call when the dialog closes.
     */
    public interface OnTimeSignatureDismissedListener {
        void onTimeSignatureSet(int numerator, int denominator);
        void onDismiss();
    }
}
