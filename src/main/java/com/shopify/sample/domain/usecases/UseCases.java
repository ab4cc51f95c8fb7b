package com.shopify.sample.domain.usecases;

/**
 * One accessor per use case: collection list, products, collections and checkout status.
 */
public interface UseCases {
  FetchCollectionListUseCase fetchCollectionList();
  FetchProductsUseCase fetchProducts();
  FetchCollectionsUseCase fetchCollections();

  FetchCheckoutStatusUseCase fetchCheckout();
}
