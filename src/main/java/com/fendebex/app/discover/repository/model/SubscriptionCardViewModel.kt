/*
 * Holds subscription card state in LiveData fields; setters write them and getters expose them to
 * observers as read-only LiveData. setPrice writes the current and pre-offer prices both singly
 * and combined into one PricesFromStoreModel, which getPrice exposes. reloadPricesFromPlayStore
 * sets priceReloadStatus to TRUE; setting TRUE again still notifies observers, because LiveData
 * dispatches every set.
 */
package com.fendebex.app.discover.repository.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SubscriptionCardViewModel : ViewModel() {

  private val price = MutableLiveData<String>()
  private val originalPriceWithOffer = MutableLiveData<String>()
  private val title = MutableLiveData<String>()
  private val userType = MutableLiveData<UserType>()
  private val isTrialEligibility = MutableLiveData<Boolean>()
  private val priceModel = MutableLiveData<PricesFromStoreModel>()
  var priceReloadStatus = MutableLiveData<Status>()

  fun getPrice(): LiveData<PricesFromStoreModel> {
    return priceModel
  }

  fun getOriginalPriceWhenThereIsOffer(): LiveData<String> {
    return originalPriceWithOffer
  }

  /**
   * Uses setValue, so it must run on the main thread; each call gives getPrice observers one new
   * PricesFromStoreModel.
   */
  fun setPrice(price: String, originalPriceWithOffer: String) {
    this.price.value = price
    this.originalPriceWithOffer.value = originalPriceWithOffer
    priceModel.value = PricesFromStoreModel(price, originalPriceWithOffer)
  }

  fun getTitle(): LiveData<String> {
    return title
  }

  fun setTitle(title: String) {
    this.title.value = title
  }

  fun getUserType(): LiveData<UserType> {
    return userType
  }

  fun setUserType(userType: UserType) {
    this.userType.value = userType
  }

  fun isTrialEligibility(): LiveData<Boolean> {
    return isTrialEligibility
  }

  fun setTrialEligibility(isTrialEligibility: Boolean) {
    this.isTrialEligibility.value = isTrialEligibility
  }

  fun reloadPricesFromPlayStore() {
    priceReloadStatus.value = Status.TRUE
  }

}
