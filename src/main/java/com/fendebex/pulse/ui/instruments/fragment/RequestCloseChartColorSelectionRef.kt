/*
 * Gives requestCloseChartColorSelection on a bound receiver the shape of a Function0, so it can be
 * passed where a no-argument callback is expected; invoke forwards directly.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RequestCloseChartColorSelectionRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "requestCloseChartColorSelection",
        "requestCloseChartColorSelection()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).requestCloseChartColorSelection()
    }
}
