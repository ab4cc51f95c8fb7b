/*
 * Creates HomeViewModel for the lifecycle ViewModel machinery, giving it a new
 * HomeCustomizationStore built on the supplied context and passing both optional providers through
 * unchanged.
 */
package com.fendebex.home.v4.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.fendebex.home.v4.model.practice.PracticeLevelProvider
import com.fendebex.home.v4.model.scores.HighScoresData
import com.fendebex.home.v4.persistence.HomeCustomizationStore

class HomeViewModelFactory(
    private val context: Context,
    // Optional high-scores provider handed to HomeViewModel; null by default.
    private val highScoresProvider: (() -> HighScoresData?)? = null,
    private val practiceLevelProvider: PracticeLevelProvider? = null,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for supertypes such as ViewModel itself, so the unchecked cast to T always
        // holds here.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(
                customizationStore = HomeCustomizationStore(context),
                appContext = context,
                highScoresProvider = highScoresProvider,
                practiceLevelProvider = practiceLevelProvider,
            ) as T
        }
        // Any class HomeViewModel cannot be assigned to ends here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
