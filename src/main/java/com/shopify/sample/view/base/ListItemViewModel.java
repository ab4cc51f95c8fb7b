package com.shopify.sample.view.base;

import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * One row of a list: its payload, the layout it is drawn with and the holder that binds it.
 */
public abstract class ListItemViewModel<T> {

    private final T payload;
    @LayoutRes private final int layout;

    protected ListItemViewModel(T payload, @LayoutRes int layout) {
        this.payload = payload;
        this.layout = layout;
    }

    public T payload() {
        return payload;
    }

    @LayoutRes
    public int layout() {
        return layout;
    }

    public abstract ListItemViewHolder<T, ListItemViewModel<T>> createViewHolder(
            View itemView, ListItemViewHolder.OnClickListener onClickListener);

    /** Whether other stands for the same thing, e.g. the same product. */
    public abstract boolean equalsById(ListItemViewModel other);

    /** Whether other also shows the same content. */
    public abstract boolean equalsByContent(ListItemViewModel other);
}
