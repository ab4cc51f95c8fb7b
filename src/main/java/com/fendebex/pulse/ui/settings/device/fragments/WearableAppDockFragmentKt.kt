@file:JvmName("WearableAppDockFragmentKt")

package com.fendebex.pulse.ui.settings.device.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Compares by identity, so a null current owner or a different owner instance always rejects the
 * result.
 */
internal fun canApplyWearableAppDockUnlockResult(
    currentOwner: LifecycleOwner?,
    expectedOwner: LifecycleOwner
): Boolean =
    // Only apply a result while the expected owner is still current and at least started.
    currentOwner === expectedOwner &&
        expectedOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
