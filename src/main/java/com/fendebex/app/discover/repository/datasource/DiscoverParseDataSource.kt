/*
 * Discover data source that reads through the base class's loadData, passing whether the device is
 * connected; a null Context counts as offline. saveData is empty, so this source never writes
 * anything.
 */
package com.fendebex.app.discover.repository.datasource

import android.content.Context
import com.fendebex.commons.util.ContextUtils

internal class DiscoverParseDataSource(val context: Context?) : DiscoverDataSource() {

    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) {
        val isConnected = if (context == null) false else ContextUtils.isConnected(context)
        loadData(isConnected, id, discoverParseResultListener)
    }

    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        val isConnected = if (context == null) false else ContextUtils.isConnected(context)
        loadData(isConnected, discoverParseResultListener)
    }

    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {}
}
