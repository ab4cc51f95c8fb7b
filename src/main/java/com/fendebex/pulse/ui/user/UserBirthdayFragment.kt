/*
 * Lets the signed-in Parse user pick a birthday on a Compose screen and saves it on leaving. The
 * birthday and its display text are Compose state, so a change from the screen's callback
 * recomposes the view. On creation the user's stored "birthday" is loaded first, and then a draft
 * from the saved instance state replaces it. The screen's back action and the system back button
 * share one path, which saves any chosen date in the background and pops the back stack.
 */
package com.fendebex.pulse.ui.user

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.parse.ParseUser
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.pulse.ui.user.compose.UserBirthdayScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Date

class UserBirthdayFragment : Fragment() {
    private var user: ParseUser? = null
    /**
     * Backed by Compose state, so assigning it in onBirthdayChanged recomposes UserBirthdayScreen.
     */
    private var birthday: Date? by mutableStateOf(null)
    private var birthdayText: String by mutableStateOf("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        user = ParseUtilities.getCurrentUser()
        birthday = user?.getDate("birthday")
        birthdayText = birthday?.let { formatBirthday(it) }.orEmpty()
        // A restored draft replaces the stored value even when it holds -1, which leaves the
        // birthday null and the text empty.
        if (savedInstanceState != null && savedInstanceState.containsKey("draft_birthday")) {
            // -1 marks a draft without a selected birthday
            val savedBirthdayMs = savedInstanceState
                .getLong("draft_birthday", -1L)
                .takeIf { it != -1L }
            birthday = savedBirthdayMs?.let(::Date)
            birthdayText = birthday?.let { formatBirthday(it) }.orEmpty()
        }

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserBirthdayScreen(
                    birthdayText = birthdayText,
                    birthdayDate = birthday,
                    onBirthdayChange = ::onBirthdayChanged,
                    onBackClick = ::saveBirthdayAndGetBack
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as epoch milliseconds, and a null birthday is written as -1, which onCreateView
        // reads back as null.
        outState.putLong("draft_birthday", birthday?.time ?: -1L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with viewLifecycleOwner, so the callback is removed with the view. While it
        // is enabled it replaces the default back handling, so leaving goes through
        // saveBirthdayAndGetBack.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    saveBirthdayAndGetBack()
                }
            }
        )
    }

    private fun onBirthdayChanged(selectedBirthday: Date) {
        birthday = selectedBirthday
        birthdayText = formatBirthday(selectedBirthday)
    }

    private fun saveBirthdayAndGetBack() {
        // With no birthday selected nothing is saved, but the screen still pops. A null user falls
        // back to the current user.
        birthday?.let { selectedBirthday ->
            (user ?: ParseUtilities.getCurrentUser())?.let { currentUser ->
                currentUser.put("birthday", selectedBirthday)
                // The save runs asynchronously and popping does not wait for it. A failure is only
                // passed to sendErrorToFireBase.
                currentUser.saveInBackground { exception ->
                    if (exception != null) {
                        exception.sendErrorToFireBase(activity)
                    }
                }
            }
        }
        findNavController().popBackStack()
    }

    private fun formatBirthday(date: Date): String {
        return DateFormat.format(BIRTHDAY_FORMAT, date).toString()
    }

    private companion object {
        /**
         * Formats to the full month name, a two-digit day and a four-digit year.
         */
        private const val BIRTHDAY_FORMAT = "MMMM dd, yyyy"
    }
}
