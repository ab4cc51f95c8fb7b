/*
 * Hosts the Learn screen as a Compose UI inside a fragment and connects it to a `LearnViewModel`
 * scoped to the activity. The view model's LiveData feeds the screen, which draws the category
 * rows, the featured and trending items and the authors. Each click callback first stores the
 * chosen item on the shared view model and then fires a navigation action, so that the detail
 * destination can read that selection. A connectivity receiver is active only between onStart and
 * onStop, and it refetches after a failed load once the network returns. Login and subscription
 * state is copied into Compose state on create, on resume and after a successful subscription
 * result.
 */
package com.fendebex.pulse.ui.learn

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.util.NetworkChangeReceiver
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentCategory
import com.fendebex.pulse.data.model.parseobjects.learn.ContentFavorite
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.ui.learn.compose.LearnScreen
import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.LearnViewModel
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.navigation.MainNavigationReselectHandler
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Implements the network listener so it can retry loading, and the reselect handler so a repeated
 * tap on the bottom navigation reaches the Compose screen.
 */
class LearnFragment :
    Fragment(),
    NetworkChangeReceiver.NetworkStatusListener,
    MainNavigationReselectHandler {

    private lateinit var learnViewModel: LearnViewModel
    private val networkChangeReceiver = NetworkChangeReceiver(this)
    /**
     * Plain Compose state held by the fragment: writing to these fields from fragment callbacks
     * recomposes LearnScreen without going through the view model.
     */
    private val showIntroductionDialog = mutableStateOf(false)
    private val isRegisteredState = mutableStateOf(false)
    private val hasPlusEntitlementState = mutableStateOf(false)
    /**
     * A buffer of one lets the non-suspending tryEmit succeed while a collector is busy; a second
     * reselect that arrives while one is still buffered is dropped.
     */
    private val navigationReselectEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    companion object {

        @JvmStatic
        fun newInstance(): LearnFragment {
            return LearnFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity rather than the fragment, so the detail fragments reached by
        // navigation share this instance and its selected* fields.
        val viewModel = ViewModelProvider(requireActivity())[LearnViewModel::class.java]
        learnViewModel = viewModel

        val isMainActivityContext = activity is MainActivity

        if (isMainActivityContext) {
            // A null status means no load has started yet, so recreating the view, for example on
            // return from a detail screen, does not refetch; hosts other than MainActivity start
            // no fetch here.
            if (viewModel.status.value == null) {
                viewModel.fetchData()
            }
        }
        updateAccessState()

        // True only when the host is a LearnActivity whose intent carries the extra set to true; a
        // null at any step compares unequal to true.
        val fromHomeModal = (activity as? LearnActivity)?.intent?.getBooleanExtra(
            "from_home_modal",
            false
        ) == true

        return ComposeView(requireContext()).apply {
            id = R.id.learnFragment
            // Ties disposal of the composition to the view lifecycle, so the composition is
            // released while the fragment sits on the back stack with its view destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val status by viewModel.status.observeAsState()
                val contentCategories by viewModel.contentCategories.observeAsState(emptyList())
                val contentFavorite by viewModel.contentFavorite.observeAsState(emptyList())
                val contentAuthors by viewModel.contentAuthors.observeAsState(emptyList())
                val itemUserViewProgress by viewModel.itemUserViewProgress.observeAsState(ArrayList())
                // The keys rebuild the rows only when categories or view progress change, not on
                // every recomposition.
                val categoryRows = remember(contentCategories, itemUserViewProgress) {
                    contentCategories.map { category ->
                        CategoryRowItem(category, itemUserViewProgress)
                    }
                }
                // Featured and trending rows stay empty until favorites or categories have loaded
                val favoriteRows = remember(
                    contentFavorite,
                    contentCategories,
                    itemUserViewProgress
                ) {
                    // With nothing loaded there is nothing to derive, so the featured item becomes
                    // null and the trending list becomes empty.
                    if (contentFavorite.isEmpty() && contentCategories.isEmpty()) {
                        null
                    } else {
                        // An exception thrown while building the favorites becomes null, so the
                        // screen shows no featured or trending content instead of crashing.
                        runCatching {
                            ContentFavorite.getDataFavorite(
                                contentFavorite,
                                ArrayList(itemUserViewProgress),
                                contentCategories
                            )
                        }.getOrNull()
                    }
                }
                LearnScreen(
                    status = status,
                    categoryRows = categoryRows,
                    featuredItem = favoriteRows?.featured,
                    trendingItems = favoriteRows?.trendings.orEmpty(),
                    authors = contentAuthors,
                    isRegistered = isRegisteredState.value,
                    hasPlusEntitlement = hasPlusEntitlementState.value,
                    showIntroductionDialog = showIntroductionDialog.value,
                    fromHomeModal = fromHomeModal,
                    onCloseClick = { activity?.onBackPressed() },
                    onDismissIntroduction = this@LearnFragment::dismissIntroductionDialog,
                    onContentClick = this@LearnFragment::openContent,
                    onCategoryClick = this@LearnFragment::openCategory,
                    onAuthorClick = this@LearnFragment::openAuthor,
                    onPlusCardClick = this@LearnFragment::openPaywallScreen,
                    onSignInClick = this@LearnFragment::openLogin,
                    onTryAgainClick = this@LearnFragment::retryLoading,
                    isMainActivityContext = isMainActivityContext,
                    navigationReselectEvents = navigationReselectEvents
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every SUCCESS emission for this view's lifecycle, but handleDynamicLink clears
        // its preferences, so only the first pass after a link is stored does anything.
        learnViewModel.status.observe(viewLifecycleOwner) { status ->
            if (status == LearnViewModel.Status.SUCCESS) {
                handleDynamicLink()
            }
        }
        handleShowIntroduction()
    }

    override fun onResume() {
        super.onResume()
        updateAccessState()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 6 with RESULT_OK and a true `subscribed_key` takes this path;
        // openLogin uses code 1 and does not match, so login changes appear through onResume
        // instead.
        if (requestCode == 6 &&
            resultCode == Activity.RESULT_OK
        ) {
            val subscribedKey = data?.getBooleanExtra("subscribed_key", false) ?: false
            if (subscribedKey) {
                updateAccessState()
                refreshData()
            }
        }
    }

    override fun onMainNavigationReselected() {
        // tryEmit does not suspend, so it can be called from this plain callback; with no
        // collector the event is simply lost.
        navigationReselectEvents.tryEmit(Unit)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the receiver is registered only while the fragment is started and
        // is never registered twice.
        registerNetworkReceiver()
    }

    override fun onStop() {
        unregisterNetworkReceiver()
        super.onStop()
    }

    private fun handleShowIntroduction() {
        // The default of true makes the dialog appear on the very first open; only
        // dismissIntroductionDialog writes false.
        val isFirstOpenLearnScreen = SharedPreferencesUtils.getBoolean(
            context,
            "first_open_learn_screen",
            true
        )
        if (isFirstOpenLearnScreen) {
            showIntroductionDialog.value = true
        }
    }

    private fun dismissIntroductionDialog() {
        showIntroductionDialog.value = false
        SharedPreferencesUtils.setBoolean(
            context,
            "first_open_learn_screen",
            false
        )
    }

    private fun openContent(rowItem: ContentRowItem) {
        learnViewModel.selectedContentRowItem = rowItem
        navigateFromLearn(R.id.action_learnFragment_to_contentDetailFragment)
    }

    private fun openCategory(rowItem: CategoryRowItem) {
        learnViewModel.selectedCategoryRowItem = rowItem
        navigateFromLearn(R.id.action_learnFragment_to_categoryDetailFragment)
    }

    private fun openAuthor(author: ContentAuthor) {
        learnViewModel.selectedAuthor = author
        // Hands the instructor screen the current progress list, or an empty list if progress has
        // not loaded.
        learnViewModel.selectedContentViewProgressVideos = learnViewModel.itemUserViewProgress.value ?: ArrayList()
        navigateFromLearn(R.id.action_learnFragment_to_detailInstructorFragment)
    }

    private fun openPaywallScreen() {
        PaywallActivity.launch(
            requireActivity(),
            1,
            true,
            "Learn-advertisement-button",
            "Learn"
        )
    }

    private fun openLogin() {
        startActivityForResult(
            Intent(requireContext(), UserActivity::class.java),
            1
        )
    }

    private fun retryLoading() {
        // With no network this does nothing; recovery is then left to onNetworkStatusChange.
        if (NetworkUtils.isNetworkAvailable(context)) {
            refreshData()
        }
    }

    private fun handleDynamicLink() {
        // A missing preference becomes an empty string, and both values must be non-empty before
        // any fetch starts.
        val objectId: String =
            SharedPreferencesUtils.getString(requireContext(), "DYNAMIC_LINK_OBJECT_ID")
                ?: ""
        val type: String =
            SharedPreferencesUtils.getString(requireContext(), "DYNAMIC_LINK_TYPE")
                ?: ""
        if (objectId.isEmpty()) {
            return
        }
        if (type.isEmpty()) {
            return
        }

        // Types other than these two fetch nothing, but they still fall through to the removal
        // below.
        if (type == "learn-content-item") {
            // The callback runs later, when the fetch finishes; by then the user may have moved
            // on, and navigateFromLearn then skips navigation.
            ContentItem.fetchContentItemsById(objectId) { contentItem, _ ->
                if (contentItem != null) {
                    learnViewModel.selectedContentRowItem = ContentRowItem(
                            contentItem,
                            learnViewModel.itemUserViewProgress.value ?: ArrayList()
                        )
                    navigateFromLearn(R.id.action_learnFragment_to_contentDetailFragment)
                }
            }
        } else if (type == "learn-content-category") {
            ContentCategory.fetchContentCategoryById(objectId) { contentCategory, _ ->
                if (contentCategory != null) {
                    learnViewModel.selectedCategoryRowItem = CategoryRowItem(
                            contentCategory,
                            learnViewModel.itemUserViewProgress.value ?: ArrayList()
                        )
                    navigateFromLearn(R.id.action_learnFragment_to_categoryDetailFragment)
                }
            }
        }
        // Removed as soon as the fetch starts, not in the callback, so each stored link is acted
        // on at most once even if its fetch fails or finds nothing.
        SharedPreferencesUtils.remove(requireContext(), "DYNAMIC_LINK_OBJECT_ID")
        SharedPreferencesUtils.remove(requireContext(), "DYNAMIC_LINK_TYPE")
    }

    private fun navigateFromLearn(actionId: Int) {
        val navController = findNavController()
        // These actions belong to learnFragment; firing one from another destination, for example
        // on a second quick tap, would make the Navigation library throw, so such calls are
        // ignored.
        if (navController.currentDestination?.id == R.id.learnFragment) {
            navController.navigate(actionId)
        }
    }

    override fun onNetworkStatusChange(isNetworkAvailable: Boolean) {
        // The receiver may report before onCreateView assigns the view model; a refetch happens
        // only when the last load ended in ERROR and the network is now available.
        if (::learnViewModel.isInitialized &&
            learnViewModel.status.value == LearnViewModel.Status.ERROR &&
            isNetworkAvailable
        ) {
            learnViewModel.fetchData()
        }
    }

    private fun registerNetworkReceiver() {
        activity?.registerReceiver(
            networkChangeReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    private fun unregisterNetworkReceiver() {
        activity?.unregisterReceiver(networkChangeReceiver)
    }

    private fun refreshData() {
        learnViewModel.fetchData()
    }

    private fun updateAccessState() {
        // Snapshots taken at call time, not observed, so a change made elsewhere shows only after
        // the next resume or subscription result.
        isRegisteredState.value = ParseUtilities.isRegistered()
        hasPlusEntitlementState.value = PaywallSubscriptionManager.hasPlusEntitlement
    }
}
