/*
 * Turns Storefront product connections returned by GraphQL into lists of domain Product objects,
 * one Product per edge, in edge order. convertProducts copies the id, title, cursor, tags, an
 * image source and a variant price, which are the fields that Query.products requests.
 * convertToProtectionProducts keeps only the id, title and description. Both methods are static
 * and keep no state, and the private constructor prevents instances.
 */
package com.shopify.sample.data.graphql;

import androidx.annotation.NonNull;

import com.shopify.buy3.Storefront;
import com.shopify.sample.domain.model.Product;
import com.shopify.sample.util.Util;

import java.util.ArrayList;
import java.util.List;

public final class Converter {

    /**
     * An empty edge list yields an empty list. A node with no image or variant connection passes
     * null edges to Util.reduce.
     */
    public static List<Product> convertProducts(@NonNull final Storefront.ProductConnection connection) {
        final List<Product> products = new ArrayList<>();

        Product product;

        String id, title, image, cursor;
        List<String> tags;
        Storefront.MoneyV2 priceMoney;

        for (final Storefront.ProductEdge productEdge : connection.getEdges()) {

            final Storefront.Product node = productEdge.getNode();

            final List<Storefront.ImageEdge> imageEdges =
                    node.getImages() != null ? node.getImages().getEdges() : null;

            final List<Storefront.ProductVariantEdge> priceEdges =
                    node.getVariants() != null ? node.getVariants().getEdges() : null;

            id = node.getId().toString();
            title = node.getTitle();
            // The cursor comes from the edge, not the node, because it marks this product's
            // position within the connection.
            cursor = productEdge.getCursor();
            tags = node.getTags();
            // The lambda ignores carry and returns each edge's src, so the fold ends on the last
            // image's source, starting from null. Query.product asks for first(1), so at most one
            // image is present.
            image = Util.reduce(imageEdges, (carry, imageEdge) -> imageEdge.getNode().getSrc(), null);

            // Price uses the same pattern: the last variant's price wins, starting from an empty
            // MoneyV2.
            priceMoney = Util.reduce(priceEdges,
                    (carry, priceEdge) -> priceEdge.getNode().getPrice(), new Storefront.MoneyV2());

            product = new Product(id, title, image, priceMoney, cursor, tags);

            products.add(product);
        }

        return products;
    }

    public static List<Product> convertToProtectionProducts(@NonNull final Storefront.ProductConnection connection) {
        final List<Product> products = new ArrayList<>();

        Product product;

        String id, title, description;

        for (final Storefront.ProductEdge productEdge : connection.getEdges()) {

            final Storefront.Product node = productEdge.getNode();

            final List<Storefront.ImageEdge> imageEdges =
                    node.getImages() != null ? node.getImages().getEdges() : null;

            final List<Storefront.ProductVariantEdge> priceEdges =
                    node.getVariants() != null ? node.getVariants().getEdges() : null;

            id = node.getId().toString();
            title = node.getTitle();
            description = node.getDescription();


            // Uses the three-argument Product constructor, so no image, price, cursor or tags are
            // passed here.
            product = new Product(id, title, description);

            products.add(product);
        }

        return products;
    }

    private Converter() {}

}
