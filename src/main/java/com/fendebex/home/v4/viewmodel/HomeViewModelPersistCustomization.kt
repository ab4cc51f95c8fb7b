package com.fendebex.home.v4.viewmodel

import com.fendebex.home.v4.model.HomeCustomizationState

internal suspend fun HomeViewModel.persistCustomization(
    currentIsPlusUser: Boolean,
    state: HomeCustomizationState,
) {
    // Save only for Plus users or once the unlock banner has been clicked.
    val clicked = customizationStore.getUnlockClicked()
    // Otherwise the state is dropped, so nothing is written for non-Plus users before unlocking.
    if (currentIsPlusUser || clicked) {
        customizationStore.save(state, currentIsPlusUser)
    }
}
