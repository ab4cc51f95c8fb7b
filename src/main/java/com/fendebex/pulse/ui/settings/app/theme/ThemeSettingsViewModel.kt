/*
 * Holds the checked state of the system, light and dark theme checkboxes, each false until set.
 */
package com.fendebex.pulse.ui.settings.app.theme

import androidx.lifecycle.ViewModel

class ThemeSettingsViewModel : ViewModel() {
  var systemThemeCheckBoxSelected = false
  var lightThemeCheckBoxSelected = false
  var darkThemeCheckBoxSelected = false

}
