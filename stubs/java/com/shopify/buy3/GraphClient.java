// Stand-in for com.shopify.buy3.GraphClient of Shopify's Mobile Buy SDK (not served by a registry). It
// posts the query text the Storefront builders wrote to <storefront url>api/graphql.json over HTTP
// (OkHttp) and reads the JSON answer into the Storefront models. The app hands it the storefront URL
// (see com.shopify.sample.ShopifyApplication.storefrontUrl).
package com.shopify.buy3;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class GraphClient {

    private final OkHttpClient httpClient = new OkHttpClient();
    private final HttpUrl endpoint;

    public GraphClient(String storefrontUrl) {
        endpoint = HttpUrl.get(storefrontUrl).resolve("api/graphql.json");
    }

    public GraphCall<Storefront.QueryRoot> queryGraph(Storefront.QueryRootQuery query) {
        return new GraphCall<>(httpClient, endpoint, query.toString(), Storefront.QueryRoot::new);
    }
}
