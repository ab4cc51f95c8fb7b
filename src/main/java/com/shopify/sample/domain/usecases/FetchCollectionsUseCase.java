package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.sample.core.UseCase;
import com.shopify.sample.domain.model.Product;

import java.util.List;

/**
 * Given a collection ID, delivers that collection's products to the callback; the returned
 * Cancelable stops the request.
 */
public interface FetchCollectionsUseCase {
  UseCase.Cancelable execute(String collectionName, UseCase.Callback1<List<Product>> callback, Context context);
}
