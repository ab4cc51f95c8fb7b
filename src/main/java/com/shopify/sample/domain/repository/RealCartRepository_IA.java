/*
 * Empty final class; it declares no fields, methods or constructors.
 */
package com.shopify.sample.domain.repository;

public final class RealCartRepository_IA {
}
