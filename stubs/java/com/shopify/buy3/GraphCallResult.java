// Stand-in for com.shopify.buy3.GraphCallResult of Shopify's Mobile Buy SDK (not served by a registry):
// what an enqueued Storefront call hands to its callback.
package com.shopify.buy3;

public abstract class GraphCallResult<T> {

    private GraphCallResult() {}

    public static final class Success<T> extends GraphCallResult<T> {
        private final GraphResponse<T> response;

        Success(GraphResponse<T> response) {
            this.response = response;
        }

        public GraphResponse<T> getResponse() {
            return response;
        }
    }

    public static final class Failure<T> extends GraphCallResult<T> {
        private final GraphError error;

        Failure(GraphError error) {
            this.error = error;
        }

        public GraphError getError() {
            return error;
        }
    }
}
