/*
 * Two plain constants: undefined at ordinal 0 and dummy at 1.
 */
package com.fendebex.devices.arch.enums

enum class SbAnalyticsData {
    undefined,
    dummy,
}
