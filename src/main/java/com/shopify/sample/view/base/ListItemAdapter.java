/*
 * Backs a RecyclerView with ListItemViewModel rows. setItems diffs the shown list against the new
 * one using each model's equalsById and equalsByContent, then swaps the list and sends only the
 * changes. Each row's layout doubles as its view type, so onCreateViewHolder inflates that layout.
 * The first model bound to a row creates the holder that binds the row from then on.
 */
package com.shopify.sample.view.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows item models in a RecyclerView, each with its own layout and holder. A new list is compared
 * with the shown one by id and content, so only changed rows are redrawn.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.RowHolder> {

    private final ListItemViewHolder.OnClickListener onClickListener;
    private List<ListItemViewModel> items = new ArrayList<>();

    public ListItemAdapter(ListItemViewHolder.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setItems(List<ListItemViewModel> newItems) {
        final List<ListItemViewModel> oldItems = items;
        // A copy is kept, so later changes to the caller's list do not reach the adapter without a
        // new diff. Null shows an empty list.
        final List<ListItemViewModel> nextItems = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return nextItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equalsById(nextItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equalsByContent(nextItems.get(newPosition));
            }
        });
        // The list is swapped before dispatching, so the adapter's size and rows match the
        // positions the diff reports.
        items = nextItems;
        diff.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).layout();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int layout) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ListItemViewModel model = items.get(position);
        // A holder is made only once per row. Rows are reused only for the same view type, that is
        // the same layout, and that holder then rebinds each later model.
        if (holder.itemHolder == null) {
            holder.itemHolder = model.createViewHolder(holder.itemView, onClickListener);
        }
        holder.itemHolder.bindModel(model, position);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        ListItemViewHolder itemHolder;

        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
