/*
 * Calls whichever callback the State holds when each page index arrives, so a replaced callback
 * takes effect without restarting collection.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class SynchronizePagerPageCollector(
  private val currentOnPageChangedDelegate: State<(Int) -> Unit>,
) : FlowCollector<Int> {
  override suspend fun emit(value: Int) {
    currentOnPageChangedDelegate.value(value)
  }
}
