/*
 * Wraps takePhoto of a bound receiver as a Function0; the reference's name and signature strings
 * identify that method for Kotlin reflection.
 */
package com.fendebex.pulse.ui.instruments.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TakePhotoRef(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        InstrumentEditorFragment::class.java,
        "takePhoto",
        "takePhoto()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as InstrumentEditorFragment).takePhoto()
    }
}
