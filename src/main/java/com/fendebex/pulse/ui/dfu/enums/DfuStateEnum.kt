/*
 * Lists the firmware-update states in progress order; callers compare ordinals, so reordering
 * entries changes those checks.
 */
package com.fendebex.pulse.ui.dfu.enums

enum class DfuStateEnum {
    UNKNOWN,
    NOT_STARTED,
    DOWNLOADING,
    DOWNLOADED,
    CHANGING_TO_DFU_MODE,
    CONNECTING_OR_BONDING,
    CONNECTED_AND_BONDED,
    STARTING,
    TRANSFERRING_FILE,
    FINISHING_UP,
    DISCONNECTING_FROM_DFU,
    DONE_SUCCEEDED,
    DONE_FAILED
}
