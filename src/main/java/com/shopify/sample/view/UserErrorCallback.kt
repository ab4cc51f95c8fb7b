package com.shopify.sample.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Hands errors the user should be told about to an observer while its lifecycle is started.
 */
class UserErrorCallback {

    private val errors = MutableLiveData<Throwable?>()

    fun notifyUserError(error: Throwable) {
        errors.value = error
    }

    fun observe(lifecycle: Lifecycle, observer: Observer<Throwable?>) {
        errors.observe(object : LifecycleOwner {
            override val lifecycle: Lifecycle = lifecycle
        }, observer)
    }
}
