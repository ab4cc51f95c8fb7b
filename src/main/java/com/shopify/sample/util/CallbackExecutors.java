package com.shopify.sample.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Where use case results are delivered: the main thread.
 */
public final class CallbackExecutors {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler handler() {
        return handler;
    }
}
