/*
 * A RecyclerView adapter that shows a header row, then one radio-button row per entry of an
 * ordered key-to-label map, then an optional blank footer. Adapter position 0 is the header, so
 * option index i sits at adapter position i + 1, and selectedPosition stores the option index. A
 * tap on an unchecked row moves the selection, rebinds the previously selected row and reports the
 * option key to the listener. In instrument or style mode the user's saved custom text is appended
 * to the custom option's label while that option is selected; in these modes the listener must
 * also be a Fragment, because labels are read through it.
 */
package com.fendebex.pulse.ui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.fendebex.commons.R;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class StringSelectionWithHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE = 1;
    private static final int ROW_TYPE = 2;
    private static final int FOOTER_TYPE = 3;

    private boolean showFooter = true;

    private RowListener listener;

    private String headerText;

    /**
     * Marks the state with no option selected; selectedPosition starts here.
     */
    private final int INVALID_SELECTED_POSITION = -1;
    /**
     * keys and strings are parallel arrays in the map's insertion order: keys[i] is the code and
     * strings[i] the label shown on adapter row i + 1.
     */
    private String[] keys;
    private String[] strings;

    private LinkedHashMap<String, String> optionStrings;
    /**
     * Holds an option index, not an adapter position; add 1 before passing it to notifyItemChanged
     * or scrollToPosition.
     */
    private int selectedPosition = INVALID_SELECTED_POSITION;
    private boolean isInstrumentAdapter;
    /**
     * The user's own text for the custom option, shown after the custom label. It is a different
     * value from the local variable named custom in onBindViewHolder.
     */
    private String custom;
    private boolean isStyleAdapter;

    //////////////////////////////////////////////////////////////
    ///////////////////     Constructor       ///////////////////
    /////////////////////////////////////////////////////////////

    StringSelectionWithHeaderAdapter(RowListener listener, String headerText, LinkedHashMap<String, String> optionStrings) {

        this.listener = listener;
        this.optionStrings = optionStrings;

        // LinkedHashMap iterates in insertion order, so the key and value arrays line up entry by
        // entry.
        Object[] keysArray = optionStrings.keySet().toArray();
        Object[] stringsArray = optionStrings.values().toArray();

        this.headerText = headerText;
        // Arrays.copyOf with String[].class turns the Object[] from toArray into a String[] of the
        // same length.
        this.keys = Arrays.copyOf(keysArray, keysArray.length, String[].class);
        this.strings = Arrays.copyOf(stringsArray, stringsArray.length, String[].class);
    }

    void setInstrumentAdapter() {
        isInstrumentAdapter = true;

        // For an unregistered user no value is read, and custom then falls back to the empty
        // string below, so the label gets no suffix.
        if (ParseUtilities.INSTANCE.isRegistered()) {
            custom = ParseUtilities.INSTANCE.getCurrentUser().getString("customInstrument");
        }


        if (custom == null) {
            custom = "";
        }

    }

    /**
     * position must be the adapter position of the custom row, header offset included, so that row
     * is rebound with the new text.
     */
    void setCustomText(String string, int position) {
        custom = string;
        notifyItemChanged(position);
    }

    /**
     * Returns the key at selectedPosition only for indexes 0 to keys.length - 1. Any other value
     * gives "".
     */
    private String getSelectionCode() {
        if (selectedPosition >= 0 && selectedPosition < keys.length) {
            return keys[selectedPosition];
        }
        else {
            return "";
        }
    }

    /**
     * Matches against the option keys, not the display labels. It returns false for null or an
     * unknown key and leaves the selection as it was. Both the old and new rows are rebound at
     * option index + 1; when nothing was selected before, previousSelection + 1 is 0, so the
     * header row is rebound.
     */
    boolean setSelectedString(String selectedString) {
        if (selectedString != null) {
            for (int i = 0; i < keys.length; ++i) {
                if (selectedString.equals(keys[i])) {
                    int previousSelection = selectedPosition;
                    selectedPosition = i;
                    notifyItemChanged(previousSelection + 1);
                    notifyItemChanged(selectedPosition + 1);
                    return true;
                }
            }
        }
        return false;
    }

    public interface RowListener {
        void onSelectionChanged(String optionKey, int position);
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView optionTextView;

        MaterialRadioButton optionRadioButton;

        RowViewHolder(View v) {
            super(v);

            optionTextView = v.findViewById(com.fendebex.pulse.R.id.optionTextView);
            optionRadioButton = v.findViewById(com.fendebex.pulse.R.id.optionRadioButton);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewHolder(View v) {
            super(v);
            textView = v.findViewById(com.fendebex.pulse.R.id.textView);
        }
    }

    // Views
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View v) {
            super(v);
        }
    }

    void setShowFooter(boolean showFooter) {
        // Returns early when nothing changes, to avoid a full rebind; a change rebinds everything
        // because the item count changes.
        if (this.showFooter == showFooter) return;
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    void setStyleAdapter() {

        isStyleAdapter = true;

        if (ParseUtilities.INSTANCE.isRegistered()) {
            custom = ParseUtilities.INSTANCE.getCurrentUser().getString("customMusicStyle");
        }

        if (custom == null) {
            custom = "";
        }

    }

    //--------------------------------------------------------------------------------------------//
    // Overrides
    //--------------------------------------------------------------------------------------------//
    @Override
    public int getItemCount() {
        // The header adds one row and the footer another. Example: three options with the footer
        // shown give five items: header at 0, options at 1 to 3, footer at 4.
        return optionStrings.size() + (showFooter ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return HEADER_TYPE;
        // The footer exists only when showFooter is true and is always the last position; every
        // other position except 0 is an option row.
        if (showFooter && position == getItemCount() - 1) return FOOTER_TYPE;
        return ROW_TYPE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Scrolls to the selected row only when a selection was set before the adapter was
        // attached, adding 1 for the header.
        if (selectedPosition >= 0 && selectedPosition < optionStrings.size()) {
            recyclerView.scrollToPosition(selectedPosition + 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderIn, int position) {
        if (holderIn instanceof RowViewHolder) {
            final RowViewHolder holder = (RowViewHolder) holderIn;

            // Both modes compare against the same MUSIC_STYLE_CUSTOM string resource, read through
            // the listener cast to a Fragment.
            String custom = "";
            if (isStyleAdapter) {
                custom = ((Fragment) listener).getString(R.string.MUSIC_STYLE_CUSTOM);
            } else if (isInstrumentAdapter) {
                custom = ((Fragment) listener).getString(R.string.MUSIC_STYLE_CUSTOM);
            }

            // The suffix is added only when this row's label equals the custom label, the adapter
            // is in instrument mode and the currently selected option's label is also the custom
            // label. If the saved text is empty, the plain label is shown instead.
            if (strings[holderIn.getAdapterPosition() - 1].equals(custom) && isInstrumentAdapter && optionStrings.get(getSelectionCode()) != null && optionStrings.get(getSelectionCode()).equals(custom)) {
                if (this.custom != null && !this.custom.isEmpty()) {
                    holder.optionTextView.setText(strings[holderIn.getAdapterPosition() - 1] + " / " + this.custom);
                } else {
                    holder.optionTextView.setText(strings[holderIn.getAdapterPosition() - 1]);
                }
            } else if (strings[holderIn.getAdapterPosition() - 1].equals(custom) && isStyleAdapter && optionStrings.get(getSelectionCode()) != null && optionStrings.get(getSelectionCode()).equals(custom)) {
                if (this.custom != null && !this.custom.isEmpty()) {
                    holder.optionTextView.setText(strings[holderIn.getAdapterPosition() - 1] + " / " + this.custom);
                } else {
                    holder.optionTextView.setText(strings[holderIn.getAdapterPosition() - 1]);
                }
            } else {
                // Rows other than the custom one, and the custom row while it is not selected,
                // show the plain label from strings.
                holder.optionTextView.setText(strings[holderIn.getAdapterPosition() - 1]);
            }

            // The checked state is set again on every bind because recycled holders keep the state
            // from their previous row.
            if (selectedPosition == holderIn.getAdapterPosition() - 1) {
                holder.optionRadioButton.setChecked(true);
            } else {
                holder.optionRadioButton.setChecked(false);
            }

            // Taps on an already checked row do nothing. The tapped radio button is checked in
            // place, and only the previous row is rebound to clear its button. The listener gets
            // the option key plus the adapter position, not the option index, all read at tap
            // time.
            holder.itemView.setOnClickListener(v -> {
                if (!holder.optionRadioButton.isChecked()) {
                    //If not checked
                    holder.optionRadioButton.setChecked(true);
                    int previousSelectedPosition = selectedPosition;
                    selectedPosition = holderIn.getAdapterPosition() - 1;
                    if (previousSelectedPosition != INVALID_SELECTED_POSITION) {
                        notifyItemChanged(previousSelectedPosition + 1);
                    }
                    listener.onSelectionChanged(keys[holderIn.getAdapterPosition() - 1], holderIn.getAdapterPosition());
                }
            });
        } else if (holderIn instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) holderIn;
            holder.textView.setText(headerText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType decides the layout: header text row, blank footer, or
        // option row.
        if (viewType == HEADER_TYPE) {
            View headerView = LayoutInflater.from(parent.getContext())
                .inflate(com.fendebex.pulse.R.layout.row_text_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else if (viewType == FOOTER_TYPE) {
            View footerView = new View(parent.getContext());
            // The footer is a blank spacer view whose height is the sb_tab_bar_height dimension in
            // pixels.
            int footerHeight = parent.getContext().getResources().getDimensionPixelSize(R.dimen.sb_tab_bar_height);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
            return new FooterViewHolder(footerView);
        } else {
            View rowView = LayoutInflater.from(parent.getContext())
                .inflate(com.fendebex.pulse.R.layout.row_option_check, parent, false);
            return new RowViewHolder(rowView);
        }
    }


}
