/*
 * Adapts choosePhoto on a bound fragment to a Function0; invoke casts the receiver, so any
 * receiver other than InstrumentEditorFragment fails with ClassCastException.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChoosePhotoRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "choosePhoto",
        "choosePhoto()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).choosePhoto()
    }
}
