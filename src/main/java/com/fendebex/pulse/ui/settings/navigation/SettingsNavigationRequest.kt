/*
 * Describes a settings navigation target: a legacy section number, plus an optional destination id
 * and arguments.
 */
package com.fendebex.pulse.ui.settings.navigation

import android.os.Bundle
import androidx.annotation.IdRes

data class SettingsNavigationRequest(
    val legacySection: Int,
    @IdRes val destinationId: Int? = null,
    val arguments: Bundle? = null
)
