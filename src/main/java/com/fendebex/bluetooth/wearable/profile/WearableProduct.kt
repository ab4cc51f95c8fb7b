/*
 * Picks a wearable product from the primary GATT service UUIDs a device exposes, and falls back to
 * UNKNOWN.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.wearable.FendebexGattProfile
import java.util.UUID

enum class WearableProduct(val primaryServiceUuid: UUID?) {
    PULSE(FendebexGattProfile.PULSE_SERVICE),
    CORE(FendebexGattProfile.CORE_OPERATION_SERVICE),
    CORE_TWO(FendebexGattProfile.CORE_TWO_OPERATION_SERVICE),
    SPARK(FendebexGattProfile.SPARK_OPERATION_SERVICE),
    UNKNOWN(null),
    ;

    companion object {
        /**
         * Exactly one product's service must be present. A set that holds both the PULSE and CORE
         * services matches two products, so singleOrNull gives null and the result is UNKNOWN.
         * UNKNOWN itself never matches because its UUID is null.
         */
        fun fromPrimaryServices(serviceUuids: Set<UUID>): WearableProduct =
            entries
                .mapNotNull { product -> product.primaryServiceUuid?.takeIf { it in serviceUuids }?.let { product } }
                .singleOrNull() ?: UNKNOWN
    }
}
