/*
 * Exposes the products of one collection, chosen by its name, as a paginated list of row view
 * models. Each list emitted by the inherited data() is mapped to one ProductListItemViewModel per
 * product. Every page request goes to the fetchCollections use case, with this view model passed
 * as the receiver.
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

public class CollectionProductListViewModel extends BasePaginatedListViewModel<Product> {

    private final String collectionName;
    /**
     * A fresh ArrayList is built on every emission of data(), so each new product list replaces
     * the rows rather than adding to them.
     */
    private final LiveData<List<ListItemViewModel>> items =
            Transformations.map(data(), (Function1<List<Product>, List<ListItemViewModel>>) input -> Util.reduce(
                    input, (output, next) -> {
                        output.add(new ProductListItemViewModel(next));
                        return output;
                    }, new ArrayList<>()));

    public CollectionProductListViewModel(String collectionName) {
        super();
        this.collectionName = collectionName;
    }

    public LiveData<List<ListItemViewModel>> items() {
        return items;
    }

    @Override
    protected UseCase.Cancelable onFetchData(List<Product> currentData, Context context) {
        // currentData is not read here, so every request sends the same collectionName and no
        // cursor.
        return useCases().fetchCollections().execute(collectionName, this, context);
    }
}
