/*
 * Offers a device protection plan, either from device settings or as a step of onboarding, and
 * records the plan once checkout succeeds. onCreate reads the device and onboarding flag from the
 * arguments and resolves screenMode. Unless a plan already exists, the shop product for the device
 * is then loaded into productDetails through a product view model. A purchase click adds that
 * product to the cart and launches the cart activity for a result. An OK result creates the plan
 * and then either advances onboarding or switches the screen to ACTIVE. The fragment also drives
 * the screen's alpha movie from its own resume, pause and stop callbacks.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.parse.ParseUser
import com.shopify.sample.domain.model.ProductDetails
import com.shopify.sample.view.cart.CartActivity
import com.shopify.sample.view.product.ProductViewModel
import com.shopify.sample.view.product.RealProductViewModel
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.pulse.ui.common.views.AlphaMovieHostView
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.settings.device.compose.ProtectionPlanScreen
import com.fendebex.pulse.ui.settings.device.compose.ProtectionPlanScreenMode
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan

private const val ArgIsFromOnboarding = "is_from_onboarding"
private const val ProtectionPlanLogTag = "ProtectionPlan_"

class ProtectionPlanFragment : Fragment() {
    private var device: SbDevice? = null
    private var productViewModel: ProductViewModel? = null
    private var productDetails: ProductDetails? = null
    private var alphaMovieHostView: AlphaMovieHostView? = null
    private var isFromOnboarding: Boolean = false
    /**
     * Backed by Compose state, so assigning it recomposes ProtectionPlanScreen with the new mode;
     * onCreate replaces this initial value.
     */
    private var screenMode by mutableStateOf(ProtectionPlanScreenMode.SETTINGS_PURCHASE)
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. Only RESULT_OK with a non-null device leads anywhere; any
     * other result leaves the screen as it is.
     */
    private val protectionPlanPurchaseResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                device?.let { validDevice ->
                    val currentUser = ParseUser.getCurrentUser()
                    DeviceProtectionPlan.createProtectionPlan(
                        currentUser,
                        validDevice,
                        {
                            // In onboarding the flow moves to the next step. From settings the
                            // hosting activity reports RESULT_OK and the screen switches to
                            // ACTIVE, which also makes later purchase clicks return early.
                            if (isFromOnboarding) {
                                continueOnboarding()
                            } else {
                                requireActivity().setResult(Activity.RESULT_OK)
                                screenMode = ProtectionPlanScreenMode.ACTIVE
                            }
                        },
                        {},
                    )
                }
            }
        }

    companion object {
        private const val DEVICE = "DEVICE"
        private const val IS_FROM_ONBOARDING = "is_from_onboarding"

        /**
         * Shop product identifiers for each plan; getProtectionPlanProductId picks one per device,
         * or none.
         */
        private const val SHOPIFY_SPARK_PROTECTION_PLAN_GID = "gid://shopify/Product/8147650773243"
        private const val SHOPIFY_CORE_POLYCARBONATE_PROTECTION_PLAN_GID = "gid://shopify/Product/6774870081720"
        private const val SHOPIFY_CORE_STEEL_CARBON_PROTECTION_PLAN_GID = "gid://shopify/Product/6774871064760"
        private const val SHOPIFY_PULSE_PROTECTION_PLAN_GID = "gid://shopify/Product/6774866804920"

        /**
         * device must be null or an SbDevice that is also Parcelable, because the cast to
         * Parcelable? throws otherwise; onCreate reads both values back.
         */
        fun newInstance(device: SbDevice?, isFromOnboarding: Boolean = false) =
            ProtectionPlanFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DEVICE, device as Parcelable?)
                    putBoolean(IS_FROM_ONBOARDING, isFromOnboarding)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle gives a null device and false for the onboarding flag.
        device = arguments?.getParcelable<Parcelable>(DEVICE) as SbDevice?
        isFromOnboarding = arguments?.getBoolean(IS_FROM_ONBOARDING) ?: false
        screenMode = resolveScreenMode()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // With no device the title falls back to the recovery-mode device name string.
            ProtectionPlanScreen(
                deviceName = device?.let { DeviceNames.getScreenTitle(it) }
                    ?: getString(R.string.DEVICE_NAME_WHEN_IN_RECOVERY_MODE),
                mode = screenMode,
                onNavigationClick = ::handleCloseClick,
                onPurchaseClick = ::handlePurchaseClick,
                onNotNowClick = ::continueOnboarding,
                onTermsClick = ::openProtectionPlanTerms,
                onMovieReady = ::bindAlphaMovieHost,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnBackPressedCallback()
        // A device that already has a plan needs no product, so in ACTIVE mode no view model is
        // created and productDetails stays null.
        if (screenMode != ProtectionPlanScreenMode.ACTIVE) {
            initViewModel()
        }
    }

    override fun onResume() {
        super.onResume()
        // The host may not be bound yet; bindAlphaMovieHost covers a host that arrives after this
        // call.
        alphaMovieHostView?.resumeMovie()
    }

    override fun onPause() {
        alphaMovieHostView?.pauseMovie()
        super.onPause()
    }

    override fun onStop() {
        alphaMovieHostView?.stopMovie()
        super.onStop()
    }

    override fun onDestroyView() {
        // Drops the reference to the composed view so it is not held past the view's life; the
        // movie calls then do nothing until a new host is bound.
        alphaMovieHostView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // productViewModel is null when no product id matched the device or the plan was already
        // active, so this call is skipped then.
        productViewModel?.removeFromCart()
    }

    private fun handleCloseClick() {
        // Closing, whether by the navigation icon or a back press, finishes the whole hosting
        // activity rather than popping this fragment.
        requireActivity().finish()
    }

    private fun setOnBackPressedCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleCloseClick()
                }
            },
        )
    }

    /**
     * Nothing is launched until productDetails has arrived from the live data, or when addToCart
     * returns false. Otherwise the cart activity receives the product id under the "data" extra,
     * and its result goes to protectionPlanPurchaseResult.
     */
    private fun handlePurchaseClick() {
        if (screenMode == ProtectionPlanScreenMode.ACTIVE) {
            return
        }

        val activity = requireActivity()
        NetworkDialogUtils.runWithInternetCheck(activity, true, {
            val validProductDetails = productDetails ?: return@runWithInternetCheck
            productViewModel?.let { viewModel ->
                if (viewModel.addToCart()) {
                    val intent = Intent(context, CartActivity::class.java)
                    intent.putExtra("data", validProductDetails.id)
                    protectionPlanPurchaseResult.launch(intent)
                }
            }
        })
    }

    private fun bindAlphaMovieHost(hostView: AlphaMovieHostView) {
        alphaMovieHostView = hostView
        // If the host arrives after onResume has already run, the movie is resumed here, since
        // onResume will not run again until the next resume.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            hostView.resumeMovie()
        }
    }

    private fun openProtectionPlanTerms() {
        WebUtils.loadInChromeCustomTab(requireContext(), SettingsUrls.PROTECTION_PLAN_TERMS_AND_CONDITIONS)
    }

    private fun continueOnboarding() {
        // Each onboarding activity is told which step finished through its own fragment tag; any
        // other host activity makes this do nothing.
        when {
            activity is Core2OnboardingActivity -> {
                (activity as? Core2OnboardingActivity)?.onClickedNextButton("ProtectionCore2Fragment")
            }

            activity is Core1OnboardingActivity -> {
                (activity as? Core1OnboardingActivity)?.onClickedNextButton("ProtectionCore1Fragment")
            }

            activity is PulseOnboardingActivity -> {
                (activity as? PulseOnboardingActivity)?.onClickedNextButton("ProtectionPulseFragment")
            }

            activity is SparkOnboardingActivity -> {
                (activity as? SparkOnboardingActivity)?.onClickedNextButton("ProtectionSparkFragment")
            }
        }
    }

    private fun resolveScreenMode(): ProtectionPlanScreenMode {
        val savedProtectionPlan = device?.let(DeviceProtectionPlan::getDeviceProtectionPlan)
        // A saved plan wins over the onboarding flag: a device with a plan opened from onboarding
        // still shows ACTIVE. Without a plan, onboarding gives ONBOARDING and everything else
        // gives SETTINGS_PURCHASE.
        return when {
            savedProtectionPlan != null -> ProtectionPlanScreenMode.ACTIVE
            isFromOnboarding -> ProtectionPlanScreenMode.ONBOARDING
            else -> ProtectionPlanScreenMode.SETTINGS_PURCHASE
        }
    }

    private fun initViewModel() {
        // With no matching product, for example a device that is neither CoreDevice nor
        // PulseDevice, no view model is made and purchase clicks do nothing.
        val productId = getProtectionPlanProductId(device) ?: return
        getProtectionPlanDetails(productId)
    }

    // Maps the device model and variant to its protection plan product in the shop
    private fun getProtectionPlanProductId(device: SbDevice?): String? {
        // For example, a CORE2 device with the CARBON variant maps to the steel and carbon plan. A
        // CORE with a variant not listed, or a CoreDevice with any other product identifier,
        // yields null.
        return when (device) {
            is CoreDevice -> {
                when (device.productIdentifer) {
                    CoreProductIdentifier.SPARK -> SHOPIFY_SPARK_PROTECTION_PLAN_GID
                    CoreProductIdentifier.CORE, CoreProductIdentifier.CORE2 -> {
                        when (device.productVariant) {
                            CoreProductVariant.POLYCARBONATE,
                            CoreProductVariant.IVORY,
                            CoreProductVariant.POLYCARBONATE_BLUE,
                            CoreProductVariant.POLYCARBONATE_BLACK,
                            -> SHOPIFY_CORE_POLYCARBONATE_PROTECTION_PLAN_GID

                            CoreProductVariant.STEEL,
                            CoreProductVariant.CARBON,
                            -> SHOPIFY_CORE_STEEL_CARBON_PROTECTION_PLAN_GID

                            else -> null
                        }
                    }

                    else -> null
                }
            }

            is PulseDevice -> SHOPIFY_PULSE_PROTECTION_PLAN_GID
            else -> null
        }
    }

    private fun getProtectionPlanDetails(productId: String) {
        Log.d("ProtectionPlan_", "Loading protection plan productId=$productId")
        productViewModel = RealProductViewModel(productId, requireContext())
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed;
        // productDetails always holds the latest emitted value, which may be null.
        productViewModel?.productLiveData()?.observe(viewLifecycleOwner, Observer {
            productDetails = it
        })
    }
}
