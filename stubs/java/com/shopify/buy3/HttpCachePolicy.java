// Stand-in for com.shopify.buy3.HttpCachePolicy of Shopify's Mobile Buy SDK (not served by a registry).
// The stand-in client keeps no HTTP cache, so every call goes to the network.
package com.shopify.buy3;

public interface HttpCachePolicy {

    enum Default implements HttpCachePolicy {
        /** Always asks the server, never a stored answer. */
        NETWORK_ONLY
    }
}
