/*
 * Callback receiving the loaded discover cards, or the Parse error that stopped loading.
 */
package com.fendebex.home.repository.datasource

import com.parse.ParseException
import com.fendebex.home.repository.model.DiscoverCard

interface DiscoverParseResultListener {
    fun success(dataList: ArrayList<DiscoverCard>)
    fun error(e: ParseException)
}
