/*
 * Supplies ViewModel creation extras on demand for an activity, preferring the result of a
 * caller-supplied producer.
 */
package com.fendebex.pulse.ui.metronome

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Falls back to the activity's default extras both when no producer is given and when the
        // producer returns null.
        return (if (extrasProducer != null) (extrasProducer!!.invoke())
        else activity.defaultViewModelCreationExtras) ?: activity.defaultViewModelCreationExtras
    }
}
