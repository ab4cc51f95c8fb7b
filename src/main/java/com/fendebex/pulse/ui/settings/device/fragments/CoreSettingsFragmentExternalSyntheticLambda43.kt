/*
 * Routes a MaterialDialog list selection to a static CoreSettingsFragment handler, together with
 * the captured fragment and items list. The dialog, view, index and text are passed unchanged.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

class CoreSettingsFragmentExternalSyntheticLambda43(val fragment: CoreSettingsFragment, val items: List<*>) : MaterialDialog.ListCallback {
    override fun onSelection(materialDialog: MaterialDialog?, view: View?, i: Int, charSequence: CharSequence?) {
        CoreSettingsFragment.`$r8$lambda$PrXO73fi_Eg4eH5AUuKKL5WPvKY`(this.fragment, this.items, materialDialog, view, i, charSequence)
    }
}
