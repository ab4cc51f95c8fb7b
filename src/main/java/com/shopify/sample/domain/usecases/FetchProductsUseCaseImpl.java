/*
 * Loads one page of a collection's products and delivers them as domain Product values. The query
 * targets the collection node by ID and asks for 10 products after the given cursor, using the
 * field selection from Query.products. The returned connection is converted with
 * Converter.convertProducts. Results come back through the handler from CallbackExecutors, and the
 * returned Cancelable is the enqueued call's cancel.
 */
package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.shopify.sample.ShopifyApplication;
import com.shopify.sample.core.UseCase;
import com.shopify.sample.data.graphql.Converter;
import com.shopify.sample.data.graphql.Query;
import com.shopify.sample.domain.model.Product;
import com.shopify.sample.util.CallbackExecutors;
import com.fendebex.commons.util.CountryCode;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class FetchProductsUseCaseImpl implements FetchProductsUseCase {

  private final GraphClient graphClient;
  private final CallbackExecutors callbackExectors;

  public FetchProductsUseCaseImpl(CallbackExecutors callbackExectors, GraphClient graphClient) {

    this.callbackExectors = callbackExectors;
    this.graphClient = graphClient;
  }

  @Override
  public UseCase.Cancelable execute(String collectionId, String cursor, int pageCount, UseCase.Callback1<List<Product>> callback, Context context) {
    Storefront.CountryCode countryCode;

    Storefront.InContextDirective inContextDirective = new Storefront.InContextDirective();
    // Uses getShopifyCountryCode, as ProductRepository does. An unrecognised code falls back to
    // getSafeCountryCode.
    try {
      countryCode = Storefront.CountryCode.valueOf(CountryCode.INSTANCE.getShopifyCountryCode(context));
      inContextDirective.country = countryCode;

    } catch(IllegalArgumentException e) {
      inContextDirective.country = ShopifyApplication.getSafeCountryCode(context);
    }


    List<Storefront.Directive> directives = new ArrayList<Storefront.Directive>();
    directives.add(inContextDirective);

    // The page size is fixed at 10 and the cursor is passed as given, whereas
    // ProductRepository.nextPage turns an empty cursor into null first.
    Storefront.QueryRootQuery query = Storefront.query(directives, rootQuery -> rootQuery
            .node(new ID(collectionId), node ->
                    node.onCollection(
                            collection -> collection.products(args -> args.first(10).after(cursor),
                                    Query::products)
                    )
            )
    );

    return graphClient.queryGraph(query).enqueue(callbackExectors.handler(), responseResult -> {
        if (responseResult instanceof GraphCallResult.Success) {
            // A null node or null data makes the chain throw NullPointerException. It is caught
            // here, as is one from the converter, and sent to onError instead of escaping the
            // callback.
            try {
                Storefront.ProductConnection products =
                        ((Storefront.Collection) ((GraphCallResult.Success<Storefront.QueryRoot>) responseResult).getResponse().getData().getNode()).getProducts();

                callback.onResponse(Converter.convertProducts(products));
            } catch (NullPointerException e) {
                callback.onError(e);
            }
        } else {
            // Any non-Success result is treated as a Failure, and its error is passed on.
            callback.onError(((GraphCallResult.Failure) responseResult).getError());
        }

        return Unit.INSTANCE;
    })::cancel;
  }

}
