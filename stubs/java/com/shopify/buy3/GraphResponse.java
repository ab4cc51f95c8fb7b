// Stand-in for com.shopify.buy3.GraphResponse of Shopify's Mobile Buy SDK (not served by a registry):
// the data of a Storefront answer.
package com.shopify.buy3;

public final class GraphResponse<T> {

    private final T data;

    GraphResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
