/*
 * Shows one learning item, either a video or an HTML article, picked from the shared
 * LearnViewModel selection. onCreate chooses the screen type from the localized video id, and
 * onCreateView and onViewCreated then build either a Compose screen or the older binding layout
 * with its WebView. Video playback resolves a download link through the Vimeo API. On the Compose
 * video screen the file is cached and then opened in PlayVideoFullActivity, and progress comes
 * back through LearnEventHub. That progress feeds one shared ContentItemUserViewProgressVideo
 * record, which drives the watched tick, the Plus preview cutoff and the paywall. The record is
 * saved when the view is destroyed.
 */
package com.fendebex.pulse.ui.learn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.parse.GetDataCallback
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemReview
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemUserViewProgressVideo
import com.fendebex.pulse.databinding.FragmentLearnContentDetailBinding
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.learn.compose.LearnArticleScreen
import com.fendebex.pulse.ui.learn.compose.LearnVideoScreen
import com.fendebex.pulse.ui.learn.events.LearnEventHub
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.LearnViewModel
import com.fendebex.pulse.ui.learn.views.RatingView
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.dialogs.LearnFeedbackDialog
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.ui.videos.PlayVideoFullActivity
import com.fendebex.pulse.utilities.CommonUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.deeplink.ContentDynamicLinkGenerator
import com.fendebex.pulse.utilities.extension.showNoInternetErrorDialog
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.vimeoCallback
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps the content item, its row wrapper, the progress record and the Compose state holders for
 * the life of the fragment. Views and binding are rebuilt each time the view is created.
 */
class ContentDetailFragment : Fragment() {

    companion object {
        const val SUGGESTION_EMAIL_SUBJECT = "[Content Suggestion]: %s"

        /**
         * Only fills the fields directly. onCreate then replaces them with the ViewModel's
         * selectedContentRowItem when one is set, so these values are used only when no selection
         * exists.
         */
        fun newInstance(data: ContentRowItem?): ContentDetailFragment {
            val fragment = ContentDetailFragment()

            data?.let {
                fragment.contentItem = it.contentItem
                fragment.contentRowItem = it
            }

            return fragment
        }
    }

    private lateinit var binding: FragmentLearnContentDetailBinding
    /**
     * Preview length in seconds for access level 2 content when the user is registered but has no
     * Plus entitlement. It is compared against playback progress in handleLearnVideoProgress and
     * watchedFunc.
     */
    var durationPlusTime: Int = 30
    /**
     * Current playback limit in seconds, taken from playbackLimitSeconds. watchedFunc does nothing
     * while this is 0 or less.
     */
    var durationTime = 0
    lateinit var learnViewModel: LearnViewModel
    var contentItem = ContentItem()
    var contentRowItem: ContentRowItem? = null
    /**
     * Compose state read by the video screen. It becomes true once progress reaches 90% of the
     * full duration.
     */
    private val videoWatchedState = mutableStateOf(false)
    /**
     * These are internal so downloadVideoFile, which receives this fragment as its state, can
     * update them. The video screen shows them as a spinner and a 0 to 1 progress value, where
     * null means no download.
     */
    internal val videoLoadingState = mutableStateOf(false)
    internal val videoDownloadProgressState = mutableStateOf<Float?>(null)
    /**
     * The value itself carries no meaning. onResume increments it so both Compose screens
     * recompose and re-read login and Plus status.
     */
    private val learnAccessStateVersion = mutableIntStateOf(0)
    private var videoComposeView: ComposeView? = null
    private var articleComposeView: ComposeView? = null
    private var videoDownloadJob: Job? = null

    /**
     * Shared with contentRowItem, which is set in initializeVideoProgress or initView. Playback
     * progress in seconds is written here and persisted in onDestroyView.
     */
    var contentItemUserViewProgressVideo: ContentItemUserViewProgressVideo? = null
    private var isVideoScreen: Boolean = false
    private var isArticleScreen: Boolean = false

    /**
     * Stops handleLearnVideoProgress from opening the paywall a second time while a preview keeps
     * reporting progress. onResume resets it.
     */
    private var isPaywallShown: Boolean = false

