/*
 * Builds the field selections for Storefront GraphQL queries by filling in the SDK query builder
 * objects that the caller passes in. collections and products select each edge's cursor and node
 * plus pageInfo.hasNextPage, which together support paging. The private collection and product
 * helpers describe a single node. shop selects the store name and its payment settings. No request
 * is sent here; each method only adds fields to the given builder.
 */
package com.shopify.sample.data.graphql;

import com.shopify.buy3.Storefront;

public final class Query {

    private static void collection(Storefront.CollectionQuery query) {
        query
            .title()
            .description()
            .image(image -> image
                .src()
            );
    }

    public static void collections(Storefront.CollectionConnectionQuery query) {
        query
            .edges(edge -> edge
                .cursor()
                .node(Query::collection)
            )
            .pageInfo(pageInfo -> pageInfo
                .hasNextPage()
            );
    }

    private static void product(Storefront.ProductQuery query) {
        query
            .title()
            .images(arguments -> arguments
                    .first(1),
                imageConnection -> imageConnection
                    .edges(imageEdge -> imageEdge
                        .node(imageNode -> imageNode
                            .src()
                        )
                    )
            )
            .variants(arguments -> arguments
                    .first(1),
                variantConnection -> variantConnection
                    .edges(variantEdge -> variantEdge
                        .node(variantNode -> variantNode
                            .price(price -> price
                                .amount()
                                .currencyCode()
                            )
                        )
                    )
            )
            .tags();
    }

    public static void products(Storefront.ProductConnectionQuery query) {
        query
            .edges(edge -> edge
                .cursor()
                .node(Query::product)
            )
            .pageInfo(pageInfo -> pageInfo
                .hasNextPage()
            );
    }

    public static void shop(Storefront.ShopQuery query) {
        query
            .name()
            .paymentSettings(paymentSettings -> paymentSettings
                .countryCode()
                .acceptedCardBrands()
            );
    }

    private Query() {}

}
