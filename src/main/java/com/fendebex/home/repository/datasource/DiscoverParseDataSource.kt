/*
 * Serves discover cards through the inherited loadData and passes it whether the device is online;
 * saveData stores nothing.
 */
package com.fendebex.home.repository.datasource

import android.content.Context
import com.fendebex.commons.util.ContextUtils

class DiscoverParseDataSource(val context: Context?) : DiscoverDataSource() {

    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) {
        // A null context counts as offline.
        val isConnected = if (context != null) ContextUtils.isConnected(context) else false
        loadData(isConnected, id, discoverParseResultListener)
    }

    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        val isConnected = if (context != null) ContextUtils.isConnected(context) else false
        loadData(isConnected, discoverParseResultListener)
    }


    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        // Intentionally does nothing
    }
}
