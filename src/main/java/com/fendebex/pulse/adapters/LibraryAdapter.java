/*
 * Shows a fixed three-row library menu: a separator at position 0, then a rhythm library row and a
 * setlist library row. Rows are filled from string and drawable resources, and a click on either
 * row is passed to the listener as an index counted from the first real row. The listener also
 * serves as the Fragment whose resources supply the row titles.
 */
package com.fendebex.pulse.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SEPARATOR_TYPE = 0;
    private static final int ROW_TYPE = 1;

    /**
     * The listener must also be a support Fragment, because onBindViewHolder casts it to reach
     * resources; any other listener throws ClassCastException.
     */
    private final AdapterListener mAdapterListener;

    public LibraryAdapter(final AdapterListener adapterListener) {
        mAdapterListener = adapterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == SEPARATOR_TYPE) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_separator, viewGroup, false);
            viewHolder = new SeparatorViewHolder(view);
        } else {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_library_start, viewGroup, false);
            viewHolder = new SetlistStartViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final Fragment context = (Fragment) mAdapterListener;
        // Position 0 is the separator and needs no binding.
        if (i == 1) {
            final SetlistStartViewHolder setlistStartViewHolder = (SetlistStartViewHolder) viewHolder;
            setlistStartViewHolder.titleView.setText(context.getResources().getString(R.string.LIBRARY_CELL_RHYTHM_LIBRARY));
            setlistStartViewHolder.imageView.setImageResource(R.drawable.ic_rhythm_library_icon);
            setlistStartViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read when the click happens, and subtracting 1 skips the
                    // separator, so the rhythm row reports 0 and the setlist row reports 1.
                    mAdapterListener.onRowClicked(setlistStartViewHolder.getAdapterPosition() - 1);
                }
            });
        } else if (i == 2) {
            final SetlistStartViewHolder setlistStartViewHolder = (SetlistStartViewHolder) viewHolder;
            setlistStartViewHolder.titleView.setText(context.getResources().getString(R.string.LIBRARY_CELL_SETLIST_LIBRARY));
            setlistStartViewHolder.imageView.setImageResource(R.drawable.ic_setlist_library_icon);
            setlistStartViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mAdapterListener.onRowClicked(setlistStartViewHolder.getAdapterPosition() - 1);
                }
            });
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type depends only on position: the separator at 0 and a library row everywhere
        // else.
        return position == 0 ? SEPARATOR_TYPE : ROW_TYPE;
    }

    @Override
    public int getItemCount() {
        // A fixed count that matches the three positions handled in onBindViewHolder.
        return 3;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The separator needs no view references.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        SeparatorViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for both library rows. item is the whole row and serves as the click target.
     */
    public static class SetlistStartViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        View item;

        SetlistStartViewHolder(final View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            item = itemView;
        }
    }

    /**
     * Receives 0 for the rhythm library and 1 for the setlist library.
     */
    public interface AdapterListener {
        void onRowClicked(int position);
    }
}
