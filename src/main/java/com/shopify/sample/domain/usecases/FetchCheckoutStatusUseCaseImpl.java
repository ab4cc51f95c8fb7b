/*
 * Checks whether a checkout has an order by querying its node for createdAt, ready, and the
 * order's number, name and processing time. The request is enqueued on the GraphClient, and the
 * result is delivered through the handler from CallbackExecutors. The callback gets true when an
 * order exists, false otherwise, and the error on failure.
 */
package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.shopify.sample.core.UseCase;
import com.shopify.sample.util.CallbackExecutors;

import kotlin.Unit;

public final class FetchCheckoutStatusUseCaseImpl implements FetchCheckoutStatusUseCase {

  private final CallbackExecutors callbackExectors;
  private final GraphClient graphClient;

  public FetchCheckoutStatusUseCaseImpl(CallbackExecutors callbackExectors, GraphClient graphClient) {
    this.callbackExectors = callbackExectors;
    this.graphClient = graphClient;
  }

  @Override
  public UseCase.Cancelable execute(String checkoutId, UseCase.Callback1<Boolean> callback, Context context) {
    Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
        .node(new ID(checkoutId), node -> node
            .onCheckout(checkout -> checkout
                .createdAt()
                .ready()
                .order(order -> order
                    .orderNumber()
                    .name()
                    .processedAt()
                )
            )
        )
    );

    // The returned Cancelable is the enqueued call's cancel method.
    return graphClient.queryGraph(query)
        .cachePolicy(HttpCachePolicy.Default.NETWORK_ONLY)
        .enqueue(callbackExectors.handler(), responseResult -> {
          if (responseResult instanceof GraphCallResult.Success) {
            Storefront.Checkout checkout = (Storefront.Checkout) ((Storefront.QueryRoot) ((GraphCallResult.Success<Storefront.QueryRoot>) responseResult).getResponse().getData()).getNode();
            // A null node and a checkout with no order both report false, not an error.
            if (checkout != null && checkout.getOrder() != null) {
              callback.onResponse(true);
            } else {
              callback.onResponse(false);
            }
          } else {
            callback.onError(((GraphCallResult.Failure) responseResult).getError());
          }

          return Unit.INSTANCE;
        })::cancel;
  }
}
