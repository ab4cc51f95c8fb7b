/*
 * Callback pair receiving either the loaded discover cards or a possibly null ParseException.
 */
package com.fendebex.discover.repository.datasource

import com.parse.ParseException
import com.fendebex.home.repository.model.DiscoverCard

interface DiscoverParseResultListener {
    fun success(dataList: ArrayList<DiscoverCard>)
    fun error(e: ParseException?)
}
