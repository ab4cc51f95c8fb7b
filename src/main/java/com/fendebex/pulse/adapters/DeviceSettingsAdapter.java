/*
 * Lays out a fixed sixteen-row settings page for one PulseDevice, with each position tied to one
 * row kind. Position 0 is a header, 2 the firmware status, 4, 8 and 10 tappable value rows, 6 a
 * discreet-mode switch, and 3, 5, 7 and 9 captions. Positions 12 and 14 are setup and disconnect
 * buttons, and the remaining positions are separators. onBindViewHolder branches on the holder
 * class, and every titled row reads labelText[position - 2]. Outside code pushes state in through
 * setFirmwareState, changePowerStatus and setDiscreetMode, each of which rebinds only the row that
 * shows it. User actions go back out through DeviceSettingsListener, which must also be a Fragment
 * because binding reads resources from it.
 */
package com.fendebex.pulse.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.views.SBPulseStatusView;

public class DeviceSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kind codes; getItemViewType only returns these eight, and onCreateViewHolder handles
     * each of them.
     */
    private static final int textSwitchType = 0;
    private static final int textTextType = 1;
    private static final int descriptionType = 2;
    private static final int separatorType = 3;
    private static final int headerType = 4;
    private static final int disconnectType = 5;
    private static final int setupType = 6;
    private static final int firmwareType = 7;
    /**
     * Source for the header, the name row and the discreet switch; changePowerStatus replaces it
     * and setDiscreetMode mutates it.
     */
    PulseDevice device;

    /**
     * Starts at -1 so the firmware row hides its value text until setFirmwareState supplies a
     * status.
     */
    int firmwareState = -1;



    /**
     * Indexed by position - 2 for positions 2 to 10, so it needs at least nine entries; e.g. the
     * switch at position 6 shows labelText[4] and the caption at 9 shows labelText[7].
     */
    String[] labelText;

    DeviceSettingsListener mListener;

    /**
     * Only stores references; the listener is first cast to Fragment during binding, when
     * resources are needed.
     */
    public DeviceSettingsAdapter(final DeviceSettingsListener listener, PulseDevice device, String[] labelText) {
        this.labelText = labelText;
        this.mListener = listener;
        this.device = device;
    }

    /**
     * Position 2 is the firmware row, so only that row is rebound to show the new state.
     */
    public void setFirmwareState(int firmwareState) {
        this.firmwareState = firmwareState;
        notifyItemChanged(2);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a code that getItemViewType never returns.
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
            case headerType:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_device_settings, parent, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(view4);
                viewHolder = headerViewHolder;
                break;
            case disconnectType:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_disconnect_button, parent, false);
                ButtonViewHolder disconnectHolder = new ButtonViewHolder(view5);
                viewHolder = disconnectHolder;
                break;

            case firmwareType:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.firmware_row, parent, false);
                FirmwareViewHolder firmwareViewHolder = new FirmwareViewHolder(view6);
                viewHolder = firmwareViewHolder;
                break;
            case setupType:
                View view7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setup_tutorial_button, parent, false);
                ButtonViewHolder setupViewHolder = new ButtonViewHolder(view7);
                viewHolder = setupViewHolder;
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Becomes true only for the firmware and text-value rows. RecyclerView reuses holders only
        // within one view type, so holders of other types never pick up a stale row click
        // listener.
        boolean fullRowClickable = false;

        // The version line is written only when the device reports a firmware string; otherwise it
        // keeps its earlier text. The status view is always given connected = true along with the
        // current charging flag and battery level.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).nameView.setText(device.getName());
            if (device.getFirmwareString() != null) {
                ((HeaderViewHolder) holder).versionView.setText(((Fragment) mListener).getResources().getString(R.string.DEVICE_SETTINGS_HEADER_FIRMWARE_VERSION_PREFIX) + " " + device.getFirmwareString());
            }

            ((HeaderViewHolder) holder).statusView.setConnected(true, device.isCharging(), device.getBatteryLevel());
        }
        else if (holder instanceof TextSwitchViewHolder) {
            ((TextSwitchViewHolder) holder).textView.setText(labelText[position - 2]);
            ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(null);
            ((TextSwitchViewHolder) holder).theSwitch.setChecked(!device.getDiscreetMode());
            ((TextSwitchViewHolder) holder).theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch shows the inverse of discreet mode, so checking it requests
                    // discreet mode off. The device is not changed here; the new state is kept
                    // once setDiscreetMode stores it and rebinds row 6. The listener was detached
                    // before setChecked, so rebinding reports nothing.
                    mListener.onDiscreetMode(!isChecked);
                }
            });
        } else if (holder instanceof FirmwareViewHolder) {
            ((FirmwareViewHolder) holder).titleView.setText(labelText[position - 2]);
            // Firmware row at position 2 shows labelText[0]. Every listed state hides the progress
            // bar, and a firmwareState outside -1 to 4 matches no branch, leaving the row's views
            // as they were.
            Resources resources = ((Fragment) mListener).getResources();

            // 1: available, 0: up to date, 2: recommended, 3: necessary, -1/4: no status
            if (firmwareState == 1) {
                ((FirmwareViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((FirmwareViewHolder) holder).valueView.setText(resources.getString(R.string.DEVICE_FIRMWARE_AVAILABLE));
                ((FirmwareViewHolder) holder).valueView.setVisibility(View.VISIBLE);
            } else if (firmwareState == 0) {
                ((FirmwareViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((FirmwareViewHolder) holder).valueView.setText(resources.getString(R.string.DEVICE_FIRMWARE_STATUS_UP_TO_DATE));
                ((FirmwareViewHolder) holder).valueView.setVisibility(View.VISIBLE);
            } else if (firmwareState == 2) {
                ((FirmwareViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((FirmwareViewHolder) holder).valueView.setText(resources.getString(R.string.DEVICES_FIRMWARE_STATUS_RECOMMENDED));
                ((FirmwareViewHolder) holder).valueView.setVisibility(View.VISIBLE);
            } else if (firmwareState == 3) {
                ((FirmwareViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((FirmwareViewHolder) holder).valueView.setText(resources.getString(R.string.DEVICE_FIRMWARE_STATUS_NECESSARY));
                ((FirmwareViewHolder) holder).valueView.setVisibility(View.VISIBLE);
            } else if (firmwareState == -1 || firmwareState == 4) {
                ((FirmwareViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((FirmwareViewHolder) holder).valueView.setVisibility(View.INVISIBLE);
            }
            // A tap on this row reaches onSoftwareUpdate through the shared row click handler
            // below.
            fullRowClickable = true;

        } else if (holder instanceof TextTextViewHolder) {
            ((TextTextViewHolder) holder).titleView.setText(labelText[position - 2]);
            // Only the name row at position 4 shows a value; rows 8 and 10 clear it so that a
            // recycled holder does not keep the device name.
            if (position == 4) {
                ((TextTextViewHolder) holder).valueView.setText(device.getName());
                fullRowClickable = true;
            } else {
                ((TextTextViewHolder) holder).valueView.setText("");
                fullRowClickable = true;
            }

        } else if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).textView.setText(labelText[position - 2]);

        } else if (holder instanceof ButtonViewHolder) {
            // Setup and disconnect rows share ButtonViewHolder and the same button id, so the
            // position decides which callback the button gets.
            if (position == 12) {
                ((ButtonViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onSetupTutorial();
                    }
                });
            }
            if (position == 14) {
                ((ButtonViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDisconnect();
                    }
                });

            }

        }

        // The handler captures the bind-time position. Taps at 2 go to the software update, at 4
        // to name navigation and at 8 to color navigation. Any other clickable row, which is only
        // 10, goes to haptic navigation.
        if (fullRowClickable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 2) {
                        mListener.onSoftwareUpdate();
                    } else if (position == 4) {
                        mListener.onDeviceNameNavigation();
                    } else if (position == 8) {
                        mListener.onColorNavigation();
                    } else {
                        mListener.onHapticNavigation();
                    }
                }
            });
        }

    }

    /**
     * Replaces the device and rebinds only the header at position 0. The name row and the switch
     * keep their old binding until something else rebinds them.
     */
    public void changePowerStatus(PulseDevice device){
        this.device = device;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        // The initial value is always overwritten. Cases 3, 5 and 7 fall through to 9, giving
        // descriptionType, and positions 1, 11, 13 and 15 reach the default as separators.
        int viewType = separatorType;

        switch (position) {
            case 6:
                viewType = textSwitchType;
                break;
            case 2:
                viewType = firmwareType;
                break;
            case 4:
            case 8:
            case 10:
                viewType = textTextType;
                break;
            case 3:
            case 5:
            case 7:

            case 9:
                viewType = descriptionType;
                break;
            case 0:
                viewType = headerType;
                break;
            case 12:
                viewType = setupType;
                break;
            case 14:
                viewType = disconnectType;
                break;
            default:
                viewType = separatorType;
        }

        return viewType;
    }

    /**
     * Fixed to match the position table, positions 0 to 15; it does not depend on the length of
     * labelText.
     */
    @Override
    public int getItemCount() {
        return 16;
    }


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
     * Same title and value pair as the text row plus a progress bar, which binding only ever
     * hides.
     */
    class FirmwareViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;
        ProgressBar progressBar;


        public FirmwareViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textView);
            valueView = (TextView) itemView.findViewById(R.id.valueTextView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }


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

    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves both the setup and disconnect layouts, so each must contain a view with the id
     * button.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);

            button = (Button) itemView.findViewById(R.id.button);
        }
    }

    /**
     * Name, firmware version line, and the status view that receives the connection, charging and
     * battery values.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView versionView;
        SBPulseStatusView statusView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            versionView = (TextView) itemView.findViewById(R.id.versionView);
            statusView = (SBPulseStatusView) itemView.findViewById(R.id.statusView);
        }
    }

    /**
     * Writes the mode to the device and rebinds the switch row at position 6, whose checked state
     * is the inverse of this value.
     */
    public void setDiscreetMode(boolean discreetMode) {
        device.setDiscreetMode(discreetMode);
        notifyItemChanged(6);
    }


    /**
     * Callbacks to the hosting Fragment. onDiscreetMode receives the requested discreet state,
     * already inverted from the switch's checked value.
     */
    public interface DeviceSettingsListener {

        void onDiscreetMode(Boolean discreetMode);

        void onSoftwareUpdate();

        void onDeviceNameNavigation();

        void onColorNavigation();

        void onHapticNavigation();

        void onSetupTutorial();

        void onDisconnect();
    }
}
