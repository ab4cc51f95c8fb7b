package com.shopify.sample.view

import androidx.lifecycle.MutableLiveData

/**
 * Whether a request is running, for a progress indicator.
 */
class ProgressLiveData : MutableLiveData<ProgressLiveData.Progress>() {

    data class Progress(val show: Boolean)

    fun show() {
        value = Progress(true)
    }

    fun hide() {
        value = Progress(false)
    }
}
