/*
 * The contract that a host activity for the firmware update flow must meet. It covers moving
 * between fragments, menu and back handling, the current step and access to the shared view model.
 */
package com.fendebex.pulse.ui.dfu.contracts

import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.fendebex.commons.constants.SbTransactionAnimationType
import com.fendebex.pulse.ui.dfu.DfuViewModel
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum

interface DfuActivityContract {

    fun navigateToPreDfuScreen()

    /**
     * When no animation is passed, NONE is used.
     */
    fun navigateToFragment(
        fragment: Fragment,
        animation: SbTransactionAnimationType = SbTransactionAnimationType.NONE
    )

    fun onOptionsItemSelected(item: MenuItem): Boolean

    fun onBackPressed()

    var currentStep: DfuStepEnum

    /**
     * The result may be null, so callers must handle a missing view model.
     */
    fun obtainDfuViewModel(): DfuViewModel?

    fun subscribeToModel(viewModel: DfuViewModel)
}
