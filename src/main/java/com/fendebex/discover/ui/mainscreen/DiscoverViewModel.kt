/*
 * Keeps the Discover card list for the UI: fetchFromRepository asks the repository to load, and
 * one shared listener posts successes into cardsLiveData while failures are only logged.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.ParseException
import com.fendebex.commons.util.SbLog
import com.fendebex.discover.repository.DiscoverRepository
import com.fendebex.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.home.repository.model.DiscoverCard

public class DiscoverViewModel(
  public val repository: DiscoverRepository
) : ViewModel() {
  private final val TAG: String = javaClass.simpleName

  public final var cardsLiveData: MutableLiveData<ArrayList<DiscoverCard>>

  /**
   * Built once in init and reused by every fetch.
   */
  private final val resultListener: DiscoverParseResultListener
  init {
    cardsLiveData = MutableLiveData();
    resultListener = object : DiscoverParseResultListener {
      public override fun error(error: ParseException?) {
        // A null exception is still logged, using a fixed placeholder message.
        val message: String = error?.message ?: "Error is null";
        SbLog.loge(TAG, message);
      }

      public override fun success(dataList: ArrayList<DiscoverCard>) {
        // postValue works from any thread; observers get only the latest list, on the main thread.
        cardsLiveData.postValue(dataList);
      }
    };
  }

  public final fun fetchFromRepository(): Unit {
    repository.loadData(resultListener);
  }
}
