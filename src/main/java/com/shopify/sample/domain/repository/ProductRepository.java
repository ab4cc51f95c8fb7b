/*
 * Reads product data from the Storefront GraphQL API and returns it as RxJava Singles whose call
 * runs on the io scheduler. Both methods use the one GraphClient given to the constructor. Each
 * attaches an InContextDirective whose country comes from
 * CountryCode.INSTANCE.getShopifyCountryCode. nextPage walks a collection's products a page at a
 * time by cursor, and product fetches a single product by node ID. In both, the caller supplies
 * the field selection as a query definition.
 */
package com.shopify.sample.domain.repository;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.shopify.sample.RxUtil;
import com.shopify.sample.ShopifyApplication;
import com.shopify.sample.util.Util;
import com.fendebex.commons.util.CountryCode;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Domain layer repository that provides API for accessing Product related data.
 */
public final class ProductRepository {

    /**
     * Shared by both queries; the constructor rejects null through Util.checkNotNull.
     */
    private final GraphClient graphClient;

    public ProductRepository(GraphClient graphClient) {
        this.graphClient = Util.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Queries the node with collectionId as a Collection and asks for the first pageSize products
     * after cursor, using the caller's field selection. The result is mapped from QueryRoot to the
     * node, from the node to its ProductConnection, and from that to its edge list. A null or
     * empty cursor is sent as null, so the page starts at the first product: cursor "" with
     * pageSize 20 returns the first 20 edges.
     */
    public Single<List<Storefront.ProductEdge>> nextPage(String collectionId, String cursor, int pageSize,
                                           Storefront.ProductConnectionQueryDefinition query,
                                           Context context) {
        Util.checkNotNull(collectionId, "collectionId == null");
        Util.checkNotNull(query, "query == null");
        Storefront.CountryCode countryCode;
        Storefront.InContextDirective inContextDirective = new Storefront.InContextDirective();
        // valueOf throws IllegalArgumentException when the resolved code is not a
        // Storefront.CountryCode constant. In that case getSafeCountryCode supplies the country.
        try {
            countryCode = Storefront.CountryCode.valueOf(CountryCode.INSTANCE.getShopifyCountryCode(context));
            inContextDirective.country = countryCode;

        } catch(IllegalArgumentException e) {
            inContextDirective.country = ShopifyApplication.getSafeCountryCode(context);
        }

        List<Storefront.Directive> directives = new ArrayList<Storefront.Directive>();
        directives.add(inContextDirective);
        return RxUtil.rxGraphQueryCall(graphClient.queryGraph(Storefront.query(directives, rootQuery -> rootQuery
                    .node(new ID(collectionId), node -> node
                        .onCollection(collection -> collection
                                .products(args -> args
                                        .first(pageSize)
                                        .after(TextUtils.isEmpty(cursor) ? null : cursor), query)
                        )
                    )
            )
            )
        )
                .map(Storefront.QueryRoot::getNode)
                .map(node -> ((Storefront.Collection) node).getProducts())
                .map(Storefront.ProductConnection::getEdges)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches one product node by ID with the caller's selection and casts the node to Product.
     * Unlike nextPage, the country lookup here is not wrapped in a try, so an unrecognised code
     * makes valueOf throw IllegalArgumentException from this call itself, before any Single is
     * returned.
     */
    public Single<Storefront.Product> product(String productId,
                                              Storefront.ProductQueryDefinition query,
                                              Context context) {
        Util.checkNotNull(productId, "productId == null");
        Util.checkNotNull(query, "query == null");
        Storefront.CountryCode countryCode;
        countryCode = Storefront.CountryCode.valueOf(CountryCode.INSTANCE.getShopifyCountryCode(context));

        Storefront.InContextDirective inContextDirective = new Storefront.InContextDirective();
        inContextDirective.country = countryCode;

        List<Storefront.Directive> directives = new ArrayList<Storefront.Directive>();
        directives.add(inContextDirective);

        return RxUtil.rxGraphQueryCall(graphClient.queryGraph(Storefront.query(directives, rootQuery -> rootQuery
                        .node(new ID(productId), node -> node
                                .onProduct(query)
                        )
                )
        ))
                .map(Storefront.QueryRoot::getNode)
                .map(node -> ((Storefront.Product) node))
                .subscribeOn(Schedulers.io());
    }

}
