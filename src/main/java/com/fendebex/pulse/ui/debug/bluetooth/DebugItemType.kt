/*
 * Four row kinds, matching the Header, Button, Switch and ButtonAndSwitch item classes by name.
 */
package com.fendebex.pulse.ui.debug.bluetooth

enum class DebugItemType {
    HEADER, BUTTON, SWITCH, BUTTON_AND_SWITCH
}
