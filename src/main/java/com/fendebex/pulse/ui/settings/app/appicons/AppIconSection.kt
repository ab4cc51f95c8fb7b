/*
 * Names the two groups of app icons: Classic and PracticeLevel.
 */
package com.fendebex.pulse.ui.settings.app.appicons

enum class AppIconSection {
    Classic,
    PracticeLevel
}
