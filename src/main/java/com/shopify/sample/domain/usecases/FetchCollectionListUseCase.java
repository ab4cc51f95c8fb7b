package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.sample.core.UseCase;
import com.shopify.sample.domain.model.CollectionListItem;

import java.util.List;

/**
 * Loads collection list items and hands them to the callback; the returned Cancelable can stop the
 * request.
 */
public interface FetchCollectionListUseCase {
  UseCase.Cancelable execute(Context context, UseCase.Callback1<List<CollectionListItem>> callback);
}
