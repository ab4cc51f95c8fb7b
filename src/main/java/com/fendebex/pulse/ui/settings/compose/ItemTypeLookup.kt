package com.fendebex.pulse.ui.settings.compose

internal class ItemTypeLookup(
    private val items: List<SettingsDeviceConnectionItem>,
) : (Int) -> Any? {
    // Items share no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // Every row gets the same null type, so any row's composition may be reused for another.
        return null
    }
}
