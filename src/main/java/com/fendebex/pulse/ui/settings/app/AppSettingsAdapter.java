/*
 * Drives the app settings list as a RecyclerView adapter over fixed row positions 0 to 22. Each
 * position is hard-wired to one setting row, the description under it, or a separator.
 * getItemViewType maps each position to one of five row kinds, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back and fills it, so all three must
 * agree position by position. Toggle rows write either straight to SharedPreferences or to adapter
 * fields, then report through AppSettingsListener; navigation rows only forward clicks to it. The
 * listener must also be a Fragment, because context, activity and resources are all reached
 * through that cast.
 */
package com.fendebex.pulse.ui.settings.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

public class AppSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; each one pairs
     * with one layout and one holder class.
     */
    private static final int textSwitchType = 0;
    private static final int textTextType = 1;
    private static final int descriptionType = 2;
    private static final int separatorType = 3;
    private static final int textStatusBadgeType = 4;

    /**
     * Set once in the constructor and never changed afterwards. Both getItemViewType and
     * onBindViewHolder read it for the wheel rows, so the type chosen and the holder cast stay
     * consistent for the adapter's whole life.
     */
    private boolean hasUserAddedADevice = false;

    /**
     * Positions are fixed adapter indexes. Moving a row means changing these values, the cases in
     * getItemViewType and onBindViewHolder, the labelText/descriptionText indexes used there, and
     * the arithmetic in getItemCount, all together.
     */
    private final int initialSeparatorPosition = 0;

    // Sounds
    private final int soundsSwitchPosition = 1;
    private final int soundsSwitchDescriptionPosition = 2;
    private final int soundsPosition = 3;
    private final int soundsDescriptionPosition = 4;

    // Screen Flash
    private final int displayFlashPosition = 5;
    private final int displayFlashDescriptionPosition = 6;

    //Count In
    private final int countInPosition = 7;
    private final int countInDescriptionPosition = 8;

    // Light Theme
    private final int lightThemePosition = 9;
    private final int lightThemeDescriptionPosition = 10;

    // Shake to Reset
    private final int shakeToResetPosition = 11;
    private final int shakeToResetDescriptionPosition = 12;

    // Screen Always On
    private final int screenAlwaysOnPosition = 13;
    private final int screenAlwaysOnDescriptionPosition = 14;

    // Fendebex Wheel
    private final int fendebexWheelPosition = 15;
    private final int fendebexWheelDescriptionPosition = 16;

    // Ableton Link
    private final int abletonLinkPosition = 17;

    /**
     * Has no case in getItemViewType or onBindViewHolder, so it reaches the defaults in both: it
     * is typed as a separator and left unbound.
     */
    private final int abletonLinkAndMidiSeparator = 18;

    // MIDI
    private final int midiPosition = 19;

    // Separator
    private final int bigSeparatorPosition = 20;

    // Advanced Settings
    private final int audioLatencyPosition = 21;
    /**
     * Last row. It only falls inside the range when getItemCount takes its longer branch, and it
     * is typed as a separator through the default case.
     */
    private final int finalSeparatorPosition = 22;

    private AppSettingsListener mListener;

    /**
     * Indexed by fixed numbers in onBindViewHolder (labels up to 10, descriptions up to 8). Their
     * lengths also set getItemCount, so the arrays must be at least that long or a bind throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] labelText;
    private String[] descriptionText;

    /**
     * Copies of the toggle states passed in. The switch listeners overwrite them, so a later
     * rebind of the same row shows the user's last choice rather than the constructor value.
     */
    private boolean lightTheme;
    private boolean screenFlash;
    private boolean screenOn;
    private boolean shakeToReset;

    /**
     * Read once at construction and not refreshed anywhere here. The Link and MIDI status text
     * therefore reflects those preferences as they were when this adapter was built.
     */
    private boolean isAbletonLinkEnabled;
    private boolean isMidiEnabled;

    /**
     * The "MY_PREFS" store. The sounds, count-in and wheel rows read it on every bind, and the
     * sounds and wheel switches write to it.
     */
    private SharedPreferences prefs;
    private int toneId;
    private boolean muted;
    private String[] toneNames;

    /**
     * Icons shown as-is in the Ableton Link and MIDI rows; they are passed in rather than loaded
     * here.
     */
    private Drawable abletonLinkBadge;
    private Drawable midiBadge;

    /**
     * Requires mListener to be a Fragment attached to an activity. It is cast to Fragment for
     * getContext, getActivity and getResources, so a listener of any other type throws
     * ClassCastException. A detached fragment, whose getActivity is null, throws
     * NullPointerException at the prefs lookup.
     */
    public AppSettingsAdapter(AppSettingsListener mListener, String[] labelText,
                              String[] descriptionText, boolean lightTheme, boolean screenFlash,
                              boolean screenOn, boolean shakeToReset, Drawable abletonLinkBadge,
                              Drawable midiBadge) {
        this.mListener = mListener;
        this.labelText = labelText;
        this.descriptionText = descriptionText;

        this.lightTheme = lightTheme;
        this.screenFlash = screenFlash;
        this.screenOn = screenOn;
        this.shakeToReset = shakeToReset;

        this.isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(((Fragment) mListener).getContext(), "ableton_link_enabled", false);
        this.isMidiEnabled = SharedPreferencesUtils.getBoolean(((Fragment) mListener).getContext(), "midi_enabled", false);

        this.abletonLinkBadge = abletonLinkBadge;
        this.midiBadge = midiBadge;

        this.prefs = (((Fragment) mListener).getActivity().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE));
        // Read once here from the first accent key. The sounds row displays this cached value, so
        // a tone changed elsewhere only shows up in a newly built adapter.
        this.toneId = prefs.getInt("metronome_accent_id_0", 0);
        this.muted = prefs.getBoolean("metronome_mute", false);
        this.toneNames = ((Fragment) mListener).getResources().getStringArray(R.array.TONES);

        // Unregistered users count as not having added a device. Registered users need a userLevel
        // of at least 2: for example, level 1 gives false and the wheel position becomes the plain
        // text unlock row.
        if(ParseUtilities.INSTANCE.isRegistered()) {
            ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();

            hasUserAddedADevice = user.getInt("userLevel") >= 2;
        } else {
            hasUserAddedADevice = false;
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches rows itself. getItemViewType
     * only ever returns the five type constants, so this adapter's own positions never reach the
     * null default.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Return Viewholder based on the view type
        switch (viewType) {
            case textSwitchType:
                View textSwitchView;
                textSwitchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_settings_text_switch, parent, false);

                return new TextSwitchViewHolder(textSwitchView);

            case textTextType:
                View textTextView;
                textTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_settings_status_text, parent, false);

                return new TextTextViewHolder(textTextView);

            case descriptionType:
                View descriptionView;
                descriptionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_description, parent, false);

                return new DescriptionViewHolder(descriptionView);

            case separatorType:
                View separatorView;
                separatorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);

                return new SeparatorViewHolder(separatorView);

            case textStatusBadgeType:
                View textStatusBadgeView;
                textStatusBadgeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_settings_text_status_badge, parent, false);

                return new TextStatusBadgeViewHolder(textStatusBadgeView);

            default:
                return null;
        }
    }

    /**
     * Dispatches on position, not on holder type. Each cast assumes getItemViewType gave that
     * position the matching type; any mismatch throws ClassCastException. Rows that take listeners
     * get them set again on each bind, because a recycled holder still carries the listeners from
     * the position it last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //Needs to match ViewHolder in onCreateViewHolder

        switch (position) {
            // A separator row carries no text or listeners, so there is nothing to bind.
            case initialSeparatorPosition:
                return;
            case soundsPosition:
                TextTextViewHolder soundsViewHolder = (TextTextViewHolder) holder;
                soundsViewHolder.titleView.setText(labelText[1]);
                // Turns the cached toneId into display text through the fragment's resources; the
                // row opens the tone screen instead of editing in place.
                soundsViewHolder.valueView.setText(RhythmUtilities.getLocalizedToneStringForId(toneId, ((Fragment) mListener).getResources()));
                soundsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onGoToMetronomeTone();
                    }
                });

                return;
            case soundsDescriptionPosition:
                DescriptionViewHolder soundsSeparatorViewHolder = (DescriptionViewHolder) holder;
                soundsSeparatorViewHolder.textView.setText(descriptionText[1]);

                return;

            case soundsSwitchPosition:
                TextSwitchViewHolder soundsSwitchViewHolder = (TextSwitchViewHolder) holder;
                soundsSwitchViewHolder.textView.setText(labelText[0]);
                // The switch means "sound on", so its state is the inverse of metronome_mute. The
                // value is read fresh from prefs on each bind rather than taken from the cached
                // muted field.
                soundsSwitchViewHolder.theSwitch.setChecked(!prefs.getBoolean("metronome_mute", false));

                // setChecked above runs before this listener is replaced. On a recycled holder,
                // the previous position's listener fires for that programmatic change. The
                // isPressed check makes every switch listener here act only on the user's touch.
                soundsSwitchViewHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            // Example: turning the switch on gives isChecked true, which stores
                            // metronome_mute false and then reports false to the listener. The
                            // write uses apply, so it lands asynchronously.
                            prefs.edit().putBoolean("metronome_mute", !isChecked).apply();
                            if (mListener != null) {
                                mListener.onMetronomeMuteChange(!isChecked);
                            }
                        }
                    }
                });

                return;

            case soundsSwitchDescriptionPosition:
                DescriptionViewHolder soundsSwitchDescriptionViewHolder = (DescriptionViewHolder) holder;
                soundsSwitchDescriptionViewHolder.textView.setText(descriptionText[0]);

                return;

            case displayFlashPosition:

                TextSwitchViewHolder displaySwitchViewHolder = (TextSwitchViewHolder) holder;
                displaySwitchViewHolder.textView.setText(labelText[2]);
                displaySwitchViewHolder.theSwitch.setChecked(screenFlash);

                displaySwitchViewHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            // Updating the field first keeps a later rebind in line with the
                            // choice just made, then the listener is told.
                            screenFlash = isChecked;
                            if (mListener != null) {
                                mListener.onScreenFlashChanged(screenFlash);
                            }
                        }
                    }
                });

                return;

            case displayFlashDescriptionPosition:
                DescriptionViewHolder displayDescriptionViewHolder = (DescriptionViewHolder) holder;
                displayDescriptionViewHolder.textView.setText(descriptionText[2]);

                return;

            case countInPosition:

                TextTextViewHolder countInStatusTextViewHolder = (TextTextViewHolder) holder;
                countInStatusTextViewHolder.titleView.setText(labelText[3]);

                // The status text and click handler are only set when a listener exists.
                if(mListener != null) {
                    CharSequence status;

                    // Read on each bind with false as default, so a missing key shows as disabled,
                    // and rebinding this position picks up changes made on the count-in screen.
                    if (prefs.getBoolean("metronome_count_in_enabled", false)) {
                        status = ((Fragment) mListener).getText(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED);
                    } else {
                        status = ((Fragment) mListener).getText(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED);
                    }

                    countInStatusTextViewHolder.valueView.setText(status);

                    countInStatusTextViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onGoToMetronomeCountIn();
                        }
                    });
                }

                return;
            case countInDescriptionPosition:
                DescriptionViewHolder countInDescriptionViewHolder = (DescriptionViewHolder) holder;
                countInDescriptionViewHolder.textView.setText(descriptionText[3]);

                return;

            case lightThemePosition:
                TextSwitchViewHolder lightThemeViewHolder = (TextSwitchViewHolder) holder;
                lightThemeViewHolder.textView.setText(labelText[4]);
                lightThemeViewHolder.theSwitch.setChecked(lightTheme);

                lightThemeViewHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            lightTheme = isChecked;
                            if (mListener != null) {
                                mListener.onThemeChanged(lightTheme);
                            }
                        }
                    }
                });

                return;

            case lightThemeDescriptionPosition:
                DescriptionViewHolder lightThemeDescriptionViewHolder = (DescriptionViewHolder) holder;
                lightThemeDescriptionViewHolder.textView.setText(descriptionText[4]);

                return;

            case shakeToResetPosition:
                TextSwitchViewHolder shakeToResetViewHolder = (TextSwitchViewHolder) holder;
                shakeToResetViewHolder.textView.setText(labelText[5]);
                shakeToResetViewHolder.theSwitch.setChecked(shakeToReset);

                shakeToResetViewHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            shakeToReset = isChecked;
                            if (mListener != null) {
                                mListener.onShakeToResetChange(shakeToReset);
                            }
                        }
                    }
                });

                return;

            case shakeToResetDescriptionPosition:
                DescriptionViewHolder shakeToResetDescriptionViewHolder = (DescriptionViewHolder) holder;
                shakeToResetDescriptionViewHolder.textView.setText(descriptionText[5]);

                return;

            case screenAlwaysOnPosition:

                TextSwitchViewHolder screenAlwaysOnViewHolder = (TextSwitchViewHolder) holder;
                screenAlwaysOnViewHolder.textView.setText(labelText[6]);
                screenAlwaysOnViewHolder.theSwitch.setChecked(screenOn);

                screenAlwaysOnViewHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            screenOn = isChecked;
                            if (mListener != null) {
                                mListener.onScreenAlwaysOn(screenOn);
                            }
                        }
                    }
                });

                return;

            case screenAlwaysOnDescriptionPosition:
                DescriptionViewHolder screenAlwaysOnDescriptionViewHolder = (DescriptionViewHolder) holder;
                screenAlwaysOnDescriptionViewHolder.textView.setText(descriptionText[6]);

                return;

            // Must take the same hasUserAddedADevice branch as getItemViewType. At level 2 or more
            // it is a switch bound to fendebex_wheel, which defaults to true when unset and raises
            // no listener callback. Otherwise it is a text row that opens advanced settings.
            case fendebexWheelPosition:
                if (hasUserAddedADevice) {
                    TextSwitchViewHolder fendebexWheelViewHolder = (TextSwitchViewHolder) holder;
                    fendebexWheelViewHolder.textView.setText(labelText[7]);

                    fendebexWheelViewHolder.theSwitch.setChecked(prefs.getBoolean("fendebex_wheel", true));

                    fendebexWheelViewHolder.theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (buttonView.isPressed()) {
                                prefs.edit().putBoolean("fendebex_wheel", isChecked).apply();
                            }
                        }
                    });
                } else {
                    TextTextViewHolder unlockWheelViewHolder = (TextTextViewHolder) holder;
                    unlockWheelViewHolder.titleView.setText(labelText[8]);
                    // The value text is cleared so a recycled text row does not keep the value
                    // shown by the row it last displayed.
                    unlockWheelViewHolder.valueView.setText("");

                    unlockWheelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onGoToAdvancedSettings();
                            }
                        }
                    });
                }

                return;

            case fendebexWheelDescriptionPosition:
                // Picks the wheel description at index 7 or the unlock description at index 8,
                // following the same flag as the row above.
                if (hasUserAddedADevice) {
                    DescriptionViewHolder fendebexWheelDescriptionViewHolder = (DescriptionViewHolder) holder;
                    fendebexWheelDescriptionViewHolder.textView.setText(descriptionText[7]);
                } else {
                    DescriptionViewHolder unlockWheelDescriptionViewHolder = (DescriptionViewHolder) holder;
                    unlockWheelDescriptionViewHolder.textView.setText(descriptionText[8]);
                }

                return;

            case abletonLinkPosition:

                // Title, badge and click target are always set; only the status text depends on
                // the constructor-time Link flag.
                TextStatusBadgeViewHolder abletonLinkViewHolder = (TextStatusBadgeViewHolder) holder;
                abletonLinkViewHolder.titleTextView.setText(labelText[9]);
                abletonLinkViewHolder.badgeImageView.setImageDrawable(abletonLinkBadge);
                abletonLinkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onGoToAbletonLinkSettings();
                        }
                    }
                });

                if (isAbletonLinkEnabled) {
                    abletonLinkViewHolder.statusTextView.setText(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED);
                } else {
                    abletonLinkViewHolder.statusTextView.setText(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED);
                }

                return;

            case midiPosition:
                // Same pattern as the Link row, using the MIDI flag and badge; the click leaves
                // any support check to the listener.
                TextStatusBadgeViewHolder midiViewHolder = (TextStatusBadgeViewHolder) holder;
                midiViewHolder.titleTextView.setText(labelText[10]);
                midiViewHolder.badgeImageView.setImageDrawable(midiBadge);
                midiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onGoToMidiSettingsIfSupported();
                        }
                    }
                });

                if (isMidiEnabled) {
                    midiViewHolder.statusTextView.setText(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED);
                } else {
                    midiViewHolder.statusTextView.setText(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED);
                }

                return;

            // Despite its name, this position is typed as a description row in getItemViewType,
            // and it shows descriptionText[8], the same text the locked wheel description uses.
            case bigSeparatorPosition:
                DescriptionViewHolder bigSeparatorDescriptionViewHolder = (DescriptionViewHolder) holder;
                bigSeparatorDescriptionViewHolder.textView.setText(descriptionText[8]);
                return;
            case audioLatencyPosition:
                // Reuses labelText[8] and the advanced settings callback, like the locked wheel
                // row. It is only in range when getItemCount takes its longer branch.
                TextTextViewHolder audioLatencyScreenAlwaysOnViewHolder = (TextTextViewHolder) holder;
                audioLatencyScreenAlwaysOnViewHolder.titleView.setText(labelText[8]);
                audioLatencyScreenAlwaysOnViewHolder.valueView.setText("");

                audioLatencyScreenAlwaysOnViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onGoToAdvancedSettings();
                        }
                    }
                });

                return;

            // Reached by positions 18 and 22, which are separators with nothing to bind.
            default:
                return;
        }

    }

    /**
     * The wheel position is the only one whose type depends on state. Any position without a case,
     * such as 18 and 22, defaults to separatorType.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case initialSeparatorPosition:
                return separatorType;

            case soundsPosition:
            case countInPosition:
            case audioLatencyPosition:
                return textTextType;
            case soundsSwitchDescriptionPosition:
            case soundsDescriptionPosition:

            case lightThemeDescriptionPosition:
            case shakeToResetDescriptionPosition:
            case screenAlwaysOnDescriptionPosition:
            case countInDescriptionPosition:
            case displayFlashDescriptionPosition:
            case fendebexWheelDescriptionPosition:
            case bigSeparatorPosition:
                return descriptionType;

            case lightThemePosition:
            case shakeToResetPosition:
            case screenAlwaysOnPosition:
            case soundsSwitchPosition:
            case displayFlashPosition:
                return textSwitchType;

            case fendebexWheelPosition:
                if (hasUserAddedADevice) {
                    return textSwitchType;
                } else {
                    return textTextType;
                }
            case abletonLinkPosition:
            case midiPosition:
                return textStatusBadgeType;

            default:
                return separatorType;
        }

    }

    /**
     * Counts one row per label and description plus extra rows. Example: with exactly 11 labels
     * and 9 descriptions, the sizes the bind indexes reach, level 2 or more gives 11 + 9 + 2 + 1 =
     * 23 rows, which are positions 0 to 22. A lower level gives 21 rows, ending at
     * bigSeparatorPosition and dropping audio latency and the final separator.
     */
    @Override
    public int getItemCount() {
        // userLevel is read live on every call, unlike hasUserAddedADevice, which is fixed at
        // construction. It starts at 0, so unregistered users get the shorter count.
        ParseUser user = ParseUtilities.INSTANCE.getCurrentUser();
        Number userLevel = 0;
        if(ParseUtilities.INSTANCE.isRegistered()) {
            userLevel = user.getNumber("userLevel");
        }

        // If getNumber gave null, intValue throws NullPointerException, and the catch falls back
        // to the longer count.
        try {
            if (userLevel.intValue() < 2) {
                return labelText.length + descriptionText.length + 1; // last separator
            } else {
                return labelText.length + descriptionText.length + 2 + 1; // last separator
            }
        } catch (NullPointerException e) {
            return labelText.length + descriptionText.length + 2 + 1; // last separator
        }
    }

    /**
     * Holder for a title plus a switch, used by every toggle row.
     */
    private class TextSwitchViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        SwitchCompat theSwitch;

        TextSwitchViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            // The switch is cast to TealSwitchCompat, so the row_app_settings_text_switch layout
            // must declare that class for switchView, or creating the holder throws
            // ClassCastException.
            theSwitch = (TealSwitchCompat) view.findViewById(R.id.switchView);
        }
    }

    /**
     * Holder for a title and a value text, used by the sounds, count-in, audio latency and locked
     * wheel rows.
     */
    private class TextTextViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;

        TextTextViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textView);
            valueView = view.findViewById(R.id.valueTextView);
        }
    }

    /**
     * Holder for title, status text and badge icon, used by the Ableton Link and MIDI rows.
     */
    private class TextStatusBadgeViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        TextView statusTextView;
        ImageView badgeImageView;

        TextStatusBadgeViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.textView);
            statusTextView = view.findViewById(R.id.statusTextView);
            badgeImageView = view.findViewById(R.id.badgeImageView);
        }
    }


    /**
     * Holder for the single description text shown under a setting row.
     */
    private class DescriptionViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        DescriptionViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    /**
     * Keeps no view references, since separator rows are never bound.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Callbacks raised by the adapter. Each toggle callback fires only after a user touch, once
     * the adapter has already updated its own field or prefs. The navigation callbacks carry no
     * data.
     */
    public interface AppSettingsListener {

        void onMetronomeMuteChange(boolean isOn);

        void onGoToMetronomeTone();

        void onGoToMetronomeCountIn();

        void onScreenFlashChanged(boolean isOn);

        void onScreenAlwaysOn(boolean isOn);

        void onThemeChanged(boolean isLightTheme);

        void onShakeToResetChange(boolean isOn);

        void onGoToAdvancedSettings();

        void onGoToAbletonLinkSettings();

        void onGoToMidiSettingsIfSupported();
    }

}
