/*
 * Holds one wearable's connection, bond, MTU, last failure, setup and profile data, as published
 * through WearableDevice.state.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot

data class WearableDeviceState @JvmOverloads constructor(
    val connectionState: WearableConnectionState = WearableConnectionState.DISCONNECTED,
    val bondState: BleBondState = BleBondState.NOT_BONDED,
    val negotiatedMtu: Int? = null,
    val lastFailure: BleFailure? = null,
    val connectionGeneration: Long = 0,
    val serviceGeneration: Long = 0,
    val setupPhase: WearableSetupPhase = WearableSetupPhase.IDLE,
    val profile: DeviceProfileSnapshot? = null,
    val initialSyncRequest: WearableInitialSyncRequest? = null
)
