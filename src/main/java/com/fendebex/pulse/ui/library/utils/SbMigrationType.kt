/*
 * Names two kinds of library content, songs and setlists.
 */
package com.fendebex.pulse.ui.library.utils

enum class SbMigrationType {
    Songs,
    Setlists
}
