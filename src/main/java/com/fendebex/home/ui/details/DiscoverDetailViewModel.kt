/*
 * Loads one discover entry by id through the repository and publishes the sections of its first
 * returned card to observers of cardsLiveData. fetchFromRepository hands the repository the shared
 * resultListener: success posts the sections, and error only logs, so observers keep whatever
 * value they had.
 */
package com.fendebex.home.ui.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.ParseException
import com.fendebex.commons.util.SbLog
import com.fendebex.home.repository.DiscoverRepository
import com.fendebex.home.repository.datasource.DiscoverParseResultListener
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContent

class DiscoverDetailViewModel(val repository: DiscoverRepository) : ViewModel() {

    private val TAG = javaClass.simpleName

    var cardsLiveData = MutableLiveData<ArrayList<DiscoverCardContent>>()

    fun fetchFromRepository(id: String) {
        repository.loadDataWithId(id, resultListener)
    }

    private val resultListener = object : DiscoverParseResultListener {
        override fun success(dataList: ArrayList<DiscoverCard>) {
            // Only the sections of the first card are published
            val data: ArrayList<DiscoverCardContent>? = dataList[0].sections
            // postValue hands the value over to the main thread, so the listener may be called
            // from any thread. If the card has no sections, null is posted.
            cardsLiveData.postValue(data)
        }

        override fun error(e: ParseException) {
            SbLog.loge(TAG, "No Data!")
        }
    }
}
