/*
 * Declares a data source's three asynchronous operations, fetch all, fetch by id and save, each
 * answering through a listener.
 */
package com.fendebex.discover.repository.datasource

/**
 * Implemented by DiscoverDataSource.
 */
interface DataSourceContract {
    fun fetchData(discoverParseResultListener: DiscoverParseResultListener)
    fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener)
    fun saveData(parseSaveResultListener: ParseSaveResultListener)
}
