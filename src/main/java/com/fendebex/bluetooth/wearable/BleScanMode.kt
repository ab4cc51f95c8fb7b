/*
 * Lists three scan modes; BleScanOptions defaults to LOW_LATENCY.
 */
package com.fendebex.bluetooth.wearable

enum class BleScanMode {
    LOW_POWER,
    BALANCED,
    LOW_LATENCY,
}
