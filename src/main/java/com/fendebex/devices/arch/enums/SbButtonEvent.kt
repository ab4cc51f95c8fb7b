/*
 * Button event kinds by ordinal: undefined 0, touchDown 1, release 2.
 */
package com.fendebex.devices.arch.enums

enum class SbButtonEvent {
    undefined,
    touchDown,
    release,
}
