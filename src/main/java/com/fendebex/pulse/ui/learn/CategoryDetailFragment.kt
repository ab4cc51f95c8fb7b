/*
 * Shows the contents of one learn category in a Compose view and lets the user open an item or
 * share a link to the category. The category is read once from the activity-scoped LearnViewModel
 * in onCreate. onViewCreated leaves the screen if there is none, and otherwise sets the Compose
 * content. Opening an item writes it back into the same view model before navigating. Sharing sets
 * isLoading around an asynchronous link request.
 */
package com.fendebex.pulse.ui.learn

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.ui.learn.compose.LearnCategoryDetailScreen
import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.LearnViewModel
import com.fendebex.pulse.utilities.deeplink.ContentDynamicLinkGenerator
import com.fendebex.pulse.utilities.extension.showNoInternetErrorDialog

/** A learn category's contents: reached from LearnFragment, which selects the category in the view model. */
class CategoryDetailFragment : Fragment() {

    /**
     * Compose state, so the share link callback's write recomposes the screen.
     */
    private val isLoading = mutableStateOf(false)
    private lateinit var learnViewModel: LearnViewModel
    /**
     * A snapshot taken in onCreate; later changes to the view model's selection are not picked up
     * by this fragment.
     */
    private var categoryRowItem: CategoryRowItem? = null
    /**
     * Held only between onCreateView and onDestroyView, so that onViewCreated can set the content
     * on the view it created.
     */
    private var composeView: ComposeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-scoped, so the category chosen on the learn screen is shared here.
        learnViewModel = ViewModelProvider(requireActivity())[LearnViewModel::class.java]
        categoryRowItem = learnViewModel.selectedCategoryRowItem
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).also {
        composeView = it
        // The composition is disposed when the view's lifecycle owner is destroyed, not merely
        // when the view is detached.
        it.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no category there is nothing to show, so the screen leaves.
        val category = categoryRowItem ?: run {
            findNavController().popBackStack()
            return
        }
        val isTablet = ContextUtils.isTablet(requireContext())

        // Reading isLoading.value inside the content makes the share callback's writes recompose
        // the screen. remember(this) keeps the same lambda instances across recompositions.
        composeView?.setContent {
            LearnCategoryDetailScreen(
                title = category.titleText,
                contentItems = category.contentRowItems.orEmpty(),
                isTablet = isTablet,
                isLoading = isLoading.value,
                onBackClick = remember(this) { { findNavController().popBackStack() } },
                onShareClick = remember(this) { this::shareCategory },
                onContentClick = remember(this) { this::openContent }
            )
        }
    }

    private fun openContent(item: ContentRowItem) {
        // The content detail screen is reached with no arguments, so the selected item must be in
        // the shared view model before navigate runs.
        learnViewModel.selectedContentRowItem = item
        findNavController().navigate(
            CategoryDetailFragmentDirections.actionCategoryDetailFragmentToContentDetailFragment()
        )
    }

    private fun shareCategory() {
        // Without a category there is nothing to link to, so the tap does nothing.
        val category = categoryRowItem?.category ?: return
        if (!ContextUtils.isConnected(requireContext())) {
            showNoInternetErrorDialog {}
            return
        }
        // The callback clears the flag first, for both outcomes and even after the fragment is
        // gone.
        isLoading.value = true
        ContentDynamicLinkGenerator.link(category) { uri, error ->
            isLoading.value = false
            // Link generation is asynchronous; the fragment may have been removed meanwhile.
            val activity = activity ?: return@link
            if (uri != null) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, uri.toString())
                intent.type = "text/plain"
                activity.startActivity(Intent.createChooser(intent, null))
            } else {
                // On failure, the error value the generator returned is shown in a long toast.
                Toast.makeText(activity, "Failed to generate link: $error", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        composeView = null
        super.onDestroyView()
    }
}
