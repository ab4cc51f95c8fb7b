/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.shopify.sample;

public final class BaseApplication_IA {

}
