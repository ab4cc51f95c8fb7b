/*
 * Turns openPaywall on a bound receiver into a Function0 value; each invoke forwards once to that
 * fragment method and returns Unit.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenPaywallRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "openPaywall",
        "openPaywall()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).openPaywall()
    }
}
