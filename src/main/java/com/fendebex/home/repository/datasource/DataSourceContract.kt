/*
 * Declares the operations a discover data source provides: fetch all cards, fetch by id, and save.
 */
package com.fendebex.home.repository.datasource

interface DataSourceContract {
    fun fetchData(discoverParseResultListener: DiscoverParseResultListener)

    fun fetchDataWithId(
        id: String,
        discoverParseResultListener: DiscoverParseResultListener
    )

    fun saveData(parseSaveResultListener: ParseSaveResultListener)
}
