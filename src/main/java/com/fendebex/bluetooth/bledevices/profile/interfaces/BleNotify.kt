/*
 * Pairs a service UUID with a characteristic UUID to identify one notification source.
 */
package com.fendebex.bluetooth.bledevices.profile.interfaces

import java.util.UUID

data class BleNotify(val serviceUuid: UUID, val characteristicUuid: UUID)
