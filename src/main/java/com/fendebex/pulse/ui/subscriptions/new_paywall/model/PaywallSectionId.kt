/*
 * Enumerates the identifiers that tag each PaywallSection.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

enum class PaywallSectionId {
    INTRODUCTION,
    SOURCE,
    TRIAL,
    SUBSCRIPTION,
    METRONOME,
    TRACKING,
    MORE,
    ABOUT,
    RESTORE,
    MANAGE,
    LOGO
}
