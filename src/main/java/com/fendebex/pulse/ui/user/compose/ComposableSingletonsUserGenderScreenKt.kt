/*
 * Holds a sample rendering of UserGenderScreen built from fixed data.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.runtime.Composable

internal object ComposableSingletonsUserGenderScreenKt {
    /**
     * "kGenderFemale" matches the code of the second option, and both callbacks do nothing.
     */
    val genderScreenSample: @Composable () -> Unit = {
        val genders = listOf(UserGenderOption("kGenderMale", "Male"), UserGenderOption("kGenderFemale", "Female"), UserGenderOption("kGenderNonBinary", "Other"))
        UserGenderScreen(genders, "kGenderFemale", {}, {})
    }
}
