package com.fendebex.home.repository.datasource

interface DataSourceContract {
    /**
     * Only fetchData requires a listener; the other two accept null.
     */
    fun fetchData(discoverParseResultListener: DiscoverParseResultListener)

    fun fetchDataWithId(
        id: String,
        discoverParseResultListener: DiscoverParseResultListener?
    )

    fun saveData(parseSaveResultListener: ParseSaveResultListener?)
}
