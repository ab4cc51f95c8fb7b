/*
 * Feeds a fixed three-row list: a separator at position 0, the rhythm library row at 1 and the
 * setlist library row at 2. The listener passed in is also used as the host fragment for strings,
 * colors and context, and it receives row clicks as an index shifted past the separator.
 * setSongCount and setSetlistCount store a count and rebind the list; until a count is set, its
 * row keeps the subtitle text and colors the layout started with. Without the Plus entitlement a
 * row shows count/limit, turning red once the limit is reached.
 */
package com.fendebex.pulse.ui.library;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.ContextUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marks a count not yet supplied; the row then shows its layout's default subtitle.
     */
    private static final int NO_VALUE = -1;
    private static final int SEPARATOR_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private final AdapterListener mAdapterListener;

    private int songCount = NO_VALUE;
    private int setlistCount = NO_VALUE;

    public LibraryAdapter(AdapterListener listener) {
        mAdapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Position 0 is the only separator type (see getItemViewType); every other position
        // inflates row_library.
        if (viewType == SEPARATOR_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_separator, viewGroup, false);
            return new SeparatorViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_library, viewGroup, false);
            return new SetlistStartViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The listener doubles as the host fragment; a listener that is not a Fragment throws
        // ClassCastException on the first bind.
        Fragment fragment = (Fragment) mAdapterListener;
        // Position 1 is the rhythm library row.
        if (position == 1) {
            final SetlistStartViewHolder holder = (SetlistStartViewHolder) viewHolder;
            holder.titleView.setText(fragment.getResources().getString(com.fendebex.commons.R.string.LIBRARY_CELL_RHYTHM_LIBRARY));
            holder.imageView.setImageResource(R.drawable.ic_song_library);

            if (songCount != NO_VALUE) {
                String songsString = fragment.getString(com.fendebex.commons.R.string.LIBRARY_ITEM_RHYTHM);
                String string;
                // With the entitlement the subtitle is a plain count, for example 12 followed by
                // the rhythm label.
                if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                    string = String.format("%d %s", songCount, songsString);
                } else {
                    // Without it the count is shown against the limit: 12 songs with a limit of 20
                    // gives 12/20 in neutral800, while 20 of 20 switches to SBRedTextColor because
                    // the count is no longer below the limit.
                    int limit = ParseUtilities.INSTANCE.getSongLimit();
                    int color;
                    if (songCount < limit) {
                        color = ContextUtils.resolveColorAttr(fragment.requireContext(), com.fendebex.commons.R.attr.neutral800);
                    } else {
                        color = ContextUtils.resolveColorAttr(fragment.requireContext(), com.fendebex.commons.R.attr.SBRedTextColor);
                    }
                    holder.subTitleTextView.setTextColor(color);
                    string = String.format("%d/%d %s", songCount, limit, songsString);
                }
                holder.subTitleTextView.setText(string);
            } else {
                // Restoring the captured default text and colors keeps a recycled holder from
                // showing a count or red color left over from an earlier bind.
                holder.subTitleTextView.setText(holder.defaultSubTitle);
                holder.subTitleTextView.setTextColor(holder.defaultSubTitleColors);
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracting 1 skips the separator, so the rhythm row reports 0 and the
                    // setlist row reports 1.
                    mAdapterListener.onRowClicked(holder.getAdapterPosition() - 1);
                }
            });
        } else if (position == 2) {
            final SetlistStartViewHolder holder = (SetlistStartViewHolder) viewHolder;
            holder.titleView.setText(fragment.getResources().getString(com.fendebex.commons.R.string.LIBRARY_CELL_SETLIST_LIBRARY));
            holder.imageView.setImageResource(R.drawable.ic_setlist_library);

            if (setlistCount != NO_VALUE) {
                String setlistsString = fragment.getString(com.fendebex.commons.R.string.LIBRARY_ITEM_SETLIST);
                String string;
                if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
                    string = String.format("%d %s", setlistCount, setlistsString);
                } else {
                    int limit = ParseUtilities.INSTANCE.getSetlistLimit();
                    int color;
                    if (setlistCount < limit) {
                        color = ContextUtils.resolveColorAttr(fragment.requireContext(), com.fendebex.commons.R.attr.neutral800);
                    } else {
                        color = ContextUtils.resolveColorAttr(fragment.requireContext(), com.fendebex.commons.R.attr.SBRedTextColor);
                    }
                    holder.subTitleTextView.setTextColor(color);
                    string = String.format("%d/%d %s", setlistCount, limit, setlistsString);
                }
                holder.subTitleTextView.setText(string);
            } else {
                holder.subTitleTextView.setText(holder.defaultSubTitle);
                holder.subTitleTextView.setTextColor(holder.defaultSubTitleColors);
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterListener.onRowClicked(holder.getLayoutPosition() - 1);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * notifyDataSetChanged rebinds all three rows, including the row whose count did not change.
     */
    public void setSongCount(int count) {
        songCount = count;
        notifyDataSetChanged();
    }

    public void setSetlistCount(int count) {
        setlistCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Fixed size; onBindViewHolder fills only positions 1 and 2, and the separator needs no
        // binding.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return SEPARATOR_TYPE;
        else return ROW_TYPE;
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Captures the subtitle's text and colors from the freshly inflated layout so binding can
     * restore them whenever no count is known.
     */
    public static class SetlistStartViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView titleView;
        TextView subTitleTextView;
        ImageView imageView;
        CharSequence defaultSubTitle;
        ColorStateList defaultSubTitleColors;

        SetlistStartViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            imageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            subTitleTextView = (TextView) itemView.findViewById(R.id.subTitleTextView);
            defaultSubTitle = subTitleTextView.getText();
            defaultSubTitleColors = subTitleTextView.getTextColors();
            this.item = itemView;
        }
    }

    /**
     * Implemented by the host fragment; receives 0 for the rhythm row and 1 for the setlist row.
     */
    public interface AdapterListener {
        void onRowClicked(int position);
    }
}
