/*
 * Turns each emitted pair of first-month index and pixel offset into one flag, which is true only
 * for a blurred month whose offset is under its cutoff.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import kotlinx.coroutines.flow.FlowCollector

internal class BlurredMonthAtTopCollector(
    private val blurredMonthByIndex: List<Boolean>,
    private val mixedBlurCutoffPxByMonth: List<Int>,
    private val onBlurredMonthAtTopChanged: (Boolean) -> Unit
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstMonth, offset) = value
        val isBlurredMonth = firstMonth in blurredMonthByIndex.indices && blurredMonthByIndex[firstMonth]
        // An out-of-range index gives false. For example, an offset of 40 with a cutoff of 100
        // passes.
        val passedCutoff = firstMonth in mixedBlurCutoffPxByMonth.indices && offset < mixedBlurCutoffPxByMonth[firstMonth]
        onBlurredMonthAtTopChanged(isBlurredMonth && passedCutoff)
    }
}
