/*
 * Mirrors the in-memory cart into LiveData for the cart screen, from construction until onCleared
 * disposes the subscription.
 */
package com.shopify.sample.view.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.shopify.sample.domain.model.Cart
import com.shopify.sample.domain.repository.RealCartRepository
import io.reactivex.disposables.Disposable

/**
 * The cart as the cart screen shows it, updated on every change.
 */
class CartHeaderViewModel : ViewModel() {

    private val cartData = MutableLiveData<Cart>()
    /**
     * The subject replays the current cart at once. postValue is used because edits may publish
     * from any thread.
     */
    private val subscription: Disposable = RealCartRepository.watch().subscribe { cartData.postValue(it) }

    fun getCardData(): LiveData<Cart> = cartData

    override fun onCleared() {
        subscription.dispose()
    }
}
