/*
 * Repository for the detail screen that forwards id-based loads and saves to the injected data
 * source. It has nothing to load without an id.
 */
package com.fendebex.discover.ui.details

import com.fendebex.discover.repository.DiscoverRepository
import com.fendebex.discover.repository.datasource.DataSourceContract
import com.fendebex.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.discover.repository.datasource.ParseSaveResultListener

class DiscoverDetailRepository(private val dataSource: DataSourceContract) : DiscoverRepository {
    override fun loadData(discoverParseResultListener: DiscoverParseResultListener) {
        // Nothing to load here; details are loaded with loadDataWithId
    }

    /**
     * The id and the listener are passed on unchanged, so results reach the listener only through
     * the data source.
     */
    override fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener) {
        dataSource.fetchDataWithId(id, resultListener)
    }

    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        dataSource.saveData(parseSaveResultListener)
    }
}
