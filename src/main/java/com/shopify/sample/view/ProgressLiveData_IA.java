/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.shopify.sample.view;

public final class ProgressLiveData_IA {
}
