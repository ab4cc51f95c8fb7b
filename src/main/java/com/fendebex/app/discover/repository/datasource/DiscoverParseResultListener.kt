package com.fendebex.app.discover.repository.datasource

import com.parse.ParseException
import com.fendebex.app.discover.repository.model.DiscoverCard

/**
 * Listener for the result of loading discover data.
 * success() delivers the loaded cards, error() the failure.
 */
interface DiscoverParseResultListener {

    fun success(dataList: ArrayList<DiscoverCard>)

    /**
     * e is nullable, so handlers must cope with a failure that carries no exception.
     */
    fun error(e: ParseException?)
}