    /**
     * Relies on onCreate having already set exactly one of the two screen flags. The root view
     * returned here decides which setup path onViewCreated takes.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (isVideoScreen) {
            return ComposeView(requireContext()).also { videoComposeView = it }
        }

        if (isArticleScreen) {
            return ComposeView(requireContext()).also { articleComposeView = it }
        }

        // The binding is inflated only on this path. Any code outside the classic layout that
        // touches binding first checks the screen flags or ::binding.isInitialized.
        binding = FragmentLearnContentDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isVideoScreen) {
            // Uses repeatOnLifecycle with CREATED rather than STARTED. The fragment is stopped
            // while PlayVideoFullActivity is in front, and progress events from that activity must
            // still be received.
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    LearnEventHub.learnVideoProgressSeconds.collect { progressSeconds ->
                        handleLearnVideoProgress(progressSeconds)
                    }
                }
            }
        }

        // Both Compose paths return early because the binding was never inflated for them.
        // initView and initAction would fail on the uninitialized lateinit binding.
        if (isVideoScreen) {
            setupVideoComposeScreen()
            return
        }

        if (isArticleScreen) {
            setupArticleComposeScreen()
            return
        }

        initView()
        initAction()

        val toolBar = binding.root
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), toolBar)
    }

    /**
     * Progress has to be set up before composition, because the watched state and durationTime
     * depend on it. Title, metadata, description and thumbnail are computed once here, outside
     * setContent, so recomposition does not refresh them.
     */
    private fun setupVideoComposeScreen() {
        initializeVideoProgress()

        val composeView = videoComposeView ?: return
        val author = contentItem.authors?.firstOrNull()
        val context = requireContext()
        val title = contentItem.getLocalizedName().orEmpty()
        val meta = videoMetadataText()
        val desc = videoDescriptionText()
        val photoUrl = if (ContextUtils.isTablet(context)) {
            contentItem.largeImageFile?.url
        } else {
            contentItem.imageFile?.url
        }
        val authorPhotoUrl = author?.thumbnailImageFile?.url
        // Keeps an explicit reference to the fragment so that the remembered lambdas below call
        // fragment members rather than anything in the Compose receiver scope.
        val fragmentRef = this
        composeView.visibility = View.VISIBLE
        // Ties disposal of the composition to the view lifecycle of the fragment, not to window
        // detach. The screen survives being detached while the fragment view still exists.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        composeView.setContent {
            // ParseUtilities reads are not Compose-observable; this read forces re-render after refresh.
            learnAccessStateVersion.intValue
            val videoAuthorName = author?.localizedName.orEmpty()
            val videoAuthorDesc = author?.localizedExpertiseDescription.orEmpty()
            val videoDownloadProgress by videoDownloadProgressState
            val isWatched by videoWatchedState
            val showPlusBadge = contentRowItem?.showPlusBadge == true
            val isRegistered = ParseUtilities.isRegistered()
            val hasPlus = PaywallSubscriptionManager.hasPlusEntitlement
            val isVideoLoading by videoLoadingState

            // Each callback is remembered, keyed on the fragment or the view, so recomposition
            // passes the same lambda instances to LearnVideoScreen.
            val handleClose = remember<() -> Unit>(fragmentRef) {
                {
                    LearnEventHub.emitCloseLearnFullScreenVideo()
                    fragmentRef.activity?.supportFragmentManager?.popBackStack()
                }
            }
            val handleShare = remember(composeView, fragmentRef) {
                {
                    if (!ContextUtils.isConnected(composeView.context)) {
                        fragmentRef.showNoInternetErrorDialog {}
                    } else {
                        fragmentRef.createDynamicLink()
                    }
                }
            }
            // The checks run in a fixed order. Login is checked first, then connectivity, and only
            // then is the Vimeo fetch started with the localized id, or with an empty string if
            // there is none.
            val handlePrimaryAction = remember(fragmentRef, composeView) {
                {
                    if (fragmentRef.requiresLoginForContent()) {
                        fragmentRef.openLogin()
                    } else if (!ContextUtils.isConnected(composeView.context)) {
                        fragmentRef.showNoInternetErrorDialog {}
                    } else {
                        fragmentRef.fetchVimeoVideo(fragmentRef.contentItem.getLocalizedVimeoId().orEmpty())
                    }
                }
            }
            val handleAuthorClick = remember(fragmentRef) { fragmentRef::openContentAuthor }
            val handleUnlock = remember(fragmentRef) { fragmentRef::openLogin }
            val handleSubscribe = remember(fragmentRef) { fragmentRef::openContentPaywall }

            LearnVideoScreen(
                title = title,
                metadata = meta,
                authorName = videoAuthorName,
                authorDescription = videoAuthorDesc,
                description = desc,
                thumbnailUrl = photoUrl,
                authorImageUrl = authorPhotoUrl,
                downloadProgress = videoDownloadProgress,
                isFinished = isWatched,
                showBadge = showPlusBadge,
                isLocked = showPlusBadge,
                isPurchased = hasPlus,
                isDownloading = isVideoLoading,
                onBackClick = handleClose,
                onShareClick = handleShare,
                onPlayClick = handlePrimaryAction,
                onAuthorClick = handleAuthorClick,
                onUnlockClick = handleSubscribe,
                onLoginClick = handleUnlock,
                hasBottomNav = fragmentRef.activity is MainActivity,
            )
        }
    }

    /**
     * Unlike the video screen, title, metadata, texts and HTML are all read inside setContent, so
     * they are re-read on every recomposition. That includes the recomposition triggered by the
     * version bump in onResume.
     */
    private fun setupArticleComposeScreen() {
        val composeView = articleComposeView ?: return
        val context = requireContext()
        val author = contentItem.authors?.firstOrNull()
        val photoUrl = if (ContextUtils.isTablet(context)) {
            contentItem.largeImageFile?.url
        } else {
            contentItem.imageFile?.url
        }

        val fragmentRef = this
        composeView.visibility = View.VISIBLE
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        composeView.setContent {
            // Reads the counter only to subscribe this composition to the increment made in
            // onResume, in the same way as on the video screen.
            learnAccessStateVersion.intValue
            val title = contentItem.getLocalizedName().orEmpty()
            val meta = videoMetadataText()
            val articleDescription = contentItem.getLocalizedFeaturedDescription().orEmpty()
            val articleAuthorName = author?.localizedName.orEmpty()
            val articleAuthorDesc = author?.localizedExpertiseDescription.orEmpty()
            val authorPhotoUrl = author?.thumbnailImageFile?.url
            val articleHtml = contentItem.getLocalizedHtml().orEmpty()
            val isRegistered = ParseUtilities.isRegistered()
            val hasPlus = PaywallSubscriptionManager.hasPlusEntitlement

            val handleClose = remember<() -> Unit>(fragmentRef) {
                {
                    LearnEventHub.emitCloseLearnFullScreenVideo()
                    fragmentRef.activity?.supportFragmentManager?.popBackStack()
                }
            }
            val handleShare = remember(composeView, fragmentRef) {
                {
                    if (!ContextUtils.isConnected(composeView.context)) {
                        fragmentRef.showNoInternetErrorDialog {}
                    } else {
                        fragmentRef.createDynamicLink()
                    }
                }
            }
            val handleAuthorClick = remember(fragmentRef) { fragmentRef::openContentAuthor }
            val handleUnlock = remember(fragmentRef) { fragmentRef::openLogin }
            val handleSubscribe = remember(fragmentRef) { fragmentRef::openContentPaywall }

            LearnArticleScreen(
                title = title,
                metadata = meta,
                featuredDescription = articleDescription,
                authorName = articleAuthorName,
                authorDescription = articleAuthorDesc,
                thumbnailUrl = photoUrl,
                authorBio = authorPhotoUrl,
                html = articleHtml,
                isLocked = contentRowItem?.showPlusBadge == true,
                isLoggedIn = isRegistered,
                onBackClick = handleClose,
                onShareClick = handleShare,
                onAuthorClick = handleAuthorClick,
                onUnlockClick = handleSubscribe,
                onLoginClick = handleUnlock,
                hasBottomNavigation = fragmentRef.activity is MainActivity,
            )
        }
    }

    /**
     * Reuses the progress record the row item already holds. If it has none, a fresh record with 0
     * seconds for the current user is created and attached to the row item, so the list and this
     * screen share one object.
     */
    private fun initializeVideoProgress() {
        if (contentRowItem?.viewProgressVideo() != null) {
            contentItemUserViewProgressVideo = contentRowItem?.viewProgressVideo()
            val current = contentItemUserViewProgressVideo
            // Replaces a null progress with 0 so later arithmetic and comparisons always have a
            // number.
            current?.progress = current?.progress ?: 0
        } else {
            val video = ContentItemUserViewProgressVideo()
            video.isWatched = false
            video.contentItem = contentItem
            video.user = ParseUtilities.getCurrentUser()
            video.progress = 0
            contentItemUserViewProgressVideo = video
            contentRowItem?.contentViewProgressVideos?.add(video)
            contentRowItem?.contentItemUserViewProgressVideo = video
        }
        // Must run after the record is chosen, because watchedFunc reads both durationTime and the
        // record's progress.
        durationTime = playbackLimitSeconds()
        watchedFunc()
    }

    /**
     * Prefers the row's numeric duration when it is positive. Otherwise it parses the localized
     * duration text with ContentRowItem.convertDurationTextToInt, and an empty string is passed
     * when there is no text.
     */
    private fun videoDurationSeconds(): Int {
        val videoDuration = contentRowItem?.videoDuration
        if (videoDuration != null && videoDuration > 0) {
            return videoDuration
        }
        return ContentRowItem.convertDurationTextToInt(contentItem.getLocalizedDuration().orEmpty())
    }

    /**
     * Gives 30 seconds for a preview viewer and the full video length for everyone else. For a
     * 600-second video and a registered user without Plus on access level 2 the result is 30; with
     * Plus it is 600.
     */
    private fun playbackLimitSeconds(): Int {
        return if (shouldLimitToPlusPreview()) durationPlusTime else videoDurationSeconds()
    }

    /**
     * Access levels 1 and 2 both need an account. Any other level can be opened without logging
     * in.
     */
    private fun requiresLoginForContent(): Boolean {
        return !ParseUtilities.isRegistered() && setOf(1, 2).contains(contentItem.accessLevelNumber)
    }

    /**
     * All three conditions must hold. Unregistered users on level 2 are sent to login by
     * requiresLoginForContent instead of getting a preview.
     */
    private fun shouldLimitToPlusPreview(): Boolean {
        return contentItem.accessLevelNumber == 2 &&
            ParseUtilities.isRegistered() &&
            !PaywallSubscriptionManager.hasPlusEntitlement
    }

    /**
     * Joins the trimmed tags text and the formatted duration with a middle dot. Blank tags and
     * null entries are dropped, so tags "Rhythm" with no duration give just "Rhythm".
     */
    private fun videoMetadataText(): String {
        val tags = contentRowItem?.tagsText?.trim().orEmpty()
        val duration = formatLearnDuration(
            durationText = contentItem.getLocalizedDuration().orEmpty(),
            minuteUnit = requireContext().learnEnglishString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES),
            secondUnit = requireContext().learnEnglishString(com.fendebex.commons.R.string.TIME_UNIT_SECONDS),
        )
        return listOfNotNull(tags.takeIf { it.isNotBlank() }, duration)
            .joinToString(" · ")
    }

    /**
     * Converts the article HTML to plain text for the video description. It falls back to the
     * featured description when the HTML is blank or turns out to contain no visible text.
     */
    private fun videoDescriptionText(): String {
        val html = contentItem.getLocalizedHtml().orEmpty()
        if (html.isBlank()) {
            return contentItem.getLocalizedFeaturedDescription().orEmpty()
        }

        val text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        return text.ifBlank { contentItem.getLocalizedFeaturedDescription().orEmpty() }
    }

    /**
     * Navigates only while this fragment is the current destination, because the action id belongs
     * to it. This prevents a second tap from firing after navigation has already happened. The
     * first author and the row's progress list are handed over through the activity-scoped
     * ViewModel.
     */
    internal fun openContentAuthor() {
        val navController = findNavController()
        if (navController.currentDestination?.id == R.id.contentDetailFragment) {
            learnViewModel.selectedAuthor = contentItem.authors?.firstOrNull()
            learnViewModel.selectedContentViewProgressVideos = contentRowItem?.contentViewProgressVideos ?: ArrayList()
            navController.navigate(R.id.action_contentDetailFragment_to_detailInstructorFragment)
        }
    }

    internal fun openContentPaywall() {
        // Sets the flag right after launching the paywall, so a preview that ends while the
        // paywall is open does not launch it again.
        PaywallActivity.launch(requireActivity(), 1, true, "Learn-advertisement-button", "Learn")
        isPaywallShown = true
    }

    internal fun openLogin() {
        // Starts the login screen with request code 1. When the user comes back, onResume re-reads
        // registration and entitlement.
        startActivityForResult(Intent(requireContext(), UserActivity::class.java), 1)
    }

    private fun initView() {
        // Content Info
        binding.tvTitle.text = contentItem.getLocalizedName()
        // Builds text such as "5 min | Rhythm,Groove". Each tag is followed by a comma and the
        // last character is then removed, which strips the final comma.
        var duration = if (!contentItem.getLocalizedDuration().isNullOrEmpty()) {
            "${contentItem.getLocalizedDuration()} | "
        } else {
            ""
        }
        if (contentItem.tags != null && contentItem.tags!!.size > 0) {
            contentItem.tags!!.forEach {
                duration += "${it.localizedName},"
            }
            duration = duration.substring(0, duration.length - 1)
        }
        binding.tvDuration.text = duration

        // Author
        val author = contentItem.authors?.get(0)
        binding.tvName.text = author?.localizedName
        binding.tvDescription.text = author?.localizedExpertiseDescription

        // Webview
        val localizedHtml = contentItem.getLocalizedHtml()
        if (localizedHtml != null) {
            // Thumbnails and the article body load only when online. When offline only the error
            // dialog is shown, and the WebView keeps its default state.
            if (!ContextUtils.isConnected(context)) {
                this.showNoInternetErrorDialog {
                }
            } else {
                // The if expression chooses which image file to load: the large one on tablets,
                // the normal one on phones. getDataInBackground then fetches its bytes and Glide
                // decodes them into the thumbnail.
                if (ContextUtils.isTablet(context)) {
                    contentItem.largeImageFile
                } else {
                    contentItem.imageFile
                }?.getDataInBackground(
                    GetDataCallback { data, e ->
                        binding.imgThumbnail.let { imgThumbnail ->
                            Glide.with(App.instance()).load(data).centerCrop().into(imgThumbnail)
                        }
                    },
                )

                val authorImg = contentItem.authors
                if (!authorImg.isNullOrEmpty()) {
                    contentItem.authors!![0].thumbnailImageFile?.getDataInBackground(
                        GetDataCallback { data, e ->
                            val imgAuthor = binding.imgAvatar
                            // The avatar is loaded as a circle crop and overridden to 250 by 350
                            // pixels.
                            Glide.with(App.instance()).applyDefaultRequestOptions(RequestOptions.centerCropTransform().circleCrop()).load(data).apply(RequestOptions.overrideOf(250, 350).circleCrop()).into(imgAuthor)
                        },
                    )
                }

                initWeb(localizedHtml)
            }
        }

        // Shows the watched tick from the row state and fills the progress bar with the row's
        // duration as its maximum. It also sets durationTime before watchedFunc runs further down.
        contentRowItem?.let {
            it.let {
                binding.imgTick.visibility = if (it.watched) View.VISIBLE else View.GONE

                binding.pbProcessing.max = it.videoDuration
                binding.pbProcessing.progress = it.videoProgress
                durationTime = playbackLimitSeconds()
            }
        }

        // Reuses the row's existing progress record, or creates and attaches a new one, in the
        // same way as initializeVideoProgress does for the Compose video screen.
        if (contentRowItem?.viewProgressVideo() != null) {
            contentItemUserViewProgressVideo = contentRowItem?.viewProgressVideo()
            contentItemUserViewProgressVideo?.progress = contentItemUserViewProgressVideo?.progress
                ?: 0
        } else {
            contentItemUserViewProgressVideo = ContentItemUserViewProgressVideo()
            contentItemUserViewProgressVideo?.isWatched = false
            contentItemUserViewProgressVideo?.contentItem = contentItem
            contentItemUserViewProgressVideo?.user = ParseUtilities.getCurrentUser()
            contentItemUserViewProgressVideo?.progress = contentItemUserViewProgressVideo?.progress
                ?: 0
            contentRowItem?.contentViewProgressVideos?.add(contentItemUserViewProgressVideo!!)
            contentRowItem?.contentItemUserViewProgressVideo = contentItemUserViewProgressVideo!!
        }

        // Video visibility
        if (contentItem.getLocalizedVimeoId().isNullOrEmpty()) {
            binding.imgArticle.setImageResource(R.drawable.ic_article)
            binding.imgVideoAction.visibility = View.GONE
            binding.tvVideoTimer.visibility = View.GONE
            binding.pbProcessing.visibility = View.GONE
        } else {
            binding.imgArticle.setImageResource(R.drawable.ic_video)
            binding.tvVideoTimer.text = contentItem.getLocalizedDuration()
            binding.imgVideoAction.visibility = View.VISIBLE
            binding.tvVideoTimer.visibility = View.VISIBLE
            binding.pbProcessing.visibility = View.VISIBLE
            watchedFunc()
        }

        // Rating View
        binding.ratingView.setRatingState(contentItem.getRatingState())
    }

    /**
     * Runs after returning from login, the paywall or the player. It clears the paywall flag, logs
     * a learn start event and recomputes the playback limit, because registration or entitlement
     * may have changed.
     */
    override fun onResume() {
        super.onResume()
        isPaywallShown = false
        TrackingManager.createEvent(ProtoPractice.Session.EventType.LEARN_START)
        durationTime = playbackLimitSeconds()
        if (!isVideoScreen && !isArticleScreen) {
            updateUnlockAction()
            updatePlusIconView()
            updateRateView()
        } else {
            // Compose screens cannot observe ParseUtilities or the paywall manager, so the version
            // counter is bumped to make them recompose with fresh values.
            learnAccessStateVersion.intValue += 1
            if (isVideoScreen) {
                watchedFunc()
            }
        }
    }

    /**
     * Handles three states in order. Unregistered users get a teal login button, registered users
     * without Plus get a purple free trial button that opens the paywall, and users with Plus see
     * no unlock area.
     */
    private fun updateUnlockAction() {
        val isRegistered = ParseUtilities.isRegistered()
        val hasPlus = PaywallSubscriptionManager.hasPlusEntitlement

        if (!isRegistered) {
            binding.loutUnlock.visibility = View.VISIBLE
            binding.btnUnlock.text = requireContext().learnEnglishString(com.fendebex.commons.R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER)
            binding.btnUnlock.isAllCaps = false
            binding.btnUnlock.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(),
                com.fendebex.commons.R.color.SBTeal,
            )
            binding.btnUnlock.setOnClickListener {
                startActivityForResult(Intent(requireContext(), UserActivity::class.java), 1)
            }
            return
        }

        if (!hasPlus) {
            binding.loutUnlock.visibility = View.VISIBLE
            binding.btnUnlock.text = requireContext().learnEnglishString(com.fendebex.commons.R.string.REDEEM_FREE_TRIAL)
            binding.btnUnlock.isAllCaps = false
            binding.btnUnlock.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(),
                com.fendebex.commons.R.color.SBPurpleDark,
            )
            binding.btnUnlock.setOnClickListener {
                PaywallActivity.launch(requireActivity(), 1, true, "Learn-advertisement-button", "Learn")
                isPaywallShown = true
            }
            return
        }

        binding.loutUnlock.visibility = View.GONE
    }



    private fun updatePlusIconView() {
        val showPlusBadge = contentRowItem?.showPlusBadge == true
        binding.imgPlus.visibility = if (showPlusBadge) View.VISIBLE else View.GONE
    }

    /**
     * Rating is hidden for content that shows the Plus badge, together with the divider above it.
     */
    private fun updateRateView() {
        val showPlusBadge = contentRowItem?.showPlusBadge == true
        binding.ratingView.visibility = if (showPlusBadge) View.GONE else View.VISIBLE
        binding.dividerTopOfRateView.visibility = if (showPlusBadge) View.GONE else View.VISIBLE
    }

    private fun initAction() {
        binding.lnInstructors.setOnClickListener {
            openContentAuthor()
        }

        // Emits the close event on LearnEventHub before popping the back stack, in the same order
        // as the Compose close handlers.
        binding.imgClose.setOnClickListener {
            LearnEventHub.emitCloseLearnFullScreenVideo()
            activity?.supportFragmentManager?.popBackStack()
        }

        binding.imgVideoAction.setOnClickListener {
            // Login is checked before the video id, so an unregistered user on a locked article
            // also lands on the login screen.
            if (requiresLoginForContent()) {
                openLogin()
                return@setOnClickListener
            }

            val vimeoID = contentItem.getLocalizedVimeoId()
            if (!vimeoID.isNullOrEmpty()) {
                if (!ContextUtils.isConnected(context)) {
                    this.showNoInternetErrorDialog {
                    }
                } else {
                    fetchVimeoVideo(vimeoID)
                }
            }
        }

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener { }

        binding.layoutSuggestion.sendSuggestionButton.setOnClickListener {
            sendContentSuggestion()
        }

        binding.ratingView.setOnRatingListener(object : RatingView.OnRatingListener {
            override fun onRating(isLiked: Boolean) {
                handleContentRating(isLiked)
            }

            override fun onEndRatingAnimation(isLiked: Boolean) {
                handleRatingAnimationEnd(isLiked)
            }
        })

        binding.imgShare.setOnClickListener {
            if (!ContextUtils.isConnected(context)) {
                this.showNoInternetErrorDialog {
                }
            } else {
                createDynamicLink()
            }
        }
    }



    /**
     * Uses the Parse increment operation on positiveRating or negativeRating and saves in the
     * background, sending any save error to the error reporter. The chosen state is also stored
     * locally so the rating view can show it again on a later visit.
     */
    private fun handleContentRating(isLiked: Boolean) {
        val ratingKey = if (isLiked) "positiveRating" else "negativeRating"
        contentItem.increment(ratingKey)
        contentItem.saveInBackground {
            if (it != null) {
                it.sendErrorToFireBase(requireActivity())
            }
        }
        val state = if (isLiked) {
            RatingView.State.LIKED
        } else {
            RatingView.State.DISLIKED
        }
        contentItem.saveStateRatingToLocal(state)
    }

    /**
     * Waits for the rating animation to finish, then asks for written feedback, and only after a
     * dislike.
     */
    private fun handleRatingAnimationEnd(isLiked: Boolean) {
        if (!isLiked) {
            showFeedbackDialog()
        }
    }

    private fun showFeedbackDialog() {
        // Empty or null dialog results are discarded. A non-empty result is saved as a
        // ContentItemReview linked to this item, and a confirmation snackbar is shown only if the
        // save succeeded and the view still exists.
        LearnFeedbackDialog.newInstance { result ->
            if (!result.isNullOrEmpty()) {
                val review = ContentItemReview()
                review.negativeReviewString = result
                review.contentItem = contentItem
                review.saveInBackground {
                    if (it != null) {
                        it.sendErrorToFireBase(requireActivity())
                    }

                    if (it == null) {
                        view?.let {
                            SnackBarManager.showSnackBarWithCustomIcon(
                                icon = R.drawable.ic_snackbar_tick,
                                title = requireContext().learnEnglishString(com.fendebex.commons.R.string.LEARN_FEEDBACK_SENT_POPUP),
                                activity = activity,
                                parentView = it,
                            )
                        }
                    }
                }
            }
        }.show(childFragmentManager, "")
    }

    private fun sendContentSuggestion() {
        context?.let {
            // Fills the placeholder in SUGGESTION_EMAIL_SUBJECT with the localized item name.
            val subject = String.format(
                SUGGESTION_EMAIL_SUBJECT,
                contentItem.getLocalizedName(),
            )

            CommonUtils.sendEmailViaIntent(it, "support@company.example", subject, "") {
                // The callback reports false when the email intent could not be started. In that
                // case the store is searched for a mail app.
                if (!it) {
                    context?.let {
                        CommonUtils.searchAppOnPlayStore(it, "mail")
                    }
                }
            }
        }
    }

    /**
     * Checks isAdded before the request and again inside the callback, because the link is
     * produced asynchronously and the fragment may already be detached. The full-screen loader
     * exists only in the binding layout, hence the extra checks.
     */
    fun createDynamicLink() {
        if (!isAdded) return
        if (!isVideoScreen && !isArticleScreen && ::binding.isInitialized && view != null) binding.loadingViewFull.visibility = View.VISIBLE
        ContentDynamicLinkGenerator.link(contentItem) { uri, error ->
            if (!isAdded) return@link
            if (!isVideoScreen && !isArticleScreen && ::binding.isInitialized && view != null) binding.loadingViewFull.visibility = View.GONE
            val activity = activity ?: return@link
            if (uri != null) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, uri.toString())
                intent.type = "text/plain"
                // Opens a share chooser with the link as plain text. A failure shows a toast
                // containing the error instead.
                activity.startActivity(Intent.createChooser(intent, null))
            } else {
                Toast.makeText(activity, "Failed to generate link: $error", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * On the video screen a second tap is ignored while a fetch is in progress. The classic layout
     * has no such guard and only shows its loading view.
     */
    private fun fetchVimeoVideo(videoID: String) {
        if (isVideoScreen && videoLoadingState.value) return
        if (isVideoScreen) {
            videoLoadingState.value = true
            videoDownloadProgressState.value = 0f
        } else {
            binding.loadingView.visibility = View.VISIBLE
        }
        VimeoApiClient.instance().fetchVideo(
            "/videos/$videoID",
            null,
            null,
            null,
            vimeoCallback({
                if (!isVideoScreen && view != null) binding.loadingView.visibility = View.GONE
                val progress = contentItemUserViewProgressVideo?.progress?.toInt() ?: 0
                // If the saved position already reached the limit, the player starts from 0. A
                // preview stopped at 30 seconds has progress 30, and since 30 >= 30 the preview
                // restarts from the beginning.
                if (progress >= playbackLimitSeconds()) {
                    contentItemUserViewProgressVideo?.progress = 0
                }

                val video = it.data
                val download = video.download
                // Takes the first download rendition the API returns. The Compose video screen
                // downloads and caches it, while the classic layout streams the link directly.
                val videoDownload = download?.firstOrNull()
                val videoLink = videoDownload?.link
                if (isVideoScreen && videoLink != null) {
                    downloadAndPlayVideo(videoLink, videoDownload.size, videoID)
                } else if (videoLink != null) {
                    playVideoLink(videoLink)
                } else {
                    // No downloadable link was returned, so the video screen's spinner and
                    // progress are cleared and nothing plays.
                    videoLoadingState.value = false
                    videoDownloadProgressState.value = null
                }
            }, {
                if (isVideoScreen) {
                    videoLoadingState.value = false
                    videoDownloadProgressState.value = null
                } else if (view != null) {
                    binding.loadingView.visibility = View.GONE
                }
            }),
        )
    }

    /**
     * Returns early if the fragment is detached or has no view, since the download job would run
     * in the view lifecycle scope.
     */
    private fun downloadAndPlayVideo(
        videoLink: String,
        expectedSize: Long?,
        videoId: String,
    ) {
        val appContext = context ?: run {
            videoLoadingState.value = false
            videoDownloadProgressState.value = null
            return
        }
        if (!isAdded || view == null) return

        // Keeps only letters, digits, dash and underscore so the id is usable as a file name, so
        // "12 34/x" becomes "1234x". An id with no such characters falls back to "video".
        val safeId = videoId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
            .ifBlank { "video" }
        val cacheFile = File(appContext.cacheDir, "learn_videos/$safeId.mp4")
        // A non-empty cached file is played at once and no download starts. An empty file counts
        // as missing.
        if (cacheFile.exists() && cacheFile.length() > 0L) {
            videoDownloadProgressState.value = 1f
            videoLoadingState.value = false
            playVideoFile(cacheFile)
            return
        }

        // Cancels any earlier download before starting another. The job belongs to the view
        // lifecycle scope, so it also ends when the view is destroyed.
        videoDownloadJob?.cancel()
        videoDownloadJob = viewLifecycleOwner.lifecycleScope.launch {
            downloadVideoFile(
                videoLink = videoLink,
                cacheFile = cacheFile,
                expectedSize = expectedSize,
                state = this@ContentDetailFragment,
            )
        }
    }

    internal fun playVideoFile(videoFile: File) {
        playVideoLink(Uri.fromFile(videoFile).toString())
    }

    /**
     * Passes the link, the saved position in seconds and the preview flag to the full-screen
     * player. It does nothing if the fragment has no context.
     */
    private fun playVideoLink(videoLink: String) {
        val appContext = context ?: return
        appContext.startActivity(
            Intent(appContext, PlayVideoFullActivity::class.java).apply {
                putExtra("VIDEO_LINK", videoLink)
                putExtra("PROGRESS", contentItemUserViewProgressVideo?.progress)
                putExtra("VIDEO_PLUS", shouldLimitToPlusPreview())
            },
        )
    }

    private fun initWeb(data: String) {
        // Hide the WebView until CSS has been injected and the page is ready
        // to prevent a FOUC (flash of unstyled content).
        binding.webviewContent.visibility = View.GONE
        // After each page load the CSS is injected. Link taps are handed to an ACTION_VIEW intent
        // and true is returned, so the WebView itself never navigates.
        binding.webviewContent.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                injectCSS()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Intercept link taps so external URLs open in the system
                // browser instead of loading inside the WebView.
                val intent = Intent(Intent.ACTION_VIEW, request?.url)
                view?.context?.startActivity(intent)
                return true
            }
        }

        // JavaScript must be enabled for the javascript: URL in injectCSS to run.
        binding.webviewContent.settings.javaScriptEnabled = true
        // The dark background is the default. It is replaced by the light one when the system
        // theme is light.
        binding.webviewContent.setBackgroundColor(resources.getColor(com.fendebex.commons.R.color.SBBackgroundGreyDark))

        // Set Light Theme
        if (ColorsUtil.isSystemLight(CommonAppContext.context)) {
            binding.webviewContent.setBackgroundColor(resources.getColor(com.fendebex.commons.R.color.SBBackgroundGreyLight))
        }

        binding.webviewContent.loadData(data, "text/html; charset=utf-8", "UTF-16")
    }

    /**
     * Reads the style.css asset, fills its placeholders with theme colors, and appends the result
     * to the page head as a style element. If any step throws, the exception is only printed, and
     * the WebView stays hidden with its loading view visible.
     */
    private fun injectCSS() {
        try {
            val inputStream = resources.assets.open("style.css")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            var encoded = String(buffer, Charsets.UTF_8)

            var linkColor = "#5A90FF"
            var textColorString = "#ffffff"
            var textColorSubTitleString = "#8C8E8F"
            val defaultHighlightColor = "#00b59c"
            var blackWhiteColor = "#ffffff"
            var evenColor = "KKBHW9k90wY"
            var unevenColor = "#E7E7E7"
            var tableRowBorderColor = "#8C8E8F"

            // Set Light Theme
            val isLightTheme = SharedPreferencesUtils.getBoolean(context, "light_theme", false)
            // The theme here comes from the stored light_theme preference and defaults to false,
            // meaning dark.
            if (isLightTheme) {
                linkColor = "#0037C2"
                textColorString = "#000000"
                textColorSubTitleString = "#A8A8A8"
                blackWhiteColor = "#000000"
                evenColor = "#262626"
                unevenColor = "1F1F1F"
                tableRowBorderColor = "#A8A8A8"
            }

            // Each placeholder is replaced with a plain string substitution. None of these names
            // is a prefix of another, so the order of the replacements has no effect.
            encoded = encoded.replace("\$textColor", textColorString)
            encoded = encoded.replace("\$textSubtitleColor", textColorSubTitleString)

            encoded = encoded.replace("\$linkColor", linkColor)
            encoded = encoded.replace("\$defaultHighlightColor", defaultHighlightColor)
            encoded = encoded.replace("\$blackWhiteColor", blackWhiteColor)
            encoded = encoded.replace("\$tableRowEvenColor", evenColor)
            encoded = encoded.replace("\$tableRowUnevenColor", unevenColor)

            encoded = encoded.replace("\$tableRowBorderColor", tableRowBorderColor)

            // The CSS is Base64 encoded so that quotes and line breaks cannot break the JavaScript
            // string literal. The page decodes it again with window.atob.
            encoded = Base64.encodeToString(encoded.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

            binding.webviewContent.loadUrl(
                "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('$encoded');" +
                    "parent.appendChild(style)" +
                    "})()",
            )

            // Show the WebView now that CSS is injected — eliminates FOUC.
            binding.webviewContent.visibility = View.VISIBLE
            binding.webviewLoading.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The ViewModel is scoped to the activity, so the selection made on the list screen is visible
     * here. A selected row overrides whatever newInstance stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        learnViewModel =
            ViewModelProvider(requireActivity()).get(LearnViewModel::class.java)
        contentRowItem = learnViewModel.selectedContentRowItem ?: contentRowItem

        learnViewModel.selectedContentRowItem?.let {
            contentItem = it.contentItem
            contentRowItem = it
        }

        // Determine which screen to show based on data
        val hasVideo = !contentItem.getLocalizedVimeoId().isNullOrEmpty()
        isVideoScreen = hasVideo
        isArticleScreen = !hasVideo
    }

    override fun onDestroy() {
        super.onDestroy()
        TrackingManager.createEvent(ProtoPractice.Session.EventType.LEARN_STOP)
    }

    /**
     * Marks the item watched once progress reaches 90% of the full duration, not of the preview
     * limit. For a 600-second video, 540 seconds gives 0.9 and counts as watched, while a
     * 30-second preview gives 0.05 and does not.
     */
    private fun watchedFunc() {
        val videoDuration = videoDurationSeconds()
        if (durationTime > 0) {
            val progress = contentItemUserViewProgressVideo?.progress
            if (contentItemUserViewProgressVideo != null && progress != null) {
                if (contentRowItem != null && videoDuration > 0) {
                    val percent = progress.toFloat() / videoDuration.toFloat()
                    // The Compose screen only updates the state holder and the record, then
                    // returns, because the binding views do not exist on that path.
                    if (isVideoScreen) {
                        videoWatchedState.value = percent.toDouble() >= 0.9
                        if (percent.toDouble() >= 0.9) {
                            contentItemUserViewProgressVideo?.isWatched = true
                        }
                        return
                    }
                    if (percent >= 0.9) {
                        binding.imgTick.visibility = View.VISIBLE
                        contentItemUserViewProgressVideo?.isWatched = true
                        binding.imgVideoAction.setImageResource(if (shouldLimitToPlusPreview()) R.drawable.ic_replay_preview else R.drawable.ic_action_replay)
                        binding.imgThumbnail.alpha = 0.75f
                    } else {
                        binding.imgThumbnail.alpha = 1.0f
                        binding.imgTick.visibility = View.GONE
                        binding.imgVideoAction.setImageResource(if (shouldLimitToPlusPreview()) R.drawable.ic_play_preview else R.drawable.ic_action_play)
                    }
                    // A preview stopped exactly at the 30-second limit shows the replay preview
                    // icon even though it is not watched.
                    if (shouldLimitToPlusPreview() && contentItemUserViewProgressVideo!!.progress!!.toInt() == durationPlusTime) {
                        binding.imgVideoAction.setImageResource(R.drawable.ic_replay_preview)
                    }
                }
            }
        }
    }

    /**
     * Cancels the download and resets the Compose state before the view goes away. The progress
     * record is queued with Parse saveEventually, so it is stored even when offline.
     */
    override fun onDestroyView() {
        videoDownloadJob?.cancel()
        videoDownloadJob = null
        videoLoadingState.value = false
        videoDownloadProgressState.value = null
        contentItemUserViewProgressVideo?.saveEventually()
        videoComposeView = null
        articleComposeView = null
        super.onDestroyView()
    }

    /**
     * Handles each progress value from the player and ignores it when there is no view or this is
     * not the video screen. With a 30-second preview, 30 closes the player and opens the paywall
     * once, keeping progress at 30. A value above 30 also resets progress to 0.
     */
    internal fun handleLearnVideoProgress(progressSeconds: Int) {
        if (!isAdded || view == null || !isVideoScreen) return
        contentItemUserViewProgressVideo?.progress = progressSeconds
        if (shouldLimitToPlusPreview() && progressSeconds >= durationPlusTime) {
            LearnEventHub.emitCloseLearnFullScreenVideo()
            if (!isPaywallShown) {
                PaywallActivity.launch(requireActivity(), 1, true, "Learn-watch-video", "Learn")
            }
            if (progressSeconds > durationPlusTime) {
                contentItemUserViewProgressVideo?.progress = 0
            }
            isPaywallShown = true
        } else if (progressSeconds >= playbackLimitSeconds()) {
            LearnEventHub.emitCloseLearnFullScreenVideo()
        }
        // Recomputes the watched state from the new progress, then clears the hub's replay cache
        // after the value has been applied.
        watchedFunc()
        LearnEventHub.clearLearnVideoProgressReplayCache()
    }

}
