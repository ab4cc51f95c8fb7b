package com.fendebex.pulse.ui.settings.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeviceEventsObserver(
    private val fragment: SettingsDeviceConnectionFragment
) {
    // Each event stream is collected in its own child coroutine of the given scope.
    suspend fun observe(scope: CoroutineScope) {
        // Each launch returns at once, so observe does not wait on any stream; all seven run until
        // the scope is cancelled.
        scope.launch { fragment.observeEvents1() }
        scope.launch { fragment.observeEvents2() }
        scope.launch { fragment.observeEvents3() }
        scope.launch { fragment.observeEvents4() }
        scope.launch { fragment.observeEvents5() }
        scope.launch { fragment.observeEvents6() }
        scope.launch { DisconnectionWatcher(fragment).watch() }
    }
}
