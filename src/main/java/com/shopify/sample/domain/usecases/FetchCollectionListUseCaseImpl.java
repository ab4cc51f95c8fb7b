/*
 * Loads up to 50 collections and turns them into CollectionListItem values. The query asks for
 * each collection's title and description, plus the title of only its first product. The country
 * is always taken from getSafeCountryCode. On success, collections lacking an ID or title, or
 * having no products, are dropped, and the rest go to the callback in response order. A failure
 * goes to onError.
 */
package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.sample.ShopifyApplication;
import com.shopify.sample.core.UseCase;
import com.shopify.sample.domain.model.CollectionListItem;
import com.shopify.sample.util.CallbackExecutors;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class FetchCollectionListUseCaseImpl implements FetchCollectionListUseCase {

  /**
   * Only the first 50 collections are requested and no cursor is used, so any further collections
   * never reach the list.
   */
  private static final int COLLECTIONS_PAGE_SIZE = 50;

  private final GraphClient graphClient;
  private final CallbackExecutors callbackExecutors;

  public FetchCollectionListUseCaseImpl(CallbackExecutors callbackExecutors, GraphClient graphClient) {
    this.callbackExecutors = callbackExecutors;
    this.graphClient = graphClient;
  }

  @Override
  public UseCase.Cancelable execute(Context context, UseCase.Callback1<List<CollectionListItem>> callback) {
    Storefront.InContextDirective inContextDirective = new Storefront.InContextDirective();
    // The country comes straight from getSafeCountryCode, with no attempt at CountryCode.INSTANCE
    // first as the other use cases make.
    Storefront.CountryCode countryCode = ShopifyApplication.getSafeCountryCode(context);
    inContextDirective.country = countryCode;
    List<Storefront.Directive> directives = new ArrayList<Storefront.Directive>();
    directives.add(inContextDirective);

    Storefront.QueryRootQuery query = Storefront.query(directives, rootQuery -> rootQuery
        .collections(args -> args.first(COLLECTIONS_PAGE_SIZE), collectionEdgesQuery -> collectionEdgesQuery
            .edges(collectionEdgeQuery -> collectionEdgeQuery
                .node(collectionQuery -> collectionQuery
                    .title()
                    .description()
                    .products(args -> args
                                    .first(1),
                            productsQuery -> productsQuery
                            .edges(productEdgeQuery -> productEdgeQuery.node(productNodeQuery -> productNodeQuery.title())))
                )

            )
        )
    );

    return graphClient.queryGraph(query)
        .enqueue(callbackExecutors.handler(), responseResult -> {
          if (responseResult instanceof GraphCallResult.Success) {
            Storefront.CollectionConnection collectionConnection = ((GraphCallResult.Success<Storefront.QueryRoot>) responseResult)
                .getResponse()
                .getData()
                .getCollections();


            // A null connection or null edge list leaves this empty, and the empty list is still
            // sent to onResponse rather than reported as an error.
            List<CollectionListItem> collectionListItems = new ArrayList<>();
            if (null != collectionConnection) {
              if (collectionConnection.getEdges() != null) {
                for (Storefront.CollectionEdge edge : collectionConnection.getEdges()) {
                  Storefront.Collection collection = edge.getNode();
                  // Keep flag for this edge: cleared when the node, its ID or its title is
                  // missing, or when the product edge list is null or empty. For example, a titled
                  // collection with zero products is skipped.
                  boolean hasProducts = true;

                  if (collection == null || collection.getId() == null || collection.getTitle() == null) {
                    hasProducts = false;
                  }

                  if (hasProducts && (collection.getProducts() == null || collection.getProducts().getEdges() == null || collection.getProducts().getEdges().isEmpty())) {
                    hasProducts = false;
                  }

                  if (hasProducts) {
                    String description = null;
                    if (collection.getDescription() != null) {
                      description = collection.getDescription();
                    }

                    // The ID is stored in its string form, and a null description passes through
                    // as null.
                    collectionListItems.add(new CollectionListItem(collection.getId().toString(), collection.getTitle(), description, null));
                  }
                }
              }
            }

            callback.onResponse(collectionListItems);
          } else {
            callback.onError(((GraphCallResult.Failure) responseResult).getError());
          }

          return Unit.INSTANCE;
        })::cancel;
  }
}
