/*
 * Shows one instructor's courses in a Compose screen hosted by a fragment. The instructor and the
 * progress data come from the activity-scoped LearnViewModel read in onCreate. onViewCreated sets
 * the Compose content and then starts the fetch, whose callback fills two snapshot states that the
 * composition reads, so the screen recomposes when results arrive. Tapping a course stores it in
 * the shared view model before navigating, which is how the content detail screen learns what to
 * show.
 */
package com.fendebex.pulse.ui.learn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.ui.learn.compose.LearnInstructorScreen
import com.fendebex.pulse.ui.learn.events.LearnEventHub
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.LearnViewModel

class DetailInstructorFragment : Fragment() {

    /**
     * Both values are Compose state, so writes from the fetch callback trigger recomposition; the
     * screen starts empty and loading until the first result.
     */
    private val contentItems: MutableState<List<ContentRowItem>> = mutableStateOf(emptyList())
    private val isLoading = mutableStateOf(true)
    private lateinit var learnViewModel: LearnViewModel
    private var author: ContentAuthor? = null
    private var composeView: ComposeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the author picked on an earlier screen and the selection
        // written by openContent are shared across learn fragments.
        learnViewModel = ViewModelProvider(requireActivity())[LearnViewModel::class.java]
        author = learnViewModel.selectedAuthor
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).also {
        composeView = it
        it.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no selected author there is nothing to show, so the fragment pops itself and
        // returns before setting content or fetching.
        val currentAuthor = author ?: run {
            findNavController().popBackStack()
            return
        }

        composeView?.setContent {
            LearnInstructorScreen(
                author = currentAuthor,
                contentItems = contentItems.value,
                coursesTitle = requireContext().learnEnglishString(R.string.LEARN_INSTRUCTOR_COURSES_BY,
                    currentAuthor.localizedName.orEmpty()
                ),
                isLoading = isLoading.value,
                onBackClick = remember(this) {
                    {
                        // Closes any full-screen learn video before leaving the screen.
                        LearnEventHub.emitCloseLearnFullScreenVideo()
                        findNavController().popBackStack()
                    }
                },
                onContentClick = remember(this) { this::openContent }
            )
        }

        fetchContentItems(currentAuthor)
    }

    private fun fetchContentItems(selectedAuthor: ContentAuthor) {
        isLoading.value = true
        // A null list is treated as empty and the error argument is ignored, so a failed fetch
        // shows an empty list with loading cleared.
        ContentItem.fetchContentItemsByAuthor(selectedAuthor) { items, _ ->
            contentItems.value = (items ?: emptyList()).map { item ->
                ContentRowItem(
                    contentItem = item!!,
                    contentViewProgressVideos = learnViewModel.selectedContentViewProgressVideos
                )
            }
            isLoading.value = false
        }
    }

    private fun openContent(item: ContentRowItem) {
        learnViewModel.selectedContentRowItem = item
        findNavController().navigate(com.fendebex.pulse.R.id.action_detailInstructorFragment_to_contentDetailFragment)
    }

    override fun onDestroyView() {
        composeView = null
        super.onDestroyView()
    }
}
