/*
 * Hosts the home screen as a Compose view and connects the screen's callbacks to navigation,
 * purchases and profile-photo handling. The view model is built with lambdas that pull high-score
 * and practice-level data from TrackingManager, and HomeRoute receives that view model plus
 * callbacks into this fragment. On each resume a coroutine waits one frame and then refreshes
 * subscription copy, the campaign, the discount badge, customization and rows. Entitlement and
 * offering readiness trigger parts of the same refresh while the view lives. The profile photo
 * flow runs from the popup, through the camera permission or the photo picker, to the crop
 * activity, then decodes, shows and uploads the image, with currentProfileImageView carrying the
 * tapped view between these steps.
 */
package com.fendebex.pulse.ui.home

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Trace
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.gms.tasks.Task
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.parse.ParseFile
import com.parse.SaveCallback
import com.revenuecat.purchases.Offering
import com.fendebex.camera.CameraCaptureActivity
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.fragment.FragmentNavListener
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.ImageUtilities
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.home.databinding.PopupDialogProfilePhotoSelectionBinding
import com.fendebex.home.ui.mainscreen.DiscoverDetailsActivity
import com.fendebex.home.utils.Utils
import com.fendebex.home.v4.compose.HomeCustomizationActivity
import com.fendebex.home.v4.compose.HomeCustomizationFragment
import com.fendebex.home.v4.compose.HomeRoute
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.practice.PracticeLevelData
import com.fendebex.home.v4.model.practice.PracticeLevelProvider
import com.fendebex.home.v4.model.product.FeaturedProductDisplayPrice
import com.fendebex.home.v4.model.scores.HighScoresData
import com.fendebex.home.v4.navigation.HomeNavigation
import com.fendebex.home.v4.promotions.SubscriptionPromoContent
import com.fendebex.home.v4.viewmodel.HomeViewModel
import com.fendebex.home.v4.viewmodel.HomeViewModelFactory
import com.fendebex.home.v4.viewmodel.SubscriptionProductCardContent
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.navigation.MainNavigationReselectHandler
import com.fendebex.pulse.ui.shop.CollectionListActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionUserState
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.SubscriptionTitlesModel
import com.fendebex.pulse.ui.subscriptions.new_paywall.purchaseSelectedPackage
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.ui.activity.PracticeLevelActivity
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.user.utils.ParseUserUtils
import com.vmadalin.easypermissions.EasyPermissions
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Implements MainNavigationReselectHandler only to forward tab reselects into
 * navigationReselectEvents, which HomeRoute receives as its last argument.
 */
class HomeFragment : Fragment(), MainNavigationReselectHandler {

    /**
     * The factory runs lazily on the first access of viewModel, which is in onCreateView. The
     * high-scores lambda uses the fragment's context while attached and otherwise falls back to
     * the application context captured here, so it still gets a Context after detach.
     */
    private val viewModel: HomeViewModel by viewModels {
        val appContext = requireContext().applicationContext
        HomeViewModelFactory(
            appContext,
            { provideHighScoresData(context ?: appContext) },
            object : PracticeLevelProvider {
                // Yields null until TrackingManager has a personal high score, as
                // providePracticeLevelData shows.
                override fun invoke() = providePracticeLevelData()
            }
        )
    }

