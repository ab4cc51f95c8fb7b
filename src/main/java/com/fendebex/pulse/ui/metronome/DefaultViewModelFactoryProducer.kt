/*
 * Lazily yields the activity's default ViewModel factory, reading the property at each call rather
 * than capturing it at construction.
 */
package com.fendebex.pulse.ui.metronome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProducer(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
