/*
 * Lists the position variants for a text item, including a NONE value.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

enum class TextItemPosition {
    Top,
    Middle,
    Bottom,
    AllRounded,
    NONE
}
