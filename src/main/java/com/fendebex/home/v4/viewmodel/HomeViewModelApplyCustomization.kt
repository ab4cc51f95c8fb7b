/*
 * Applies a new home customization: optionally saves it off the main thread, then always refreshes
 * the in-memory cache together with the current unlock-clicked flag.
 */
package com.fendebex.home.v4.viewmodel

import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.home.v4.model.HomeCustomizationState
import com.fendebex.home.v4.utils.isPlusUserForHomeV4

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Writes to disk only when `persist` is set; the in-memory cache is always updated.
internal suspend fun HomeViewModel.applyCustomization(
    persist: Boolean,
    state: HomeCustomizationState,
) {
    // Read once before the write; the cache call below queries currentIsPlusUser() separately, so
    // the two can differ.
    val persistedIsPlusUser = isPlusUserForHomeV4(CommonAppContext.context)
    if (persist) {
        withContext(Dispatchers.IO) {
            persistCustomization(
                currentIsPlusUser = persistedIsPlusUser,
                state = state,
            )
        }
    }
    // Runs only after any disk write has returned.
    customizationStore.setCachedState(
        isPlusUser = currentIsPlusUser(),
        state = state,
        unlockClicked = _bannerUnlockClicked.value,
    )
}
