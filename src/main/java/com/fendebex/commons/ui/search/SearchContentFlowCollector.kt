/*
 * Turns old/new search bar value pairs into state callbacks: expansion start, then one collapse
 * notice after the bar was open.
 */
package com.fendebex.commons.ui.search

import androidx.compose.material3.SearchBarValue
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class SearchContentFlowCollector(private val state: FendebexSearchState, private val wasOpen: Ref.BooleanRef) : FlowCollector<Pair<SearchBarValue, SearchBarValue>> {
    override suspend fun emit(value: Pair<SearchBarValue, SearchBarValue>) {
        val (oldValue, newValue) = value
        if (newValue == SearchBarValue.Expanded) {
            state.onExpansionStarted()
            wasOpen.element = true
        }
        // Requires an earlier expansion, so a bar starting collapsed never reports; clearing the
        // flag limits it to one report per opening.
        if (wasOpen.element && oldValue === SearchBarValue.Collapsed && newValue === SearchBarValue.Collapsed) {
            state.onCollapsed()
            wasOpen.element = false
        }
    }
}
