/*
 * Content-type lookup for the editor's lazy list that returns null for every index. It still reads
 * the item, so an out-of-range index throws.
 */
package com.fendebex.pulse.ui.navigation

internal class NavigationEditorItemContentType(
    private val items: List<MainNavigationDestination>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
