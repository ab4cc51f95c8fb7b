/*
 * Returns the stored customization for the given Plus status paired with the banner unlock-clicked
 * flag, both read from the store in turn.
 */
package com.fendebex.home.v4.viewmodel

import com.fendebex.home.v4.model.HomeCustomizationState

internal suspend fun HomeViewModel.loadCustomizationWithUnlock(
    currentIsPlusUser: Boolean,
): Pair<HomeCustomizationState, Boolean> =
    Pair(
        customizationStore.load(currentIsPlusUser),
        customizationStore.getUnlockClicked(),
    )
