/*
 * Bond progress of a BLE device: not bonded, bonding or bonded.
 */
package com.fendebex.bluetooth.transport

enum class BleBondState {
    NOT_BONDED,
    BONDING,
    BONDED
}
