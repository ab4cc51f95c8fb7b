/*
 * Wraps an iterable of settings mutations as a Grouping keyed by each mutation's field, for
 * per-field operations such as eachCount.
 */
package com.fendebex.bluetooth.wearable.settings

/**
 * Helper class for grouping operations
 */
class CoreConsolidatedMutationGrouping(private val source: Iterable<DeviceSettingsMutation>) :
    Grouping<DeviceSettingsMutation, DeviceSettingsField> {
    override fun sourceIterator(): Iterator<DeviceSettingsMutation> = source.iterator()
    override fun keyOf(element: DeviceSettingsMutation): DeviceSettingsField = element.field
}
