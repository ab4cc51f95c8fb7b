/*
 * Declares the discover operations offered to callers: load every card, load the cards matching an
 * id, and save.
 */
package com.fendebex.home.repository

import com.fendebex.home.repository.datasource.DiscoverParseResultListener
import com.fendebex.home.repository.datasource.ParseSaveResultListener

/**
 * Results arrive through the listeners rather than return values.
 */
interface DiscoverRepository {
    fun loadData(discoverParseResultListener: DiscoverParseResultListener)

    fun loadDataWithId(
        id: String,
        resultListener: DiscoverParseResultListener
    )

    fun saveData(parseSaveResultListener: ParseSaveResultListener)
}
