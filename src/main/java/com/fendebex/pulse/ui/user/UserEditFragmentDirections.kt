/*
 * Builds navigation directions from the user-edit screen, with one factory per destination. Each
 * factory wraps a fixed action id in an ActionOnlyNavDirections that carries no arguments, ready
 * to pass to NavController.navigate.
 */
package com.fendebex.pulse.ui.user

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.fendebex.pulse.R

/**
 * The private constructor blocks instances, so all eleven factories are reached through the
 * companion.
 */
class UserEditFragmentDirections private constructor() {
    companion object {
        /**
         * This is the only target outside the user-detail screens; the returned directions hold
         * just the action id and an empty argument bundle.
         */
        fun actionFragmentUserEditToFragmentInstrumentMainScreen(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentInstrumentMainScreen)

        /**
         * Each remaining factory differs only in the R.id action it wraps, and navigation fails if
         * that action is not defined from the current destination.
         */
        fun actionFragmentUserEditToFragmentUserBirthday(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserBirthday)

        fun actionFragmentUserEditToFragmentUserCountry(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserCountry)

        fun actionFragmentUserEditToFragmentUserEmail(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserEmail)

        fun actionFragmentUserEditToFragmentUserGender(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserGender)

        fun actionFragmentUserEditToFragmentUserLevel(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserLevel)

        fun actionFragmentUserEditToFragmentUserName(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserName)

        fun actionFragmentUserEditToFragmentUserPassword(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserPassword)

        fun actionFragmentUserEditToFragmentUserStreak(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserStreak)

        fun actionFragmentUserEditToFragmentUserStyle(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserStyle)

        fun actionFragmentUserEditToFragmentUserSubscription(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentUserEdit_to_fragmentUserSubscription)
    }
}
