/*
 * Tags each list row as a header, placeholder or selectable haptic choice.
 */
package com.fendebex.pulse.ui.settings.device.devicehaptic

enum class HapticListType {
    HEADER, DUMMY, HAPTIC_ITEM
}
