// Stand-in for com.shopify.graphql.support.ID of Shopify's GraphQL support library (not served by a
// registry): the opaque id of a Storefront object, as written in a query and read from an answer.
package com.shopify.graphql.support;

public final class ID {

    private final String id;

    public ID(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id can't be null");
        }
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ID && ((ID) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
