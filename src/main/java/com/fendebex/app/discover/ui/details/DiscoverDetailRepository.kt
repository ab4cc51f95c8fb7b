/*
 * Passes detail-screen requests through to the data source. Fetching by id and saving go straight
 * to it with the caller's listener, while the load without an id never reaches the data source.
 */
package com.fendebex.app.discover.ui.details

import com.fendebex.app.discover.repository.DiscoverRepository
import com.fendebex.app.discover.repository.datasource.DataSourceContract
import com.fendebex.app.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.app.discover.repository.datasource.ParseSaveResultListener

class DiscoverDetailRepository(private val dataSource: DataSourceContract) : DiscoverRepository {

    override fun loadData(discoverParseResultListener: DiscoverParseResultListener) {
    }

    override fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener) {
        dataSource.fetchDataWithId(id, resultListener)
    }

    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        dataSource.saveData(parseSaveResultListener)
    }
}
