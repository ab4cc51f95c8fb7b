/*
 * Button identifiers by ordinal: undefined 0, confirm 1, back 2, capacitive 3.
 */
package com.fendebex.devices.arch.enums

enum class SbButtonIdentifier {
    undefined,
    confirm,
    back,
    capacitive,
}
