/*
 * Repository that passes card loading and saving on to the injected DataSourceContract.
 */
package com.fendebex.app.discover.ui.mainscreen

import com.fendebex.app.discover.repository.DiscoverRepository
import com.fendebex.app.discover.repository.datasource.DataSourceContract
import com.fendebex.app.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.app.discover.repository.datasource.ParseSaveResultListener

class DiscoverMainRepository(private val dataSource: DataSourceContract) :
    DiscoverRepository {

    override fun loadData(discoverParseResultListener: DiscoverParseResultListener) {
        dataSource.fetchData(discoverParseResultListener)
    }

    /**
     * Empty body, so the listener is never called and a caller waiting on it gets neither success
     * nor error.
     */
    override fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener) {}

    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        dataSource.saveData(parseSaveResultListener)
    }
}
