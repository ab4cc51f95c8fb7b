/*
 * Binds removePhoto to a receiver as a Function0; the receiver is held as Any and cast to
 * InstrumentEditorFragment only when invoked.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RemovePhotoRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "removePhoto",
        "removePhoto()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).removePhoto()
    }
}
