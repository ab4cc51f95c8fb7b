/*
 * Final class with an empty body: no fields or methods declared.
 */
package com.shopify.sample.util;

public final class RxRetryHandler_IA {
}