    /**
     * Set when a registered user taps the avatar, and read when the crop result arrives, so the
     * result knows which view to update. It is not cleared after use.
     */
    private var currentProfileImageView: ImageView? = null
    /**
     * Pending refresh from onResume. It is cancelled on pause and before each new launch, so at
     * most one is queued.
     */
    private var resumeRefreshJob: Job? = null
    /**
     * Retry loop started by syncHomeVoucherDiscountWithSharedPaywallCalculator. A new sync cancels
     * the old loop, so only the latest one polls.
     */
    private var discountSyncJob: Job? = null
    /**
     * Last price built from live offerings. A later refresh that finds offerings missing reuses
     * it, so the card keeps its price instead of going blank.
     */
    private var lastSubscriptionProductDisplayPrice: FeaturedProductDisplayPrice? = null
    /**
     * There is no replay, so reselects emitted while nothing collects are lost. The single extra
     * slot lets tryEmit hand a tap to a collector without suspending, and a tap arriving while
     * that slot is still full is dropped.
     */
    private val navigationReselectEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    // Launcher for the customization activity; its result is not used.
    private val customizationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Shared handler for both camera capture and gallery crop. Only RESULT_OK with a non-null data
     * Uri reaches applyCroppedProfileImageFromUri; a cancel leaves the avatar dimmed.
     */
    private val cropAndProfileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data?.data != null) {
            applyCroppedProfileImageFromUri(result.data!!.data!!)
        }
    }

    /**
     * The picker returns null when the user backs out, and then nothing happens.
     */
    private val pickVisualMediaLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        // The picked Uri goes to the crop activity with read permission granted on it, so that
        // activity can open content it did not pick itself.
        val intent = CameraCaptureActivity.createIntentForCrop(requireActivity(), uri, true)
            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cropAndProfileLauncher.launch(intent)
    }

    /**
     * Result of the camera permission request started from the popup's take-photo item. When it is
     * granted, capture opens straight away without a second tap.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            launchCameraCaptureForProfile()
        } else {
            // After a denial, a false rationale means the system will no longer show the prompt,
            // so the user is sent to app settings instead. A true rationale ends here; the next
            // Take photo asks again.
            val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            if (!shouldShowRationale) {
                val basicMaterialDialog = BasicMaterialDialog.getInstance(
                    getString(com.fendebex.commons.R.string.CAMERA_PERMISSION_TITLE),
                    getString(com.fendebex.commons.R.string.CAMERA_PERMISSION_CONTENT),
                    com.fendebex.commons.R.drawable.ic_dialog_camera,
                    getString(com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE),
                    getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ALERT_ACKNOWLEDGE_CAPACITIVE_TOUCH_RECALIBRATION)
                )
                // The first action opens this app's page in the OS settings. The dialog needs a
                // support fragment manager, so it only appears when the host is an
                // AppCompatActivity.
                basicMaterialDialog.setAction1ClickListener {
                    ActivityUtils.navigateToAppSettingsInOs(requireActivity())
                }
                (activity as? AppCompatActivity)?.let {
                    basicMaterialDialog.show(it.supportFragmentManager, "HomeFragmentCameraPermission")
                }
            }
        }
    }

    /**
     * Does nothing when the host activity does not implement HomeNavigation.
     */
    private fun openTrackingCalendarOrNothing() {
        (activity as? HomeNavigation)?.openTrackingCalendar()
    }

    private fun startPracticeLevelActivity() {
        startActivity(PracticeLevelActivity.createIntent(requireContext()))
        // Slides the new screen up from the bottom; the exit animation of 0 leaves home in place
        // underneath.
        requireActivity().overridePendingTransition(com.fendebex.commons.R.anim.slide_in_bottom, 0)
    }

    /** Opens home customization: in the nav graph on [MainActivity], otherwise as [HomeCustomizationActivity]. */
    internal fun openHomeCustomization() {
        // Taps that arrive while the fragment is below RESUMED are ignored, so a late callback
        // from the composition cannot navigate during pause or after backgrounding.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        // Trial-eligible users get the free-trial redemption title on the customization screen;
        // all others get the subscribe title.
        val openingTitleResId = if (SubscriptionEligibilityChecker.isTrialEligibility()) {
            com.fendebex.commons.R.string.REDEEM_FREE_TRIAL
        } else {
            com.fendebex.commons.R.string.SUBSCRIBE_TITLE
        }
        if (activity is MainActivity) {
            val navController = findNavController()
            // Navigates only from the home root destination. A second quick tap finds the
            // customization destination already current and does nothing, and launchSingleTop also
            // avoids stacking a copy.
            if (navController.currentDestination?.id == R.id.homeRootFragment) {
                navController.navigate(
                    resId = R.id.fragmentHomeCustomization,
                    args = HomeCustomizationFragment.createArguments(
                        openingTitleResId,
                        true
                    ),
                    navOptions = NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setEnterAnim(com.fendebex.commons.R.anim.slide_in_right)
                        .setExitAnim(com.fendebex.commons.R.anim.slide_out_left)
                        .setPopEnterAnim(com.fendebex.commons.R.anim.slide_in_left)
                        .setPopExitAnim(com.fendebex.commons.R.anim.slide_out_right)
                        .build()
                )
            }
        } else {
            // Outside MainActivity the screen opens as its own activity with the same slide-right
            // enter animation; the empty launcher callback discards the result.
            customizationLauncher.launch(
                HomeCustomizationActivity.createIntent(
                    requireContext(),
                    openingTitleResId
                ),
                ActivityOptionsCompat.makeCustomAnimation(
                    requireContext(),
                    com.fendebex.commons.R.anim.slide_in_right,
                    com.fendebex.commons.R.anim.slide_out_left
                )
            )
        }
    }

    override fun onMainNavigationReselected() {
        // Reselects are not handled here; they only become events for HomeRoute to collect.
        navigationReselectEvents.tryEmit(Unit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Indexing runs once per fragment creation rather than once per view, so recreating the
        // view does not publish the entry again.
        setupAppIndexing()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Gives the view model the current context for resolving resources. refreshHomeContent
        // repeats this on every resume.
        viewModel.updateResourceContext(requireContext())
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view lifecycle, so a new view after
            // back navigation gets a fresh composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Arguments are positional, so their order must match HomeRoute's parameter list.
                // Swapping two lambdas with the same shape would still compile but would wire the
                // wrong action.
                HomeRoute(
                    viewModel,
                    ::openHomeCustomization,
                    null,
                    { anchor ->
                        if (ParseUtils().isRegistered()) {
                            // The avatar stays at half alpha while the popup is open. The popup's
                            // dismiss listener restores it, and so does
                            // applyCroppedProfileImageFromUri. Unregistered users get no popup at
                            // all.
                            currentProfileImageView = anchor
                            anchor.alpha = 0.5f
                            showProfilePhotoPopup(anchor)
                        }
                    },
                    ::openFeaturedProductDetails,
                    {
                        // Confetti is drawn only when the fragment has a view; the discount badge
                        // sync starts either way.
                        view?.let { Utils.rainingConfetti(requireContext(), it) }
                        syncHomeVoucherDiscountWithSharedPaywallCalculator()
                    },
                    ::onPromotionVoucherClicked,
                    ::onPromotionCtaClicked,
                    ::openSubscriptionPaywall,
                    {
                        // A null context, as when the fragment is detached, skips the snackbar.
                        context?.getString(com.fendebex.commons.R.string.SIGNED_UP_NEWSLETTER)?.let { showSnack(it) }
                    },
                    {
                        openTrackingCalendarOrNothing()
                    },
                    {
                        startPracticeLevelActivity()
                    },
                    navigationReselectEvents
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers are bound to viewLifecycleOwner, so they end with the view and are
        // registered again for each new one.
        observeOfferingsReadyAndRefreshPromoContent()
        observeRevenueCatStateAndRefreshSubscriptionContent()
    }

    /**
     * Refreshes the subscription promo and product card content and the rows once [SubscriptionUserState]
     * reports entitlements as ready.
     */
    private fun observeRevenueCatStateAndRefreshSubscriptionContent() {
        // LiveData delivers its current value on observe, so entitlements that are already ready
        // trigger the refresh at once. isAdded skips the work for a fragment that is no longer
        // attached.
        SubscriptionUserState.entitlementsReadyLiveData.observe(viewLifecycleOwner) { ready ->
            if (ready && isAdded) {
                Log.d(
                    "MC_9837",
                    "home_customer_state_applied hasEntitlement=${PaywallSubscriptionManager.hasPlusEntitlement} " +
                        "autoRenew=${PaywallSubscriptionManager.isPlusAutoRenewEnabled()}"
                )
                refreshSubscriptionPromoContent()
                refreshSubscriptionProductCardContent()
                viewModel.refreshRows()
            }
        }
    }

    /**
     * Publishes one indexable entry built from localized strings plus a fixed keyword. The outcome
     * is only logged, and failure does not affect the screen.
     */
    private fun setupAppIndexing() {
        val firebaseAppIndex = FirebaseAppIndex.getInstance(requireActivity() as android.content.Context)
        val appIndexable = Indexable.Builder()
            .setName(getString(com.fendebex.commons.R.string.ABOUT_SHARE_APP_SHARED_TEXT))
            .setKeywords(
                getString(com.fendebex.commons.R.string.TAB_BAR_METRONOME),
                getString(com.fendebex.commons.R.string.HOME_FEATURE_ICON_TUNER_TITLE),
                getString(com.fendebex.commons.R.string.KEYWORDS_TRACKER),
                getString(com.fendebex.commons.R.string.KEYWORDS_MUSIC),
                getString(com.fendebex.commons.R.string.KEYWORDS_TEMPO),
                getString(com.fendebex.commons.R.string.APP_DOCK_RHYTHM),
                "bpm",
                getString(com.fendebex.commons.R.string.KEYWORDS_TRACKING)
            )
            .setDescription(getString(com.fendebex.commons.R.string.KEYWORDS_DESCRIPTION))
            .build()
        val indexUpdateTask: Task<Void> = firebaseAppIndex.update(appIndexable)
        indexUpdateTask
            .addOnSuccessListener { Log.d("MC_", "App Indexing successful") }
            .addOnFailureListener { e: Exception -> Log.e("MC_", "App Indexing failed", e) }
    }

    /**
     * Routes a promotion voucher tap: **Plus** → full paywall; product vouchers (Core 2, Minuendo, Pulse,
     * Wave, Wave Pro, accessories) → [DiscoverDetailsActivity]; **shop** → [CollectionListActivity];
     * **custom** → no-op.
     */
    internal fun onPromotionVoucherClicked(type: PromotionVoucherType) {
        // Product vouchers become the product ids that openFeaturedProductDetails understands,
        // PLUS goes through the internet-checked paywall, and CUSTOM does nothing.
        when (type) {
            PromotionVoucherType.PLUS -> openSubscriptionPaywall()
            PromotionVoucherType.CORE_2 -> openFeaturedProductDetails(productId = "core_2")
            PromotionVoucherType.ACCESSORIES -> openFeaturedProductDetails("accessories")
            PromotionVoucherType.WAVE -> openFeaturedProductDetails("wave_in_ear")
            PromotionVoucherType.WAVE_PRO -> openFeaturedProductDetails("wave_pro")
            PromotionVoucherType.PULSE -> openFeaturedProductDetails("pulse")
            PromotionVoucherType.MINUENDO -> openFeaturedProductDetails("minuendo")
            PromotionVoucherType.CUSTOM -> Unit // no-op
            PromotionVoucherType.SHOP -> {
                // The shop list opens from the host activity with a bottom slide-in and no exit
                // animation.
                val options = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    com.fendebex.commons.R.anim.slide_in_bottom, 0
                )
                val intent = Intent(activity, CollectionListActivity::class.java)
                activity?.startActivity(intent, options.toBundle())
            }
        }
    }

    internal fun openSubscriptionPaywall() {
        // The paywall is launched only inside the check's block, so it opens only when
        // runWithInternetCheck runs that block.
        NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
            PaywallActivity.launch(requireActivity() as Activity, 0, true)
        }
    }

    /** Promotion row CTA → purchases the resolved annual package directly. Falls back to [openSubscriptionPaywall] if unavailable. */
    internal fun onPromotionCtaClicked() {
        // Buys directly only when an annual package resolves; otherwise the user is sent to the
        // paywall instead.
        val pkg = resolvePromotionAnnualPackage()
        if (pkg == null) {
            openSubscriptionPaywall()
            return
        }
        // On success with customer info, the local subscription flags are set and promo content
        // and rows are refreshed. A failed or cancelled purchase changes nothing, and the last
        // callback is empty.
        PaywallSubscriptionManager.purchaseSelectedPackage(
            pkg,
            requireActivity(),
            { customerInfo, success, _ ->
                if (success == true && customerInfo != null) {
                    Utils.isSubscription = true
                    Utils.isAutoRenewalOn = true
                    refreshSubscriptionPromoContent()
                    viewModel.refreshRows()
                }
            },
            {}
        )
    }

    /**
     * Resolution order: first the manager's annual offering package, logged as HOME_PROMOTION when
     * an offerings map exists. Then the acquisition offering chosen by wearable flag and campaign
     * price tier, reduced to one annual package and logged as HOME_PROMOTION_FALLBACK. Otherwise
     * null.
     */
    private fun resolvePromotionAnnualPackage(): com.revenuecat.purchases.Package? {
        PaywallSubscriptionManager.getAnnualOfferingPackage()?.let { pkg ->
            App.offeringsMap?.let { offeringsMap ->
                PaywallSubscriptionManager.recordResolvedOffering(offeringsMap, pkg, "HOME_PROMOTION")
            }
            return pkg
        }
        // The fallback needs loaded offerings; with none, the caller falls back to the paywall.
        val offeringsMap = App.offeringsMap ?: return null
        val isWearable = ParseUserUtils().isAnyWearableUserFlag(requireContext())
        val tier = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
        val isTrial = SubscriptionEligibilityChecker.isTrialEligibility()
        // The second element of the resolved pair is the Offering; a null result or a null
        // offering skips package selection.
        val annualPkg = PaywallSubscriptionManager.resolveAcquisitionOffering(offeringsMap, isWearable, tier)?.second
            ?.let { pickAnnualPackageForHomeCta(it, isTrial) }
        annualPkg?.let { pkg ->
            PaywallSubscriptionManager.recordResolvedOffering(offeringsMap, pkg, "HOME_PROMOTION_FALLBACK")
            return pkg
        }
        return null
    }

    private fun pickAnnualPackageForHomeCta(offering: Offering, isTrialEligible: Boolean): com.revenuecat.purchases.Package? {
        // Any identifier containing "annual", in any case, counts. Order follows
        // availablePackages, so "first" means first in the offering's list.
        val annualPackages = offering.availablePackages.filter { it.identifier.contains("annual", ignoreCase = true) }
        if (annualPackages.isEmpty()) return null
        // Example: with "x_annual" and "x_annual_no_trial", a trial-eligible user gets "x_annual"
        // and an ineligible user gets "x_annual_no_trial". If only one of them exists, both kinds
        // of user get that one.
        return if (isTrialEligible) {
            annualPackages.firstOrNull { !it.identifier.contains("_no_trial", ignoreCase = true) }
                ?: annualPackages.firstOrNull { it.identifier.contains("_no_trial", ignoreCase = true) }
                ?: annualPackages.firstOrNull()
        } else {
            annualPackages.firstOrNull { it.identifier.contains("_no_trial", ignoreCase = true) } ?: annualPackages.firstOrNull()
        }
    }

    /** Opens the paywall for "subscription", otherwise the product's [DiscoverDetailsActivity] page. */
    internal fun openFeaturedProductDetails(productId: String) {
        // The "subscription" id opens the paywall directly, without the internet check that
        // openSubscriptionPaywall performs.
        if (productId == "subscription") {
            PaywallActivity.launch(requireActivity() as Activity, 0, true)
            return
        }
        // Each known id maps to the detail fragment tag, the card id and the tracking name; an
        // unknown id makes the method return without navigating.
        val destination = when (productId) {
            "core_2" -> ProductDestination(
                fragmentTag = "discover_core_two",
                discoverCardId = "dummy_core_two_home",
                trackName = "Core 2"
            )
            "minuendo" -> ProductDestination(
                fragmentTag = "discover_minuendo",
                discoverCardId = "dummy_minuendo_home",
                trackName = "Minuendo earplugs"
            )
            "pulse" -> ProductDestination(
                fragmentTag = "discover_pulse",
                discoverCardId = "dummy_pulse_home",
                trackName = "Pulse"
            )
            "wave_in_ear" -> ProductDestination(
                fragmentTag = "wave_in_ear_detail",
                discoverCardId = "wave_in_ear_home",
                trackName = "Wave in-ear monitors"
            )
            "wave_pro" -> ProductDestination(
                fragmentTag = "wave_pro_detail",
                discoverCardId = "wave_pro_home",
                trackName = "Wave Pro in-ear monitors"
            )
            "accessories" -> ProductDestination(
                fragmentTag = "accessories_detail",
                discoverCardId = "dummy_accessories_home",
                trackName = null,
            )
            else -> null
        } ?: return

        // Tracking happens only when a track name is set and the host implements
        // FragmentNavListener; the accessories entry has no track name.
        destination.trackName?.let { trackName ->
            (activity as? FragmentNavListener)?.startTrackProductItem(trackName)
        }
        val intent = Intent(requireContext(), DiscoverDetailsActivity::class.java)
        // DiscoverDetailsActivity reads these two extras to pick the detail fragment and the card
        // to show.
        intent.putExtra("fragment_tag", destination.fragmentTag)
        intent.putExtra("id", destination.discoverCardId)
        val options = ActivityOptionsCompat.makeCustomAnimation(
            requireContext(),
            com.fendebex.commons.R.anim.slide_in_bottom,
            0
        )
        startActivity(intent, options.toBundle())
    }

    /**
     * Navigation target for one product; a null trackName means the tap is not tracked.
     */
    private data class ProductDestination(
        val fragmentTag: String,
        val discoverCardId: String,
        val trackName: String?
    )

    /**
     * Builds a popup with take, choose and remove items. Being focusable and outside-touchable
     * lets a tap outside dismiss it, and every dismissal restores the anchor's alpha.
     */
    private fun showProfilePhotoPopup(anchor: ImageView) {
        val binding = PopupDialogProfilePhotoSelectionBinding.inflate(layoutInflater)
        val popup = PopupWindow(
            binding.root,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.setOnDismissListener { anchor.alpha = 1f }

        binding.itemTakePhoto.setOnClickListener {
            // Permission is checked on each tap. A missing permission goes through
            // requestCameraPermissionLauncher, whose result either opens capture or may offer app
            // settings.
            if (!EasyPermissions.hasPermissions(requireActivity() as android.content.Context, Manifest.permission.CAMERA)) {
                requestCameraPermissionForProfile()
            } else {
                launchCameraCaptureForProfile()
            }
            // The popup closes as soon as the action starts, before any permission or activity
            // result returns.
            popup.dismiss()
        }
        binding.itemChoosePhoto.setOnClickListener {
            startChoosingPhoto()
            popup.dismiss()
        }
        binding.itemRemovePhoto.setOnClickListener {
            // The default avatar shows immediately, before the server removal finishes; a failed
            // save reports the error but does not restore the old image.
            anchor.setImageResource(com.fendebex.commons.R.drawable.ic_default_profile_photo)
            removePhoto()
            popup.dismiss()
        }

        // Hide "Remove photo" when profile shows the default vector avatar (compare pixels, not widget state).
        if (hasDefaultAvatar(anchor)) {
            binding.itemRemovePhoto.visibility = View.GONE
        }

        // Show next to the anchor once it is laid out, clamped to the decor view bounds.
        anchor.post {
            if (!anchor.isAttachedToWindow) return@post
            val window = requireActivity().window
            val decor = window.decorView
            val location = IntArray(2)
            anchor.getLocationOnScreen(location)
            // Measures with unspecified specs to get the popup's natural size, since it has not
            // been laid out yet and its size is needed for clamping.
            binding.root.measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            )
            val popupWidth = binding.root.measuredWidth
            val popupHeight = binding.root.measuredHeight
            // Example: an anchor at (100, 300) sized 80x80 gives x=80 and y=340. With a 1080x2000
            // decor and a 400x300 popup, maxX=680 and maxY=1700, so the point is kept. A negative
            // x becomes 0, and a popup wider than the decor gets maxX=0 and x=0.
            val x = location[0] - anchor.width / 4
            val y = location[1] + anchor.height / 2
            val maxX = (decor.width - popupWidth).coerceAtLeast(0)
            val maxY = (decor.height - popupHeight).coerceAtLeast(0)
            val clampedX = x.coerceIn(0, maxX)
            val clampedY = y.coerceIn(0, maxY)
            popup.showAtLocation(decor, Gravity.TOP or Gravity.START, clampedX, clampedY)
        }
    }

    /**
     * No drawable counts as the default avatar. A default resource that fails to load, or any
     * exception while comparing, counts as not default, which keeps the remove item visible.
     */
    private fun hasDefaultAvatar(anchor: ImageView): Boolean {
        val current = anchor.drawable ?: return true
        val defaultDrawable = androidx.core.content.ContextCompat.getDrawable(
            requireContext(),
            com.fendebex.commons.R.drawable.ic_default_profile_photo
        ) ?: return false
        return try {
            val currentBmp = getBitmapFromVectorDrawable(current)
            val defaultBmp = getBitmapFromVectorDrawable(defaultDrawable)
            // sameAs requires equal size, config and pixels, so a tinted or rescaled copy of the
            // default image is treated as a custom photo.
            currentBmp.sameAs(defaultBmp)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap, and a VectorDrawable is rasterized at its intrinsic
     * size into a new ARGB_8888 bitmap. Other types throw, and hasDefaultAvatar catches that as
     * "not default".
     */
    private fun getBitmapFromVectorDrawable(drawable: Drawable): Bitmap {
        return when (drawable) {
            is BitmapDrawable -> drawable.bitmap
            is VectorDrawable -> {
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
            else -> throw IllegalArgumentException("unsupported drawable type")
        }
    }

    private fun startChoosingPhoto() {
        // Limits the picker to images; the picked Uri then goes on to the crop activity.
        pickVisualMediaLauncher.launch(
            androidx.activity.result.PickVisualMediaRequest.Builder()
                .setMediaType(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }

    private fun launchCameraCaptureForProfile() {
        // Capture results return through cropAndProfileLauncher, the same handler that picked
        // photos use after cropping.
        cropAndProfileLauncher.launch(
            CameraCaptureActivity.createIntent(requireActivity(), true)
        )
    }

    private fun requestCameraPermissionForProfile() {
        requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun applyCroppedProfileImageFromUri(uri: Uri) {
        // Without a tapped avatar there is nowhere to show the image, so the result is dropped.
        // Alpha is restored before any failure, so an error never leaves the avatar dimmed.
        val imageView = currentProfileImageView ?: return
        imageView.alpha = 1f

        val requireContext = requireActivity() as android.content.Context
        // The bytes are read once and used twice: decoded for display and uploaded unchanged.
        val imageInBytes = ImageUtilities.getBytesFromUri(requireContext, uri)
        if (imageInBytes == null) {
            Toast.makeText(requireActivity() as android.content.Context, getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE), Toast.LENGTH_SHORT).show()
            return
        }

        // Decoding goes through the sampled decoder. A null result shows the same error toast as a
        // failed read and skips the upload.
        val bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(imageInBytes)
        if (bitmap == null) {
            Toast.makeText(requireActivity() as android.content.Context, getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE), Toast.LENGTH_SHORT).show()
            return
        }

        imageView.setImageBitmap(bitmap)
        // Clears any color filter on the view, so the photo shows in its own colors.
        imageView.clearColorFilter()

        // Uploaded under the fixed name "image.jpg", whatever the source format.
        val parseFile = ParseFile("image.jpg", imageInBytes)
        savePhoto(parseFile)
    }

    private fun removePhoto() {
        // Without a current Parse user nothing is removed. The callback uses the application
        // context because it may run after the fragment is gone; an error is reported and success
        // shows a snackbar.
        val pu = ParseUtils().getCurrentUser() ?: return
        pu.remove("imageFile")
        pu.saveInBackground(SaveCallback { e ->
            val context = App.instance().applicationContext
            if (e != null) {
                e.sendErrorToFireBase(context)
            }
            if (e == null) {
                showSnack(context.getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_DELETED))
            }
        })
    }

    private fun savePhoto(imageFile: ParseFile) {
        // Saves in two steps: the file first, then the user pointing to it. The user is saved only
        // after the file upload succeeds, and an error at either step is reported with no
        // snackbar.
        imageFile.saveInBackground(SaveCallback { e ->
            val context = App.instance().applicationContext
            if (e != null) {
                e.sendErrorToFireBase(context)
            }
            if (e == null) {
                val pu = ParseUtils().getCurrentUser()
                if (pu != null) {
                    pu.put("imageFile", imageFile)
                    pu.saveInBackground(SaveCallback { e ->
                        if (e != null) {
                            e.sendErrorToFireBase(context)
                        }
                        if (e == null) {
                            showSnack(context.getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_UPDATED))
                        }
                    })
                }
            }
        })
    }

    private fun showSnack(message: String) {
        // Background save callbacks may arrive after detach; then the message is silently dropped.
        if (getActivity() == null) return
        SnackBarManager.showSnackBarWithCustomIcon(
            com.fendebex.commons.R.drawable.ic_snackbar_tick,
            message,
            getActivity() as Activity
        )
    }

    override fun onResume() {
        super.onResume()
        // Cancelling the previous job means rapid resumes produce one refresh rather than several
        // stacked ones.
        resumeRefreshJob?.cancel()
        resumeRefreshJob = viewLifecycleOwner.lifecycleScope.launch {
            // awaitFrame suspends until the next frame and yield lets other queued coroutines run,
            // so the resumed screen draws before the heavier refresh work starts.
            awaitFrame()
            yield()
            refreshHomeContent()
        }
    }

    override fun onPause() {
        // Cancelled before super.onPause, so a refresh still waiting on its frame does not run
        // once the fragment pauses.
        resumeRefreshJob?.cancel()
        super.onPause()
    }

    private fun refreshHomeContent() {
        // Marks the refresh in system traces; the finally block closes the section even if a step
        // throws, so begin and end stay paired.
        Trace.beginSection("Home.resumeRefresh")
        try {
            viewModel.updateResourceContext(requireContext())
            PaywallSubscriptionManager.isPlusAutoRenewEnabled()

            TrackingManager.storeInstrument(requireContext(), TrackingSession.practiceSessionModel)

            // A campaign deeplink that is active or pending is popped on resume, before the
            // promotion campaign is refreshed below.
            if (CampaignManager.hasDeeplinkActiveOrPending()) {
                CampaignManager.popDeeplink()
            }
            // Subscription content is refreshed first, then the campaign, then the discount sync,
            // which reads the active campaign. Customization and rows come last so they reflect
            // the steps above.
            refreshSubscriptionPromoContent()
            refreshSubscriptionProductCardContent()
            viewModel.refreshPromotionsCampaign()
            syncHomeVoucherDiscountWithSharedPaywallCalculator()
            viewModel.reloadCustomization()
            viewModel.refreshRows()
        } finally {
            Trace.endSection()
        }
    }

    fun refreshRows() {
        // Refreshes rows only, without the rest of the resume refresh.
        viewModel.refreshRows()
    }

    fun refreshCampaignsAndRows() {
        // The campaign is refreshed before the rows so the rows pick up the new campaign.
        viewModel.refreshPromotionsCampaign()
        viewModel.refreshRows()
    }

    /**
     * Refreshes promotion CTA labels when offerings become ready, while the view is at least started.
     */
    private fun observeOfferingsReadyAndRefreshPromoContent() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on the next start.
            // collectLatest drops an unfinished handler when a new emission arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                PaywallSubscriptionManager.offeringsReady.collectLatest {
                    refreshSubscriptionPromoContent()
                }
            }
        }
    }

    /**
     * While a marketing campaign is active, retries (every 250 ms, a fixed number of times) until a discount
     * badge percentage can be derived from the offerings, then refreshes the rows.
     */
    internal fun syncHomeVoucherDiscountWithSharedPaywallCalculator() {
        // Returns when not attached; otherwise any earlier retry loop is cancelled, so only one
        // polls at a time.
        if (!isAdded) return
        discountSyncJob?.cancel()
        // Each failed attempt waits 250 ms, so 8 attempts poll for about 2 seconds (8 × 250 ms)
        // before giving up without refreshing rows.
        val offeringAttempts = 8
        discountSyncJob = viewLifecycleOwner.lifecycleScope.launch {
            repeat(offeringAttempts) {
                if (!isAdded) return@launch
                val activeCampaign = MarketingCampaign.activeCampaign
                // A null campaign or an inactive one makes this false, and the attempt just waits.
                val paywallDisplayedForActiveCampaign =
                    activeCampaign?.isActive == true

                val offerings = App.offeringsMap
                if (paywallDisplayedForActiveCampaign && offerings != null) {
                    // A non-blank percentage means the badge value is available, so rows refresh
                    // once and the loop ends. A blank or null result tries again after the delay.
                    val pct = RevenueCatUtils.setDiscountBadgePercentageFromOfferings(
                        offerings,
                        ParseUserUtils().isAnyWearableUserFlag(requireContext()),
                    )
                    if (!pct.isNullOrBlank()) {
                        viewModel.refreshRows()
                        return@launch
                    }
                }
                delay(250)
            }
        }
    }

    internal fun refreshSubscriptionPromoContent() {
        // Skipped when not attached, because building the content needs requireContext.
        if (!isAdded) return
        viewModel.updateSubscriptionPromoContent(buildSubscriptionPromoContent())
    }

    /** Builds the subscription product card copy and price; keeps the last known price when offerings are unavailable. */
    internal fun refreshSubscriptionProductCardContent() {
        if (!isAdded) return
        val ctx = requireContext()
        val isTrialEligible = SubscriptionEligibilityChecker.isTrialEligibility()
        val isAnyWearableUser = ParseUserUtils().isAnyWearableUserFlag(ctx)
        // A Plus entitlement with auto-renew off is treated as an expired subscription and gets
        // the renew copy.
        val hasPlusWithExpiredSubscription = PaywallSubscriptionManager.hasPlusEntitlement &&
            !PaywallSubscriptionManager.isPlusAutoRenewEnabled()

        // A live price needs both the monthly price and a non-blank price-only annual title. If
        // either is missing, the last stored price is used, which is null before any successful
        // fetch.
        val monthlyPriceRaw = App.offeringsMap?.let { offerings ->
            RevenueCatUtils.getMonthlyPrice(offerings)
        }
        val subscriptionOfferTitleRaw = PaywallSubscriptionManager.getAnnualOfferingPricePerMonthString()
        val subscriptionOfferTitle = subscriptionOfferTitleRaw?.let {
            priceOnlyFromAnnualPerMonthLabel(it, ctx)
        }
        val fromLiveFetch: FeaturedProductDisplayPrice? =
            if (!monthlyPriceRaw.isNullOrBlank() && !subscriptionOfferTitle.isNullOrBlank()) {
                FeaturedProductDisplayPrice(
                    monthlyPriceRaw,
                    true,
                    subscriptionOfferTitle,
                )
            } else {
                null
            }

        fromLiveFetch?.let { lastSubscriptionProductDisplayPrice = it }
        val productDisplayPrice = fromLiveFetch ?: lastSubscriptionProductDisplayPrice

        // Priority: renew, then wearable trial, then trial, then default. Example: a
        // trial-eligible wearable user without Plus gets the wearable header.
        val productTitle = when {
            hasPlusWithExpiredSubscription ->
                ctx.getString(com.fendebex.commons.R.string.RENEW_YOUR_SUBSCRIPTION_SUBTITLE)

            isTrialEligible && isAnyWearableUser ->
                ctx.getString(com.fendebex.commons.R.string.PAYWALL_HEADER_TITLE_WEARABLE)

            isTrialEligible ->
                ctx.getString(com.fendebex.commons.R.string.TRIALS_BANNER_TITLE_OPTION_ONE)

            else ->
                ctx.getString(com.fendebex.commons.R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
        }

        // Priority matches the title, except that wearable users have no separate trial case here.
        // Users who are not trial-eligible get the shared subscribe label.
        val actionTitle = when {
            hasPlusWithExpiredSubscription ->
                ctx.getString(com.fendebex.commons.R.string.HOME_CARD_LEARN_MORE)

            isTrialEligible ->
                ctx.getString(com.fendebex.commons.R.string.SUBSCRIPTION_DETAIL_TRY_FREE)

            else ->
                SubscriptionTitlesModel.subscribeButtonTitle(ctx, isAnyWearableUser, isTrialEligible)
        }

        viewModel.updateSubscriptionProductCardContent(
            SubscriptionProductCardContent(
                productDisplayPrice,
                productTitle,
                actionTitle,
            )
        )
    }

    /**
     * Strips fixed prefix/suffix from [GENERAL_ANNUAL_PER_MONTH] so only the price (as returned by
     * [PaywallSubscriptionManager.getAnnualOfferingPricePerMonthString]) remains.
     */
    private fun priceOnlyFromAnnualPerMonthLabel(
        fullLabel: String,
        context: android.content.Context,
    ): String {
        // Example: for a template "Only %s/mo", prefix is "Only " and suffix is "/mo", so "Only
        // 4.99/mo" becomes "4.99". A template without %s strips nothing, and a label that does not
        // start with the prefix keeps its start.
        val template = context.getString(com.fendebex.commons.R.string.GENERAL_ANNUAL_PER_MONTH)
        val marker = "%s"
        val prefix = template.substringBefore(marker, missingDelimiterValue = "")
        val suffix = template.substringAfter(marker, missingDelimiterValue = "")
        return fullLabel.removePrefix(prefix).removeSuffix(suffix).trim()
    }

    private fun buildSubscriptionPromoContent(): SubscriptionPromoContent {
        // The subtitle depends on trial eligibility, and the CTA uses the same subscribe label as
        // the product card's default case.
        val context = requireContext()
        val isTrialEligible = SubscriptionEligibilityChecker.isTrialEligibility()
        val isAnyWearableUser = ParseUserUtils().isAnyWearableUserFlag(context)
        val title = context.getString(SubscriptionTitlesModel.bannerTitleRes)
        val subtitle = if (isTrialEligible) {
            SubscriptionTitlesModel.homePromoSubtitleTrial(context, isAnyWearableUser)
        } else {
            SubscriptionTitlesModel.homePromoSubtitleNoTrial(context)
        }
        val cta = SubscriptionTitlesModel.subscribeButtonTitle(context, isAnyWearableUser, isTrialEligible)
        val disclaimer = context.getString(com.fendebex.commons.R.string.HOME_CARD_LEARN_MORE)
        return SubscriptionPromoContent(title, subtitle, cta, disclaimer)
    }

    /**
     * A registered user without high-score data gets null. Anyone else without data gets all-zero
     * values. The install date prefers the tracking model's non-blank value, and otherwise uses
     * the local install time.
     */
    private fun provideHighScoresData(context: Context): HighScoresData? {
        val videoSubtitle = context.getString(
            com.fendebex.commons.R.string.PERSONAL_HIGH_SCORE_LEARN_VIDEOS_SUBTITE
        )
        val trackingDashboardModel = TrackingManager.personalHighScore
        if (trackingDashboardModel == null && ParseUserUtils().isRegistered()) return null
        val firstAppInstallDate = trackingDashboardModel?.getFirstAppInstall()
            ?.takeIf { !it.isNullOrBlank() }
            ?: formatLocalFirstInstallDate(context)
        if (trackingDashboardModel == null) {
            return HighScoresData(
                longestPracticeStreakValue = formatDays(context, 0),
                practiceTimeValue = formatMinutes(context, 0),
                learnVideosWatchedValue = "0 $videoSubtitle",
                mostPlayedSongValue = null,
                longestPracticeSessionValue = formatMinutes(context, 0),
                practiceSessionsValue = formatSessions(context, 0),
                firstAppInstallValue = firstAppInstallDate
            )
        }

        val currentStreak = trackingDashboardModel.getLongestStreak()
        // Null or zero minutes are formatted locally as "0 " plus the plural unit rather than
        // through the model's long string.
        val totalPracticeSessionTimeInMinutes = (trackingDashboardModel.totalPracticeSessionTimeInMinutes ?: 0).let { totalMinutes ->
            if (totalMinutes == 0) {
                formatMinutes(context, 0)
            } else {
                trackingDashboardModel.getTotalPracticeHoursMinutesStringLong(context)
            }
        }
        val longestSession = (trackingDashboardModel.longestPracticeSessionInMinutes ?: 0).let { minutes ->
            if (minutes == 0) {
                formatMinutes(context, 0)
            } else {
                trackingDashboardModel.getLongestPracticeSessionPlain(context)
            }
        }
        val currentStreakStr = formatDays(context, currentStreak)
        // A blank count becomes "0" followed by the subtitle, the same text as the no-data case.
        val totalLearnVideoStr = trackingDashboardModel.getTotalLearnVideoWatched()
            .takeIf { it.isNotBlank() }
            ?.let { raw -> "$raw $videoSubtitle" }
            ?: "0 $videoSubtitle"
        // A session count that is not an integer falls back to 0 sessions.
        val totalSessionsStr = trackingDashboardModel.getTotalPracticeSession()
            .toIntOrNull()
            ?.let { formatSessions(context, it) }
            ?: formatSessions(context, 0)

        return HighScoresData(
            longestPracticeStreakValue = currentStreakStr,
            practiceTimeValue = totalPracticeSessionTimeInMinutes,
            learnVideosWatchedValue = totalLearnVideoStr,
            mostPlayedSongValue = null,
            longestPracticeSessionValue = longestSession,
            practiceSessionsValue = totalSessionsStr,
            firstAppInstallValue = firstAppInstallDate
        )
    }

    private fun providePracticeLevelData(): PracticeLevelData? {
        // With no personal high score there is no level data; missing minutes count as 0.
        val highScore = TrackingManager.personalHighScore ?: return null
        val totalMinutes = highScore.totalPracticeSessionTimeInMinutes ?: 0
        return PracticeLevelData(totalPracticeMinutes = totalMinutes)
    }

    private fun formatDays(context: Context, days: Int): String {
        // Only exactly 1 takes the singular word, so 0 days reads "0" plus the plural word.
        val unitResId = if (days == 1) {
            com.fendebex.commons.R.string.PRACTICE_STREAK_TYPE_DAILY_SINGULAR
        } else {
            com.fendebex.commons.R.string.PRACTICE_STREAK_TYPE_DAILY_PLURAL
        }
        return "$days ${context.getString(unitResId)}"
    }

    private fun formatMinutes(context: Context, minutes: Int): String {
        val unitResId = if (minutes == 1) {
            com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_MINUTE
        } else {
            com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_MINUTES
        }
        return "$minutes ${context.getString(unitResId)}"
    }

    private fun formatSessions(context: Context, sessions: Int): String {
        val sessionWord = context.getString(com.fendebex.commons.R.string.LOCK_SCREEN_WIDGET_SESSIONS)
        // Example: a word "sessions" with count 1 gives "1 session", and with count 2 stays "2
        // sessions". A word not ending in "s" is never changed.
        val singular = sessions == 1 && sessionWord.endsWith("s", ignoreCase = true)
        val normalized = if (singular) sessionWord.dropLast(1) else sessionWord
        return "$sessions $normalized"
    }

    private fun formatLocalFirstInstallDate(context: Context): String {
        // Formats the install time as a medium-style date in the default locale.
        val formatted = java.text.DateFormat.getDateInstance(
            java.text.DateFormat.MEDIUM,
            Locale.getDefault()
        ).format(Date(ContextUtils.firstInstallTime(context)))
        return formatted
    }
}
