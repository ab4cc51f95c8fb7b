/*
 * Creates a BleConnection for a given wearable identity, wrapped in a BleResult.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleResult

interface BleConnectionFactory {
    fun create(identity: WearableIdentity): BleResult<BleConnection>
}
