/*
 * Declares two style constants, Default and PersonalizeGradient, with no behavior attached.
 */
package com.fendebex.commons.ui

enum class GeneralInScreenPopupButtonStyle {
    Default,
    PersonalizeGradient
}
