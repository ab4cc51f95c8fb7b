package com.shopify.sample.domain.usecases;

import android.content.Context;

import com.shopify.sample.core.UseCase;

/**
 * Checks a checkout by ID, passing a Boolean to the callback; returns a Cancelable.
 */
public interface FetchCheckoutStatusUseCase {
  UseCase.Cancelable execute(String checkoutId, UseCase.Callback1<Boolean> callback, Context context);
}
