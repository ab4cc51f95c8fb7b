/*
 * Builds a fixed settings list for a RecyclerView in which each row's kind and content depend only
 * on its position. getItemViewType maps a position to a row kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the row from the label and description arrays and
 * the adapter's boolean fields. Each switch row stores its new value in its field and then reports
 * it to the AppSettingsListener. That listener must also be a Fragment, because the constructor
 * and disableFlash read its activity's "MY_PREFS" preferences.
 */
package com.fendebex.pulse.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendebex.pulse.R;

public class AppSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct.
     */
    private static final int textSwitchType = 0;
    private static final int textTextType = 1;
    private static final int descriptionType = 2;
    private static final int separatorType = 3;

    /**
     * Row titles and their captions; onBindViewHolder reads indices 0 to 6 of each, so both arrays
     * need at least seven entries.
     */
    String[] labelText;
    String[] descriptionText;

    /**
     * Current switch states, seeded at construction and overwritten by each switch's change
     * listener, so a rebound row shows the last toggled value.
     */
    boolean lightTheme;
    boolean screenFlash;
    boolean screenOn;
    boolean shakeToReset;
    private String[] toneNames;
    /**
     * Shown as the value of the tone row at position 3; it is set only in the constructor, so
     * later changes to the stored tone do not appear here.
     */
    private String tone;
    boolean muted;
    boolean ledFlash;
    AppSettingsListener mListener;


    /**
     * Four switch states come from the caller, while tone, mute and LED flash are read from
     * "MY_PREFS", falling back to "Woodblock", false and false when a key is absent. The listener
     * is cast to Fragment, so any other listener throws ClassCastException, and its activity must
     * already be available for getSharedPreferences.
     */
    public AppSettingsAdapter(final AppSettingsListener listener, String[] labelText, String[] descriptionText, boolean lightTheme, boolean screenFlash, boolean screenOn, boolean shakeToReset) {
        this.mListener = listener;
        this.labelText = labelText;
        this.descriptionText = descriptionText;
        this.lightTheme = lightTheme;
        this.screenFlash = screenFlash;
        this.screenOn = screenOn;
        this.shakeToReset = shakeToReset;

        SharedPreferences prefs = ((Fragment) listener).getActivity().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        tone = prefs.getString("metronome_accent_0", "Woodblock");
        muted = prefs.getBoolean("metronome_mute", false);
        ledFlash = prefs.getBoolean("led_flash", false);
        toneNames = ((Fragment) listener).getResources().getStringArray(R.array.tones);
    }

    /**
     * Clears the LED flash state from outside the list: writes false to "led_flash" with a
     * synchronous commit and rebinds position 13, the row that shows ledFlash. Because binding
     * detaches the old switch listener before setChecked, this rebind does not call
     * onFlashLedChanged.
     */
    public void disableFlash() {
        SharedPreferences prefs = ((Fragment) mListener).getActivity().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        ledFlash = false;
        prefs.edit().putBoolean("led_flash", ledFlash).commit();
        notifyItemChanged(13);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown code, but getItemViewType only returns the four codes handled
        // here.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case textSwitchType:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_settings_text_switch_row, parent, false);
                TextSwitchViewHolder textSwitchViewHolder = new TextSwitchViewHolder(view);
                viewHolder = textSwitchViewHolder;
                break;
            case textTextType:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_settings_text_text_row, parent, false);
                TextTextViewHolder textTextViewHolder = new TextTextViewHolder(view1);
                viewHolder = textTextViewHolder;
                break;
            case descriptionType:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.description_row, parent, false);
                DescriptionViewHolder descriptionViewHolder = new DescriptionViewHolder(view2);
                viewHolder = descriptionViewHolder;
                break;
            case separatorType:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
                SeparatorViewHolder separatorViewHolder = new SeparatorViewHolder(view3);
                viewHolder = separatorViewHolder;
                break;
            default:
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A recycled switch holder still carries the listener of the row it showed before;
        // detaching it first keeps setChecked below from reporting a change to that old row's
        // setting.
        if (holder instanceof TextSwitchViewHolder) {
            ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(null);
        }

        // Odd positions hold controls and each following even position holds its caption: position
        // p reads labelText[(p - 1) / 2] or descriptionText[(p - 2) / 2], e.g. 9 uses labelText[4]
        // and 10 uses descriptionText[4]. Each cast relies on getItemViewType giving this position
        // that holder class; position 0 matches no case and stays an unbound separator.
        switch (position) {
            case 1:
                ((TextSwitchViewHolder) holder).textView.setText(labelText[0]);
                ((TextSwitchViewHolder) holder).theSwitch.setChecked(muted);
                ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        muted = isChecked;
                        mListener.onMetronomeMuteChange(muted);
                    }
                });

                break;
            case 2:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[0]);
                break;
            // The tone row has no switch; a tap anywhere on it passes position 3 to onRowClicked.
            case 3:
                ((TextTextViewHolder) holder).titleView.setText(labelText[1]);
                ((TextTextViewHolder) holder).valueView.setText(tone);
                ((TextTextViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onRowClicked(position);
                    }
                });
                break;
            case 4:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[1]);
                break;
            case 5:
                ((TextSwitchViewHolder) holder).textView.setText(labelText[2]);
                ((TextSwitchViewHolder) holder).theSwitch.setChecked(screenFlash);
                ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        screenFlash = isChecked;
                        mListener.onScreenFlashChanged(screenFlash);
                    }
                });
                break;
            case 6:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[2]);
                break;
            case 7:
                ((TextSwitchViewHolder) holder).textView.setText(labelText[3]);
                ((TextSwitchViewHolder) holder).theSwitch.setChecked(lightTheme);
                ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        lightTheme = isChecked;
                        mListener.onThemeChanged(lightTheme);
                    }
                });
                break;

            case 8:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[3]);
                break;
            case 9:
                ((TextSwitchViewHolder) holder).textView.setText(labelText[4]);
                ((TextSwitchViewHolder) holder).theSwitch.setChecked(shakeToReset);
                ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        shakeToReset = isChecked;
                        mListener.onShakeToResetChange(shakeToReset);
                    }
                });

                break;
            case 10:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[4]);
                break;
            case 11:
                ((TextSwitchViewHolder) holder).textView.setText(labelText[5]);
                ((TextSwitchViewHolder) holder).theSwitch.setChecked(screenOn);
                ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        screenOn = isChecked;
                        mListener.onScreenAlwaysOn(screenOn);
                    }
                });
                break;
            case 12:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[5]);
                break;
            // The LED flash switch also passes the switch view itself to the listener. Unlike
            // disableFlash, this path does not write "led_flash" to preferences.
            case 13:
                ((TextSwitchViewHolder) holder).textView.setText(labelText[6]);
                ((TextSwitchViewHolder) holder).theSwitch.setChecked(ledFlash);
                ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ledFlash = isChecked;
                        mListener.onFlashLedChanged(buttonView, isChecked);
                    }
                });
                break;
            case 14:
                ((DescriptionViewHolder) holder).textView.setText(descriptionText[6]);
                break;

            default:
                break;
        }

    }

    /**
     * Positions 0 and anything past 14 fall to the default and become separators; with seven
     * labels and seven descriptions the count is 15, so only position 0 is a separator.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        switch (position) {
            case 1:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
                viewType = textSwitchType;
                break;

            case 3:
                viewType = textTextType;
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
                viewType = descriptionType;
                break;

            default:
                viewType = separatorType;
        }

        return viewType;
    }

    /**
     * One row per label and per description plus the separator at position 0, e.g. 7 + 7 + 1 = 15
     * rows at positions 0 to 14.
     */
    @Override
    public int getItemCount() {
        return labelText.length + descriptionText.length + 1;
    }


    /**
     * Looks up the title and switch once from app_settings_text_switch_row, so binding needs no
     * further findViewById calls.
     */
    class TextSwitchViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        SwitchCompat theSwitch;

        public TextSwitchViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
            theSwitch = (SwitchCompat) itemView.findViewById(R.id.switchView);
        }
    }


    /**
     * Title and value text row; its itemView takes the row click listener at bind time.
     */
    class TextTextViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;


        public TextTextViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textView);
            valueView = (TextView) itemView.findViewById(R.id.valueTextView);
        }
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public DescriptionViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Holds no views of its own, and onBindViewHolder binds nothing into it.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Callbacks to the hosting Fragment. Each switch callback receives the value already stored in
     * its adapter field, and onRowClicked receives the adapter position.
     */
    public interface AppSettingsListener {
        void onMetronomeMuteChange(boolean muted);

        void onRowClicked(int position);

        void onScreenFlashChanged(boolean isChecked);

        void onFlashLedChanged(CompoundButton compoundButton, boolean isChecked);

        void onThemeChanged(boolean isChecked);

        void onScreenAlwaysOn(boolean isChecked);

        void onShakeToResetChange(boolean isChecked);
    }
}
