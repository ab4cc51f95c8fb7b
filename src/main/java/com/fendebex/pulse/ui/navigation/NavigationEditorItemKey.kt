/*
 * Turns a key function that takes an index and a destination into an index-only key lambda,
 * looking up the destination in items.
 */
package com.fendebex.pulse.ui.navigation

internal class NavigationEditorItemKey(
    private val key: (Int, MainNavigationDestination) -> Any,
    private val items: List<MainNavigationDestination>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
