/*
 * Declares three operations on discover data: load all, load one by id, and save. Each one reports
 * its outcome through a listener callback, not through a return value.
 */
package com.fendebex.app.discover.repository

import com.fendebex.app.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.app.discover.repository.datasource.ParseSaveResultListener

interface DiscoverRepository {
    fun loadData(discoverParseResultListener: DiscoverParseResultListener)

    fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener)

    fun saveData(parseSaveResultListener: ParseSaveResultListener)
}
