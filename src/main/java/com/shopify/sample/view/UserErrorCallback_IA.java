/*
 * Empty final class whose body declares no fields or methods.
 */
package com.shopify.sample.view;

public final class UserErrorCallback_IA {
}
