/*
 * Finds one collection by ID and delivers its products, converted by
 * Converter.convertToProtectionProducts. The query reads the first 10 collections and, for each,
 * the first 10 products' title, product type and description. The country comes from
 * getCountryCode, or from getSafeCountryCode when that code is rejected. The match is made on the
 * client by comparing each collection's ID string with collectionId.
 */
package com.shopify.sample.domain.usecases;

import android.content.Context;
import android.util.Log;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.sample.ShopifyApplication;
import com.shopify.sample.core.UseCase;
import com.shopify.sample.data.graphql.Converter;
import com.shopify.sample.domain.model.Product;
import com.shopify.sample.util.CallbackExecutors;
import com.fendebex.commons.util.CountryCode;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class FetchCollectionsUseCaseImpl implements FetchCollectionsUseCase {

  private final GraphClient graphClient;
  private final CallbackExecutors callbackExectors;

  public FetchCollectionsUseCaseImpl(CallbackExecutors callbackExectors, GraphClient graphClient) {
    this.callbackExectors = callbackExectors;
    this.graphClient = graphClient;
  }

  @Override
  public UseCase.Cancelable execute(String collectionId, UseCase.Callback1<List<Product>> callback, Context context) {
    Storefront.CountryCode countryCode;

    Storefront.InContextDirective inContextDirective = new Storefront.InContextDirective();
    // Uses getCountryCode. A code valueOf rejects falls back to getSafeCountryCode.
    try {
      countryCode = Storefront.CountryCode.valueOf(CountryCode.INSTANCE.getCountryCode(context));
      inContextDirective.country = countryCode;

    } catch(IllegalArgumentException e) {
      inContextDirective.country = ShopifyApplication.getSafeCountryCode(context);
    }


    List<Storefront.Directive> directives = new ArrayList<Storefront.Directive>();
    directives.add(inContextDirective);

    // Only these first 10 collections are searched, so a collection beyond them is never matched,
    // and at most 10 of its products are fetched.
    Storefront.QueryRootQuery query = Storefront.query(directives, rootQuery -> rootQuery
          .collections(args -> args.first(10), (collectionEdgesQuery) -> collectionEdgesQuery
              .edges((collectionEdgeQuery) -> collectionEdgeQuery
                  .node((collectionQuery) -> collectionQuery
                        .title()
                      .products(args -> args.first(10), (productsQuery) -> productsQuery
                          .edges((productEdgeQuery) -> productEdgeQuery.node(productQuery -> productQuery.title().productType().description())))
                  )

              )
          )
    );
    return graphClient.queryGraph(query).enqueue(callbackExectors.handler(), responseResult -> {
          if (responseResult instanceof GraphCallResult.Success) {

              Storefront.CollectionConnection collectionConnections = ((GraphCallResult.Success<Storefront.QueryRoot>) responseResult).getResponse().getData().getCollections();


               if (collectionConnections != null) {
                   // Every edge is checked and onResponse fires once per match. Zero matches or a
                   // null connection leave the callback uncalled, and duplicate IDs would call it
                   // more than once.
                   for (int i = 0; i < collectionConnections.getEdges().size(); i++) {

                        Storefront.Collection collection = collectionConnections.getEdges().get(i).getNode();

                      // Logs each scanned ID at debug level under the tag shown.
                      Log.d("MC_", "the collection id is " + collection.getId());
                      // IDs are compared as strings, so collectionId must match the exact form
                      // that ID.toString produces.
                      if (collection.getId() != null && collection.getId().toString().equals(collectionId)) {
                          callback.onResponse(Converter.convertToProtectionProducts(collection.getProducts()));
                      }
                  }
             }
          } else  if (responseResult instanceof GraphCallResult.Failure) {
            callback.onError(((GraphCallResult.Failure) responseResult).getError());
          }

          // The lambda is a Kotlin function type, so it must return Unit.INSTANCE.
          return Unit.INSTANCE;
        })::cancel;
  }
}
