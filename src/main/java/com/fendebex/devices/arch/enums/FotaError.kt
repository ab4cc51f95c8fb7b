/*
 * Plain failure constants with no attached data, compared by identity or ordinal.
 */
package com.fendebex.devices.arch.enums

enum class FotaError {
    InvalidPacketLength,
    ChunkerInitializationFailure,
    InvalidData,
    NullPeripheral,
}
