/*
 * Records in the customization store that the unlock banner was clicked.
 */
package com.fendebex.home.v4.viewmodel

internal suspend fun HomeViewModel.saveUnlockClicked() {
    customizationStore.setUnlockClicked()
}
