/*
 * Supplies lazy-list keys by passing each index and its item to the given key function.
 */
package com.fendebex.pulse.ui.settings.compose

private class ItemKeyLookup(
    private val key: (Int, SettingsDeviceConnectionItem) -> Any?,
    private val items: List<SettingsDeviceConnectionItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
