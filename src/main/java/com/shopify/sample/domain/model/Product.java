/*
 * Holds one product for collection lists, built either as a priced list row or as a bare id, title
 * and description entry. equalsById matches entries for the same product, while equals and
 * hashCode compare every field. So two copies that differ only in price or a tag are the same
 * product but not equal.
 */
package com.shopify.sample.domain.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shopify.buy3.Storefront;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One product of a collection's list: a list row (id, title, image, price, cursor, tags) or a
 * protection plan (id, title, description).
 */
public final class Product {
    @NonNull public final String id;
    @NonNull public final String title;
    @Nullable public final String description;
    @Nullable public final String image;
    @NonNull public final Storefront.MoneyV2 price;
    @Nullable public final String cursor;
    @NonNull public final List<String> tags;

    public Product(@NonNull String id, @NonNull String title, @Nullable String image,
                   @NonNull Storefront.MoneyV2 price, @Nullable String cursor, @Nullable List<String> tags) {
        this.id = id;
        this.title = title;
        this.description = null;
        this.image = image;
        this.price = price;
        this.cursor = cursor;
        // A missing tag list becomes an empty one, so tags is never null and equals and hashCode
        // can use it directly.
        this.tags = tags != null ? tags : Collections.emptyList();
    }

    public Product(@NonNull String id, @NonNull String title, @Nullable String description) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = null;
        // This form has no price, so a fresh MoneyV2 keeps price non-null for equals and hashCode.
        this.price = new Storefront.MoneyV2();
        this.cursor = null;
        this.tags = Collections.emptyList();
    }

    public boolean equalsById(@Nullable Product other) {
        return other != null && id.equals(other.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Product)) return false;
        Product other = (Product) o;
        return id.equals(other.id)
            && title.equals(other.title)
            && Objects.equals(description, other.description)
            && Objects.equals(image, other.image)
            && Objects.equals(price.getAmount(), other.price.getAmount())
            && price.getCurrencyCode() == other.price.getCurrencyCode()
            && Objects.equals(cursor, other.cursor)
            && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        // The currency code is left out of the hash, but equals also checks it, so equal products
        // still hash alike.
        return Objects.hash(id, title, description, image, price.getAmount(), cursor, tags);
    }
}
