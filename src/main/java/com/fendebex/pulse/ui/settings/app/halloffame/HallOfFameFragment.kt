package com.fendebex.pulse.ui.settings.app.halloffame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.pulse.ui.metronome.MainActivity

/**
 * Fragment responsible for hosting the Hall of Fame Composable screen.
 *
 * - If the fragment is hosted by `MainActivity`, no back press callback is registered.
 * - If the fragment is hosted by any other Activity, the system's back button press is intercepted
 * to pop the navigation back stack, finishing the Activity when nothing is left to pop.
 */
class HallOfFameFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Dispose the Composition when viewLifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // isMainContainer uses the same MainActivity check that decides below whether back
                // presses are intercepted.
                HallOfFameScreen(
                    onBackClick = this@HallOfFameFragment::finishScreen,
                    showBottomNavigation = activity is MainActivity
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set up a back pressed callback to handle back navigation when the fragment is not hosted by MainActivity.
        if (activity !is MainActivity) {
            // Tied to viewLifecycleOwner, so the callback is dropped when this view is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        finishScreen()
                    }
                }
            )
        }
    }

    private fun finishScreen() {
        // Pop back stack to the previous destination
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }
}
