/*
 * Shows a Compose screen for editing the user's complete name and saves it when the user leaves.
 * The name typed so far lives in currentName, which the screen updates on every change. The
 * screen's own back button and the system back press both end in saveNameAndGetBack. That method
 * writes a non-empty name to the current Parse user in the background and pops the navigation back
 * stack.
 */
package com.fendebex.pulse.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.pulse.ui.user.compose.UserNameScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class UserNameFragment : Fragment() {
    companion object {
        const val EDIT_MODE = "edit_mode"
    }

    private var currentName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initialize current name from ParseUtilities
        currentName = ParseUtilities.getUserCompleteName() ?: ""

        return ComposeView(requireContext()).apply {
            // Ties the composition to the view tree's lifecycle, which for a fragment is its view
            // lifecycle, so the composition is disposed along with the view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserNameScreen(
                    initialName = currentName,
                    onNameChange = { newName ->
                        currentName = newName
                    },
                    onBackClick = {
                        saveNameAndGetBack()
                    }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle back press to auto-save
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // The callback is enabled from the start and scoped to viewLifecycleOwner, so
                // every back press while the view exists lands here instead of the default pop,
                // and the explicit popBackStack in saveNameAndGetBack does the navigation.
                override fun handleOnBackPressed() {
                    saveNameAndGetBack()
                }
            })
    }

    private fun saveNameAndGetBack() {
        val editedName = currentName

        val parentActivity = activity
        ActivityUtils.hideSoftKeyboard(parentActivity as? AppCompatActivity)

        // An empty name is neither saved nor tracked, but the screen still closes.
        if (editedName.isNotEmpty()) {
            val user: ParseUser? = ParseUtilities.getCurrentUser()
            if (user != null) {
                user.put("completeName", editedName)
                user.saveInBackground(SaveCallback { e ->
                    if (e != null) {
                        e.sendErrorToFireBase(activity)
                    }
                })
            }
            SbAnalytics.trackUserNameChange(editedName)
        }

        // Runs right after the save is started, without waiting for its callback, so leaving the
        // screen does not wait on the network.
        findNavController().popBackStack()
    }
}
