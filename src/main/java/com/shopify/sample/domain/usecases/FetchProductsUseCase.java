package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.sample.core.UseCase;
import com.shopify.sample.domain.model.Product;

import java.util.List;

/**
 * Loads a page of a collection's products after a cursor and hands them to the callback; the
 * Cancelable stops it.
 */
public interface FetchProductsUseCase {
  UseCase.Cancelable execute(String collection, String cursor, int pageCount, UseCase.Callback1<List<Product>> callback, Context context);
}
