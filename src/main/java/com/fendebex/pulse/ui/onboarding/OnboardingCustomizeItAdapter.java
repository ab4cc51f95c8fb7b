/*
 * Shows the onboarding toggle rows in a RecyclerView and passes user taps on to a listener. Rows 0
 * to 2 use a label-and-switch layout. Row 0 reflects the stored metronome mute flag, where switch
 * on means not muted. Row 1 starts on and reports discreet mode as the inverse of the switch. Row
 * 2 starts off and reports interaction lock as is. Any later index gets the separator layout and
 * is not bound, and each switch calls back only while pressed, so the setChecked calls made during
 * binding never fire the listener.
 */
package com.fendebex.pulse.ui.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public class OnboardingCustomizeItAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Receives the toggle callbacks. onBindViewHolder also casts it to Fragment to read
     * preferences, so the object passed in must be a Fragment attached to a context.
     */
    OnboardingCustomizeItAdapterListener mListener;
    /**
     * View type for a label-and-switch row, returned for positions 0 to 2.
     */
    private final static int textSwitchType = 0;
    /**
     * View type for a separator row, returned for every position from 3 up.
     */
    private final static int separatorType = 1;
    /**
     * Reloaded from preferences each time row 0 binds and flipped when that row's switch is
     * tapped; true means muted.
     */
    private Boolean muteSounds = false;
    /**
     * Mirrors the row 1 switch. Discreet mode is reported as its inverse.
     */
    private Boolean lights = true;

    public interface OnboardingCustomizeItAdapterListener {
        void onMute(Boolean mute);
        void onDiscreetMode(Boolean discreetOn);
        void onInteractionLock(Boolean interactionLock);
    }

    /**
     * One label per row. Entries 0 to 2 are shown as switch labels, and the array length sets the
     * item count.
     */
    private String[] labelText;

    private class TextSwitchViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        SwitchCompat theSwitch;

        TextSwitchViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textView);
            // The cast requires the layout's switchView to be a TealSwitchCompat.
            theSwitch = (TealSwitchCompat) view.findViewById(R.id.switchView);
        }
    }

    class SeparatorViewHolder extends RecyclerView.ViewHolder{
        public SeparatorViewHolder(View view) {
            super(view);
        }
    }

    public OnboardingCustomizeItAdapter(OnboardingCustomizeItAdapterListener mListener, String[] labelText) {
        this.mListener = mListener;
        this.labelText = labelText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType comes from getItemViewType, which returns only the two types handled here, so
        // the default branch is not reached through it.
        switch (viewType){
            case textSwitchType:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_settings_text_switch, parent, false);
                viewHolder = new OnboardingCustomizeItAdapter.TextSwitchViewHolder(view);
                break;
            case separatorType:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
                viewHolder = new OnboardingCustomizeItAdapter.SeparatorViewHolder(v);
                break;
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on position rather than view type, so each switch row has its own fixed
        // meaning.
        switch (position){
            case 0:
                // The stored flag is read before setChecked so that the switch shows the persisted
                // state, not a stale field value.
                muteSounds = SharedPreferencesUtils.getBoolean(((Fragment) mListener).getContext(), "metronome_mute", false);
                OnboardingCustomizeItAdapter.TextSwitchViewHolder mHolder = (OnboardingCustomizeItAdapter.TextSwitchViewHolder) holder;
                mHolder.textView.setText(labelText[0]);
                // Inverted because the switch means sounds on: a stored mute of true shows the
                // switch off.
                mHolder.theSwitch.setChecked(!muteSounds);
                // A new listener replaces the old one on every bind, so a recycled holder never
                // keeps another row's callback.
                mHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // isPressed is true only for a touch, so the setChecked calls made while
                        // binding do not report a change.
                        if (buttonView.isPressed()) {
                            // Example: the user turns the switch off, isChecked is false,
                            // muteSounds becomes true, and onMute(true) is sent.
                            muteSounds =  !isChecked;
                            mListener.onMute(muteSounds);
                        }
                    }
                });
                break;
            case 1:
                mHolder = (OnboardingCustomizeItAdapter.TextSwitchViewHolder) holder;
                mHolder.textView.setText(labelText[1]);
                // Starts checked on every bind. No stored state is read for this row.
                mHolder.theSwitch.setChecked(true);
                mHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            lights =  isChecked;
                            // Example: switching off gives lights false, so on is true and
                            // discreet mode is turned on.
                            boolean on = !lights;
                            mListener.onDiscreetMode(on);
                        }
                    }
                });
                break;
            case 2:
                mHolder = (OnboardingCustomizeItAdapter.TextSwitchViewHolder) holder;
                mHolder.textView.setText(labelText[2]);
                // Starts unchecked on every bind; the new state goes straight to the listener.
                mHolder.theSwitch.setChecked(false);
                mHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            mListener.onInteractionLock(isChecked);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With more than three labels, the extra positions become separator rows.
        return labelText.length;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:
                return textSwitchType;
            case 1:
                return textSwitchType;
            case 2:
                return textSwitchType;
            // Positions 3 and up fall here and get no binding in onBindViewHolder.
            default:
                return separatorType;
        }
    }
}
