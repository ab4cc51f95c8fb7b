package com.fendebex.pulse.ui.metronome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Lazily returns the activity's ViewModelStore, reading it at each invocation rather than
 * capturing it at construction.
 */
class ViewModelStoreProducer(private val activity: ComponentActivity): Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
