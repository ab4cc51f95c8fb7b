/*
 * Exposes openChartColorSelection of a bound receiver as a zero-argument function; arity 0 and the
 * name and signature strings passed to FunctionReferenceImpl must match that method.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenChartColorSelectionRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "openChartColorSelection",
        "openChartColorSelection()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).openChartColorSelection()
    }
}
