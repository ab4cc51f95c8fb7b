/*
 * Stores each reported centre Y value for today's row in the shared state, replacing the previous
 * one.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.MutableState

internal class TodayRowCenterYUpdater(
    private val todayRowCenterYState: MutableState<Float>
) : Function1<Float, Unit> {
    override fun invoke(centerY: Float) {
        todayRowCenterYState.value = centerY
    }
}
