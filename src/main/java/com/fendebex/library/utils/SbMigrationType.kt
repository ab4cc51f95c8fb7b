/*
 * Two-value enum that picks whether a migration covers songs or setlists.
 */
package com.fendebex.library.utils

enum class SbMigrationType {
    Songs, Setlists
}
