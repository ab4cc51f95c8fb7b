/*
 * Empty final class in the repository package; it declares no members.
 */
package com.shopify.sample.domain.repository;

public final class CollectionRepository {


}
