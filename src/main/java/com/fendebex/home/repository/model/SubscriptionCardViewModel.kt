/*
 * Holds the subscription card's display state: title, user type, trial eligibility and prices as
 * LiveData, plus plain flags for plan and renewal. setPrice updates the price LiveData and the
 * price StateFlow together, while reloadPricesFromPlayStore only raises a reload signal for
 * observers to act on. LiveData values are assigned through value, so the setters must run on the
 * main thread.
 */
package com.fendebex.home.repository.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SubscriptionCardViewModel : ViewModel() {
    private val price = MutableLiveData<String>()
    private val originalPriceWithOffer = MutableLiveData<String>()
    private val _title = MutableLiveData<String>()
    private val _userType = MutableLiveData<UserType>()
    private val _isTrialEligibility = MutableLiveData<Boolean>()
    /**
     * Starts as null until setPrice runs; being a StateFlow, setting prices equal to the current
     * model emits nothing new.
     */
    private val _priceModel = MutableStateFlow<PricesFromStoreModel?>(null)
    val priceFlow: StateFlow<PricesFromStoreModel?> get() = _priceModel.asStateFlow()
    var priceReloadStatus = MutableLiveData<Status>()
    val originalPriceWhenThereIsOffer: LiveData<String> get() = originalPriceWithOffer

    var daysSinceFirstUse: Long = 0

    var isFendebexPlus = false
    var isAutoRenewalOn = false

    fun setPrice(
        price: String,
        originalPriceWithOffer: String,
        discountBadgeTitle: String,
    ) {
        this.price.value = price
        this.originalPriceWithOffer.value = originalPriceWithOffer

        // Arguments go by position: price fills originalPrice and originalPriceWithOffer fills
        // discountedPrice.
        _priceModel.value = PricesFromStoreModel(
            price,
            originalPriceWithOffer,
            discountBadgeTitle
        )
    }

    fun getTitle(): LiveData<String> = _title

    fun setTitle(title: String) {
        _title.value = title
    }

    fun getUserType(): LiveData<UserType> {
        return _userType
    }

    fun setUserType(userType: UserType) {
        _userType.value = userType
    }

    fun isTrialEligibility(): LiveData<Boolean> {
        return _isTrialEligibility
    }

    fun setTrialEligibility(isTrialEligibility: Boolean) {
        _isTrialEligibility.value = isTrialEligibility
    }

    fun reloadPricesFromPlayStore() {
        priceReloadStatus.value = Status.TRUE
    }
}
