/*
 * Yields to other coroutines, reschedules the campaign-expiry refresh, then atomically increments
 * the refresh token.
 */
package com.fendebex.home.v4.viewmodel

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.yield

internal suspend fun HomeViewModel.refreshRowsAfterYield() {
    yield()
    scheduleCampaignExpiryRefresh()
    _refreshToken.update { it + 1 }
}
