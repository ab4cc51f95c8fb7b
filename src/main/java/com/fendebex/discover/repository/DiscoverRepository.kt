package com.fendebex.discover.repository

import com.fendebex.discover.repository.datasource.DiscoverParseResultListener
import com.fendebex.discover.repository.datasource.ParseSaveResultListener

/**
 * DiscoverRepository responsible to load data.
 */
interface DiscoverRepository {
    /**
     * Loads multiple objects data.
     *
     * @param discoverParseResultListener callback for the async request.
     */
    fun loadData(discoverParseResultListener: DiscoverParseResultListener)

    /**
     * Loads a single object data with id.
     *
     * @param id object id.
     * @param resultListener callback for the async request.
     */
    fun loadDataWithId(id: String, resultListener: DiscoverParseResultListener)

    /**
     * Saves discover object to parse.
     *
     * @param parseSaveResultListener callback for the async request.
     */
    fun saveData(parseSaveResultListener: ParseSaveResultListener)
}
