/*
 * Shows a single-choice list built from a LinkedHashMap of option key to display text, as checkbox
 * rows below one separator row at position 0. The constructor copies keys and values into parallel
 * arrays in the map's insertion order, so option i appears at adapter position i + 1.
 * selectedPosition holds the chosen option index, or -1 for none. A tap or setSelectedString moves
 * the selection and rebinds the rows involved, and only taps report the new key through
 * RowListener.
 */
package com.fendebex.pulse.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendebex.pulse.R;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class StringSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {





    private RowListener mListener;
    private LinkedHashMap<String, String> optionStrings;
    /**
     * Row count is read from the live map, while keys and texts come from these copies, so the two
     * agree only while the map keeps its size after construction.
     */
    private String[] keys;
    private String[] strings;
    private RecyclerView mRecyclerView;

    public StringSelectionAdapter(RowListener theListener, LinkedHashMap<String, String> theStrings) {
        mListener = theListener;
        optionStrings = theStrings;
        Object[] keyObjectArray = theStrings.keySet().toArray();
        Object[] valueObjectArray = theStrings.values().toArray();

        // copyOf with String[].class turns the Object[] from toArray into typed String arrays of
        // the same length.
        keys = Arrays.copyOf(keyObjectArray, keyObjectArray.length, String[].class);
        strings = Arrays.copyOf(valueObjectArray, valueObjectArray.length, String[].class);

    }


    /**
     * -1 means nothing is selected. It is compared against position - 1, the option index.
     */
    private int selectedPosition = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_option_check, parent, false);
            holder = new RowViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
            holder = new SeparatorViewholder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Position 0 is the separator and has nothing to bind.
        if (position != 0) {

            final RowViewHolder rowViewHolder = ((RowViewHolder) holder);

            rowViewHolder.optionTextView.setText(strings[position - 1]);


            if (selectedPosition == (position - 1)) {
                rowViewHolder.optionCheckBox.setChecked(true);
            } else {
                rowViewHolder.optionCheckBox.setChecked(false);
            }


            rowViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already checked does nothing, so a tap can never
                    // clear the selection.
                    if (!rowViewHolder.optionCheckBox.isChecked()) {
                        rowViewHolder.optionCheckBox.setChecked(true);
                        int previousSelection = selectedPosition;
                        selectedPosition = (position - 1);
                        // The new row is checked directly, and only the old row is rebound to
                        // uncheck it. Example: moving from option 2 to option 0 refreshes position
                        // 3. With no previous selection, -1 + 1 refreshes the separator at
                        // position 0.
                        notifyItemChanged(previousSelection + 1);
                        mListener.onSelectionChanged(keys[position - 1]);

                    }

                }
            });


        }

    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return optionStrings.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;

        // Scrolls to the selected option's row when attached. Option 0 is skipped since it already
        // sits at the top, and -1 is skipped since nothing is selected.
        if (selectedPosition > 0 && selectedPosition < optionStrings.size()) {
            mRecyclerView.scrollToPosition(selectedPosition + 1);
        }

    }

    /**
     * On a matching key, moves the selection and rebinds both the old and the new row, then
     * returns true. A null or unknown key changes nothing and returns false. RowListener is not
     * called.
     */
    public boolean setSelectedString(String theKey) {

        if (theKey != null) {

            for (int i = 0; i < keys.length; i++) {
                if (theKey.equals(keys[i])) {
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

    public static class SeparatorViewholder extends RecyclerView.ViewHolder {

        TextView optionTextView;
        CheckBox optionCheckBox;


        SeparatorViewholder(View itemView) {
            super(itemView);

            optionTextView = (TextView) itemView.findViewById(R.id.optionTextView);
            optionCheckBox = (CheckBox) itemView.findViewById(R.id.optionCheckBox);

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


    public interface RowListener {
        void onSelectionChanged(String theCode);
    }


    /**
     * Returns the selected option's key, or an empty string while nothing is selected.
     */
    public String getSelectionCode() {

        if(selectedPosition >= 0 && selectedPosition < keys.length) {
            return keys[selectedPosition];
        }

        return "";
    }
}
