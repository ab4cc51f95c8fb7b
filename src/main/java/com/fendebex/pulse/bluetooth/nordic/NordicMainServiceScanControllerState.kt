/*
 * Holds one immutable BLE scan snapshot with the wearables discovered so far; both default to
 * empty.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.BleScanSnapshot
import com.fendebex.bluetooth.wearable.DiscoveredWearable

data class NordicMainServiceScanControllerState(
    val scan: BleScanSnapshot = BleScanSnapshot(),
    val discoveries: List<DiscoveredWearable> = emptyList(),
)
