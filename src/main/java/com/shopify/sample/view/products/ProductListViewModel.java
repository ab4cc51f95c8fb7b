/*
 * Exposes the products of one collection, chosen by its id, as a paginated list of row view
 * models. Each list emitted by data() is mapped to ProductListItemViewModel rows. Each fetch asks
 * the fetchProducts use case for products after the cursor of the current data, with this view
 * model passed as the receiver.
 */
package com.shopify.sample.view.products;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.shopify.sample.core.UseCase;
import com.shopify.sample.domain.model.Product;
import com.shopify.sample.util.Util;
import com.shopify.sample.view.base.BasePaginatedListViewModel;
import com.shopify.sample.view.base.ListItemViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class ProductListViewModel extends BasePaginatedListViewModel<Product> {

    private final String collectionId;
    /**
     * Rebuilt on every emission of data(), one row per product.
     */
    private final LiveData<List<ListItemViewModel>> items =
            Transformations.map(data(), (Function1<List<Product>, List<ListItemViewModel>>) input -> Util.reduce(
                    input, (output, next) -> {
                        output.add(new ProductListItemViewModel(next));
                        return output;
                    }, new ArrayList<>()));

    public ProductListViewModel(String collectionId) {
        super();
        this.collectionId = collectionId;
    }

    public LiveData<List<ListItemViewModel>> items() {
        return items;
    }

    @Override
    protected UseCase.Cancelable onFetchData(List<Product> currentData, Context context) {
        // The reducer discards its accumulator and returns each product's cursor, so the cursor of
        // the latest product visited is kept. An empty list leaves the null seed, which is then
        // passed on as the cursor.
        final String cursor = Util.reduce(currentData, (output, next) -> next.cursor, null);
        return useCases().fetchProducts().execute(collectionId, cursor, 10, this, context);
    }
}
