/*
 * Joins drains into one: completed only when all are (or none exist), and await suspends on each
 * in list order.
 */
package com.fendebex.pulse.bluetooth.nordic

internal class NordicSettingsCombinedDrain(
    private val drains: List<NordicSettingsOwnershipDrain>,
) : NordicSettingsOwnershipDrain {
    override val isCompleted: Boolean
        get() = drains.all { it.isCompleted }

    override suspend fun await() {
        drains.forEach { drain -> drain.await() }
    }
}
