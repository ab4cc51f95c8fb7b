/*
 * Holds the discover cards for the screen. fetchFromRepository asks the repository to load, and a
 * private listener puts successful results into cardsLiveData for observers.
 */
package com.fendebex.app.discover.ui.mainscreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.parse.ParseException
import com.fendebex.app.discover.repository.DiscoverRepository
import com.fendebex.app.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.commons.util.SbLog

class DiscoverViewModel(val repository: DiscoverRepository) : ViewModel() {
    private val TAG = javaClass.simpleName
    var cardsLiveData: MutableLiveData<ArrayList<DiscoverCard>> = MutableLiveData()

    fun fetchFromRepository() {
        repository.loadData(resultListener)
    }

    private val resultListener = object : DiscoverParseResultListener {
        override fun success(dataList: ArrayList<DiscoverCard>) {
            // postValue lets the repository call back from a background thread, and delivery
            // happens on the main thread.
            cardsLiveData.postValue(dataList)
        }

        override fun error(e: ParseException?) {
            // Failures are only logged, so cardsLiveData keeps its previous value, or none, and
            // observers see no change.
            SbLog.loge(TAG, "${e?.message ?: "Error is null"}")
        }
    }
}
