/*
 * Loads one discover card by id through the repository and publishes its sections as LiveData for
 * the detail screen to observe. The repository reports back through the listener below, and errors
 * are only logged, so observers get no new value.
 */
package com.fendebex.discover.ui.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.parse.ParseException
import com.fendebex.commons.util.SbLog
import com.fendebex.discover.repository.DiscoverRepository
import com.fendebex.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContent

import java.util.ArrayList

class DiscoverDetailViewModel(val repository: DiscoverRepository) : ViewModel() {

	private val TAG = javaClass.simpleName
	var cardsLiveData = MutableLiveData<ArrayList<DiscoverCardContent>>()

	fun fetchFromRepository(id: String) = repository.loadDataWithId(id, resultListener)

	private val resultListener = object : DiscoverParseResultListener {
		override fun success(dataList: ArrayList<DiscoverCard>) {
			// Only the first card's sections are published, and postValue lets this callback run
			// on any thread.
			val data = dataList[0].sections
			cardsLiveData.postValue(data)
		}

		override fun error(e: ParseException?) {
			SbLog.loge(TAG, "No Data!")
		}
	}

}
