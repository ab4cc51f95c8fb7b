/*
 * Loads a card by id through the repository and publishes that card's sections as the screen's
 * card list. The listener uses postValue, so it can run off the main thread. Errors are only
 * logged and leave the live data unchanged.
 */
package com.fendebex.app.discover.ui.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.ParseException
import com.fendebex.app.discover.repository.DiscoverRepository
import com.fendebex.app.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.commons.util.SbLog

class DiscoverDetailViewModel(val repository: DiscoverRepository) : ViewModel() {
    private val TAG = javaClass.simpleName

    var cardsLiveData = MutableLiveData<ArrayList<DiscoverCardContent>>()

    private val resultListener = object : DiscoverParseResultListener {
        override fun success(dataList: ArrayList<DiscoverCard>) {
            // Uses the first result's sections, so the result list must hold at least one card.
            val items = dataList[0].sections
            cardsLiveData.postValue(items)
        }

        override fun error(e: ParseException?) {
            SbLog.loge(TAG, "No Data!")
        }
    }

    fun fetchFromRepository(id: String) {
        repository.loadDataWithId(id, resultListener)
    }
}
