/*
 * Two-value enum with no undefined entry and no conversion helpers.
 */
package com.fendebex.devices.arch.enums

enum class SbUnpairAction {
    noFeedback,
    showReadyToPair
}
