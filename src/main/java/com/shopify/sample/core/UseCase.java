/*
 * Declares the callback shapes for asynchronous work: a cancel handle, and callbacks that share
 * one error path but whose success call carries nothing, one value or two.
 */
package com.shopify.sample.core;

import androidx.annotation.NonNull;

public interface UseCase {

    interface Cancelable {
        void cancel();
    }

    interface Callback {
        void onError(@NonNull Throwable throwable);
    }

    interface Callback0 extends Callback{
        void onResponse();
    }

    interface Callback1<T> extends Callback {
        void onResponse(@NonNull T data);
    }

    interface Callback2<T1, T2> extends Callback {
        void onResponse(@NonNull T1 productData, @NonNull T2 pageInfoData);
    }
}
