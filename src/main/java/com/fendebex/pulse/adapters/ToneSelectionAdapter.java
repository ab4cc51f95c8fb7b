package com.fendebex.pulse.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendebex.pulse.R;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Lists tone choices as checkable rows below a single description row at adapter position 0. The
 * row at adapter position p shows strings[p - 1] and reports keys[p - 1]. selectedPosition holds
 * that 0-based key index, or -1 when nothing is selected.
 */
public class ToneSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DESCRIPTION_TYPE = 0;
    private static final int ROW_TYPE = 1;

    private LinkedHashMap<String, String> optionStrings;

    private String[] keys;
    private String[] strings;
    private int selectedPosition = -1;
    private ToneSelectionAdapter.RowListener mListener;

    private RecyclerView mRecyclerView;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ToneSelectionAdapter(RowListener listener, LinkedHashMap<String, String> strings) {
        mListener = listener;

        // Key, Value
        optionStrings = strings;

        // Copy keys and string values to appropriate arrays
        Object[] oKeys = optionStrings.keySet().toArray();
        Object[] oStrings = optionStrings.values().toArray();

        // The map's insertion order gives keys and values the same order, so keys[i] pairs with
        // strings[i]. The arrays are filled once, while getItemCount reads the map's size, so the
        // map should not change after construction.
        keys = Arrays.copyOf(oKeys, oKeys.length, String[].class);
        this.strings = Arrays.copyOf(oStrings, oStrings.length, String[].class);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // Create a new view
        View v;
        RecyclerView.ViewHolder holder;

        if (viewType == ROW_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_option_check, parent, false);

            holder = new RowViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.description_row, parent, false);

            holder = new DescriptionViewholder(v);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // This compares the position with the description view type because the description row is
        // always at position 0.
        if (position != DESCRIPTION_TYPE) {
            final RowViewHolder rowViewHolder = (RowViewHolder) holder;

            // Set the view to have the right label text
            rowViewHolder.optionTextView.setText(strings[position - 1]);

            // Adapter position is turned into a key index before comparing, so position 3 is
            // checked when selectedPosition is 2.
            if (selectedPosition == position - 1) {
                rowViewHolder.optionCheckBox.setChecked(true);
            } else {
                rowViewHolder.optionCheckBox.setChecked(false);
            }

            // Only this row's checkbox is set directly on a tap, so only the old row needs a
            // rebind. With no previous selection (-1), that rebind lands on the description row at
            // position 0.
            rowViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If you click on the unselected row, set it to be selected
                    if (!rowViewHolder.optionCheckBox.isChecked()) {

                        // You're being selected, so show the checkbox
                        rowViewHolder.optionCheckBox.setChecked(true);

                        // Remember the last position
                        int lastPosition = selectedPosition;

                        // Set the selected position to the new location
                        selectedPosition = position - 1;

                        // And update the row in the previously-selected spot
                        notifyItemChanged(lastPosition + 1);

                        // And notify the listener there's something new!
                        mListener.onSelectionChanged(keys[position - 1]);
                    } else {

                        // Trigger the preview of the tone
                        mListener.onPreview(keys[position - 1]);
                    }
                }
            });
        } else {
            // FYI, using an interface pointer to the fragment and then looking for the
            // fragment methods to handle layout things is smelly.
            final DescriptionViewholder rowViewHolder = (DescriptionViewholder) holder;
            // The listener must also be a Fragment, or this cast throws.
            Fragment fragment = (Fragment) mListener;

            String typeStr= fragment.getResources().getString(R.string.TONE_SELECTION_MENU_ITEM_FOOTER_METRONOME_TONE);
            rowViewHolder.descriptionTextView.setText(typeStr);
        }
    }

    // Return the view type
    @Override
    public int getItemViewType(int position) {

        if (position == DESCRIPTION_TYPE) {
            return DESCRIPTION_TYPE;
        } else {
            return ROW_TYPE;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One extra item for the description row, so 3 tones give 4 items.
        return optionStrings.size() + 1;
    }

    // Scroll to the selected position
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        if (selectedPosition > 0 && selectedPosition < optionStrings.size()) {
            mRecyclerView.scrollToPosition(selectedPosition + 1);
        }
    }

    /**
     * Look up the value from the passed-in String to determine position, and update that option
     */
    public boolean setSelectedString(String key) {
        // A null or unknown key returns false and leaves the selection unchanged. Otherwise both
        // the new and the previous row are rebound at key index + 1, so index 2 refreshes position
        // 3.
        if (key != null) {
            int lastPosition = selectedPosition;

            // Iterate through the keys to find the one you're looking for
            for (int i = 0; i < keys.length; i++) {
                if (key.equals(keys[i])) {
                    selectedPosition = i;

                    notifyItemChanged(selectedPosition + 1);
                    notifyItemChanged(lastPosition + 1);

                    return true;
                }
            }
        }

        return false;
    }

    /** Get the key that's currently selected
     */
    public String getSelectionCode() {
        // Empty when nothing is selected or the index lies outside the keys.
        String selectedString = "";

        if (selectedPosition >= 0 && selectedPosition < keys.length) {
            selectedString = keys[selectedPosition];
        }

        return selectedString;
    }

    public static class DescriptionViewholder extends RecyclerView.ViewHolder {
        TextView descriptionTextView;

        DescriptionViewholder(View itemView) {
            super(itemView);
            descriptionTextView = (TextView)itemView.findViewById(R.id.textView);
        }
    }


    public static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView optionTextView;
        CheckBox optionCheckBox;

        RowViewHolder(View itemView) {
            super(itemView);
            optionTextView = (TextView) itemView.findViewById(R.id.optionTextView);
            optionCheckBox = (CheckBox) itemView.findViewById(R.id.optionCheckBox);
        }
    }

    // Interface for notifying your fragment that something has happened
    public interface RowListener {
        // When the selected item has changed
        void onSelectionChanged(String key);

        /**
         * Called when the already checked row is tapped again.
         */
        void onPreview(String key);
    }
}
