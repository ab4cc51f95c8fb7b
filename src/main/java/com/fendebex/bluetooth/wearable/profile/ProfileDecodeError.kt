/*
 * Lists the reasons a profile payload can fail to decode.
 */
package com.fendebex.bluetooth.wearable.profile

enum class ProfileDecodeError {
    EMPTY_PAYLOAD,
    INVALID_LENGTH,
    INVALID_ENCODING,
    INVALID_VALUE,
    OUT_OF_RANGE,
    UNSUPPORTED_PRODUCT,
}
