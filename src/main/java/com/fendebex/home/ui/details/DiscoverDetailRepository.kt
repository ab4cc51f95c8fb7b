/*
 * Adapts a DataSourceContract to DiscoverRepository by forwarding id-based loads and saves to the
 * data source; loadData without an id has an empty body.
 */
package com.fendebex.home.ui.details

import com.fendebex.home.repository.DiscoverRepository
import com.fendebex.home.repository.datasource.DataSourceContract
import com.fendebex.home.repository.datasource.DiscoverParseResultListener
import com.fendebex.home.repository.datasource.ParseSaveResultListener

class DiscoverDetailRepository(private val dataSource: DataSourceContract) : DiscoverRepository {

  override fun loadData(discoverParseResultListener: DiscoverParseResultListener) {}

  /**
   * The result reaches the caller only through the listener, whenever the data source calls it.
   */
  override fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener) {
    dataSource.fetchDataWithId(id, resultListener)
  }

  override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
    dataSource.saveData(parseSaveResultListener)
  }
}
