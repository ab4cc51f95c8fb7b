/*
 * Mirrors the repository operations at the data-source level: fetch all, fetch by id and save,
 * each reported through a listener.
 */
package com.fendebex.app.discover.repository.datasource

interface DataSourceContract {
    fun fetchData(discoverParseResultListener: DiscoverParseResultListener)

    fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener)

    fun saveData(parseSaveResultListener: ParseSaveResultListener)
}
