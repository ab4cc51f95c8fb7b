/*
 * Lists the three navigation choices a top app bar can offer.
 */
package com.fendebex.commons.ui

enum class FendebexTopAppBarNavigationType {
    None,
    Back,
    Close
}
