/*
 * Supplies discover cards by calling the inherited loadData, first passing whether
 * ContextUtils.isConnected reports a connection, so a null context is treated as not connected.
 */
package com.fendebex.discover.repository.datasource

import android.content.Context
import com.fendebex.commons.util.ContextUtils

class DiscoverParseDataSource(val context: Context?) : DiscoverDataSource() {

    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        loadData(context?.let { ContextUtils.isConnected(it) } ?: false, discoverParseResultListener)
    }

    /**
     * Same connectivity rule as fetchData, with the requested card id passed between the flag and
     * the listener.
     */
    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) =
        loadData(
            context?.let { ContextUtils.isConnected(it) } ?: false,
            id,
            discoverParseResultListener
        )

    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
    }
}
