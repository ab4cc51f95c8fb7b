package com.fendebex.discover.repository.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Subscription state the discover screens read, shared through the activity. The values stay
 * empty until something sets them; reloadPricesFromPlayStore only asks for a reload.
 */
class SubscriptionCardViewModel : ViewModel() {
    private val title = MutableLiveData<String>()
    private val trialEligibility = MutableLiveData<Boolean>()
    private val priceModel = MutableStateFlow<PricesFromStoreModel?>(null)
    val userType: LiveData<UserType> = MutableLiveData()
    val priceReloadStatus = MutableLiveData<Status>()

    var daysSinceFirstUse: Long = 0
    var isFendebexPlus = false
    var isAutoRenewalOn = false

    fun getPriceFlow(): StateFlow<PricesFromStoreModel?> = priceModel

    fun getTitle(): LiveData<String> = title

    fun isTrialEligibility(): LiveData<Boolean> = trialEligibility

    fun reloadPricesFromPlayStore() {
        priceReloadStatus.value = Status.TRUE
    }
}
