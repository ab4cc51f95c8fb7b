/*
 * Final class with no members: no fields, methods or constructors.
 */
package com.shopify.sample.view;

public final class ScreenRouter_IA {
}
