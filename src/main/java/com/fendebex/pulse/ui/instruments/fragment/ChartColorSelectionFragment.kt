/*
 * Wraps the parent InstrumentEditorFragment's ChartColorSelectionContent in a ComposeView. Any
 * other parent type makes the cast throw.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

class ChartColorSelectionFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal to the view tree's lifecycle, so the composition survives a detach
            // while the view still exists.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                (requireParentFragment() as InstrumentEditorFragment).ChartColorSelectionContent()
            }
        }
    }

}
