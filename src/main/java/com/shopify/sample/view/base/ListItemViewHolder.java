package com.shopify.sample.view.base;

/**
 * Binds a row's views to the item model shown in it; the row may be rebound to other models.
 */
public abstract class ListItemViewHolder<T, M extends ListItemViewModel<T>> {

    public interface OnClickListener {
        void onClick(ListItemViewModel itemModel);
    }

    private final OnClickListener onClickListener;
    private M itemModel;

    protected ListItemViewHolder(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void bindModel(M model, int position) {
        itemModel = model;
    }

    /** The model bound now. */
    public M itemModel() {
        return itemModel;
    }

    public OnClickListener onClickListener() {
        return onClickListener;
    }
}
