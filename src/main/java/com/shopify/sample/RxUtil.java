package com.shopify.sample;

import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import io.reactivex.Single;

/**
 * Rx wrappers of Storefront calls.
 */
public final class RxUtil {

    /**
     * Runs the call on the subscribing thread when subscribed, and cancels it on dispose. A
     * GraphError fails the Single.
     */
    public static Single<Storefront.QueryRoot> rxGraphQueryCall(GraphCall<Storefront.QueryRoot> call) {
        return Single.create(emitter -> {
            emitter.setCancellable(call::cancel);
            try {
                emitter.onSuccess(call.execute().getData());
            } catch (GraphError e) {
                emitter.tryOnError(e);
            }
        });
    }

    private RxUtil() {}
}
