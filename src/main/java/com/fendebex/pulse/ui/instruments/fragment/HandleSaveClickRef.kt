/*
 * Binds handleSaveClick to a receiver as a one-argument function from AddInstrumentForm to Unit;
 * arity 1 and the signature string describe that method.
 */
package com.fendebex.pulse.ui.instruments.fragment

import com.fendebex.pulse.ui.instruments.compose.AddInstrumentForm

import kotlin.jvm.internal.FunctionReferenceImpl

internal class HandleSaveClickRef(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        InstrumentEditorFragment::class.java,
        "handleSaveClick",
        "handleSaveClick(Lcom/fendebex/pulse/ui/instruments/compose/AddInstrumentForm;)V",
        0
    ),
    Function1<AddInstrumentForm, Unit> {
    /**
     * Passes the form straight through; a receiver that is not an InstrumentEditorFragment makes
     * this throw ClassCastException.
     */
    override fun invoke(p0: AddInstrumentForm) {
        (receiver as InstrumentEditorFragment).handleSaveClick(p0)
    }
}
