/*
 * Grid of a collection's products that takes its rows from ProductListViewModel.items() and asks
 * the model for the next page when a downward scroll nears the end. bindViewModel makes a fresh
 * adapter around the click listener each time it is called.
 */
package com.shopify.sample.view.products;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.sample.view.base.ListItemAdapter;
import com.shopify.sample.view.base.ListItemViewHolder;

/**
 * A collection's products in two columns. Scrolling near the end asks for the next page.
 */
public class ProductListView extends RecyclerView {

    /**
     * Sets both the grid's span and how close to the end a scroll must get.
     */
    private static final int COLUMNS = 2;

    public ProductListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
    }

    public void bindViewModel(ProductListViewModel viewModel, LifecycleOwner owner,
                              ListItemViewHolder.OnClickListener onProductClickListener) {
        ListItemAdapter adapter = new ListItemAdapter(onProductClickListener);
        setAdapter(adapter);
        viewModel.items().observe(owner, adapter::setItems);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                // With 20 items, a downward scroll whose last visible position is 18 or more calls
                // fetchNextPage, once for each such scroll event.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - COLUMNS) {
                    viewModel.fetchNextPage(getContext());
                }
            }
        });
    }
}
