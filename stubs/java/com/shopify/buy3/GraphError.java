// Stand-in for com.shopify.buy3.GraphError of Shopify's Mobile Buy SDK (not served by a registry): why a
// Storefront call failed (network, HTTP status, GraphQL errors or an unreadable answer).
package com.shopify.buy3;

public class GraphError extends Exception {

    public GraphError(String message) {
        super(message);
    }

    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
