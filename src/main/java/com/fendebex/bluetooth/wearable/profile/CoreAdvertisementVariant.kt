/*
 * Core advertisement variants, with UNKNOWN as a catch-all member.
 */
package com.fendebex.bluetooth.wearable.profile

enum class CoreAdvertisementVariant {
    POLYCARBONATE,
    STEEL,
    IVORY,
    CARBON,
    POLYCARBONATE_BLUE,
    POLYCARBONATE_BLACK,
    UNKNOWN,
}
