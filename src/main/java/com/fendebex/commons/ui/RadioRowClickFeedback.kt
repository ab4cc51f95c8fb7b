package com.fendebex.commons.ui

/**
 * Holder pairing the active option flag with its row click handler.
 */
internal class RadioRowClickFeedback(val isActive: Boolean, val onClick: () -> Unit)
