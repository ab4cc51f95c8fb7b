/*
 * Lists the two background options a paywall text item can take.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

enum class TextItemBackground {
    WithBackground,
    WithoutBackground
}
