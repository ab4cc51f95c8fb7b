/*
 * Wraps a no-argument call to applyChartColorSelection on a bound receiver as a Function0; the
 * name and signature strings describe that target for Kotlin reflection and equality.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ApplyChartColorSelectionRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "applyChartColorSelection",
        "applyChartColorSelection()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).applyChartColorSelection()
    }
}
