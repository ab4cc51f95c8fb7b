/*
 * Chooses whether a characteristic write waits for a response.
 */
package com.fendebex.bluetooth.transport

enum class BleWriteType {
    WITH_RESPONSE,
    WITHOUT_RESPONSE
}
