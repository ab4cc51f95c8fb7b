/*
 * Runs the main settings screen: a RecyclerView filled by MainSettingsAdapter with the user row
 * and device rows, a subscription banner and a header badge. Row presses come in through the
 * MainSettingRowInteractionListener callbacks. They are either passed on to the host activity,
 * which must implement MainSettingsFragmentListener, or turned into launches of SettingsActivity,
 * UserActivity, the paywall and other screens. Device and user data come from LiveData on the
 * shared SbMainSettingsViewModel, observed once the view exists. SettingsActivity returns its
 * results through three activity-result launchers registered when the fragment is constructed, and
 * onResume refreshes the list, banner and user session each time the screen comes back.
 */
package com.fendebex.pulse.ui.settings.main

import android.app.Activity
import android.app.ActivityOptions
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.bluetooth.LocationUtils
import com.fendebex.commons.R
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.DialogUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.StringUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.databinding.MainsettingsFragmentBinding
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.viewmodel.SbMainSettingsViewModel
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.DevicePermissionCheckerListener
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.shop.CollectionListActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.ui.whatsnew.WhatsNewActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.user.utils.ParseUserUtils
import com.vmadalin.easypermissions.EasyPermissions

/**  Container fragment for the Main App Settings section
 */

class MainSettingsFragment : Fragment(), MainSettingRowInteractionListener,
        DevicePermissionCheckerListener {

    /**
     * Scoped to the host activity through activityViewModels, so every fragment in that activity
     * sees the same device and user data.
     */
    private val sbViewModel: SbMainSettingsViewModel by activityViewModels()

    /**
     * Created in onViewCreated through setAdapter; later uses go through ?. and are skipped while
     * it is null.
     */
    private var adapter: MainSettingsAdapter? = null
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MainsettingsFragmentBinding

    /**
     * Snapshot of the system theme taken in onCreate; the app-settings result handler compares it
     * with the stored "light_theme" preference to decide whether to recreate the activity.
     */
    var isLightTheme: Boolean = false

    /**
     * Chooses the light or dark variant of the banner's plus icon; runs on every onResume.
     */
    private fun updateBannerView() {
        if (isLightTheme) {
            binding.ivAction.setImageResource(com.fendebex.pulse.R.drawable.ic_main_settings_plus_for_light)
        } else {
            binding.ivAction.setImageResource(com.fendebex.pulse.R.drawable.ic_main_settings_plus_for_dark)
        }
    }

    /**
     * Users with the Plus entitlement get no banner. Everyone else sees it, and only
     * trial-eligible users get the trial title and subtitle; otherwise the texts already on the
     * view stay. The click listener is set again on each resume.
     */
    private fun checkIfTrialIsAvailable() {
        if (PaywallSubscriptionManager.hasPlusEntitlement) {
            binding.mainSettingSubscriptionBanner.visibility = View.GONE
        } else {
            if (SubscriptionEligibilityChecker.isTrialEligibility()) {
                binding.tvActionTitle.text = getString(R.string.REDEEM_FREE_TRIAL)
                binding.tvSubTitle.text = getString(R.string.UPGRADE_YOUR_PRACTICE_BANNER_SUBTITLE)
            }
            setupBannerView()
            binding.mainSettingSubscriptionBanner.visibility = View.VISIBLE
        }
    }

    /**
     * The paywall opens only after the internet check passes, and it is flagged false here while
     * the header badge passes true.
     */
    private fun setupBannerView() {
        binding.mainSettingSubscriptionBanner.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity) {
                PaywallActivity.launch(
                    requireActivity(),
                    TRIGGER_CODE,
                    false,
                    "User-profile-banner",
                    "General ad"
                )
            }
        }
    }

    /**
     * The badge state is set once per view creation, but the click handler reads the entitlement
     * at click time, so a user who has since gained Plus does not reach the paywall.
     */
    private fun updateBadge() {
        binding.headerView.isFendebexPlus = PaywallSubscriptionManager.hasPlusEntitlement
        binding.headerView.setHeaderListener {
            if (!PaywallSubscriptionManager.hasPlusEntitlement) {
                NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity) {
                    PaywallActivity.launch(
                        requireActivity(),
                        TRIGGER_CODE,
                        true,
                        "Settings-free-badge",
                        "General ad"
                    )
                }
            }
        }
    }


    /**
     * Holds the host activity cast in onAttach and is cleared in onDetach; every forward uses ?.
     * so calls made while detached are dropped.
     */
    private var mainSettingsFragmentListener: MainSettingsFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the listener, the ClassCastException is caught and handed
        // to Utils.throwClassCastException together with the activity and a message.
        try {
            mainSettingsFragmentListener = activity as MainSettingsFragmentListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(
                activity,
                "must implement MainSettingsFragmentListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the application-wide context rather than this fragment's own context.
        isLightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and not attached to the container; the
        // framework attaches the returned root.
        binding = MainsettingsFragmentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDetach() {
        // Cleared before super so that no callback is forwarded once the fragment has left its
        // activity.
        mainSettingsFragmentListener = null
        super.onDetach()
    }

    override fun onDeviceConnect(device: SbDevice) {
        // Only the MAC address and name reach the host, not the device object.
        mainSettingsFragmentListener?.onDeviceConnect(device.macAddress, device.name)
    }

    override fun onDeviceDisconnect(device: SbDevice) {
        mainSettingsFragmentListener?.onDeviceDisconnect(device.macAddress)
    }

    override fun onDeviceDelete(device: SbDevice) {
        // The device is unpinned first, and local state is cleaned only on success: removed from
        // MainActivity's view model when that is the host, dropped from the authorized list in
        // preferences, and only then reported to the listener.
        ParseSbDeviceUtilities.unpinSbDevice(device, object : CompletionListener {
            override fun onSuccess(): Unit {
                if (activity is MainActivity) {
                    (activity as MainActivity).obtainSBViewModel()?.removeDevice(device)
                }
                SharedPreferencesUtils.removeDeviceFromAuthorizedList(
                    activity,
                    device.macAddress
                )
                mainSettingsFragmentListener?.onDeviceDelete(device.macAddress)
            }

            override fun onError(ex: Exception) {
                // The error may arrive after the fragment is gone, and getString would throw
                // IllegalStateException once it is not attached, so the dialog is skipped.
                if (!isAdded || isRemoving || activity == null)
                    return

                var title = getString(R.string.PERIPHERAL_ERROR_REMOVING_DEVICE_TITLE)
                // For a CoreDevice the word "Pulse" in the title becomes "Core". The message is
                // the title, ": " and the device name, and the FAQ-unavailable string serves as
                // the dialog's title.
                if (device is CoreDevice){
                    title = StringUtils.replaceIfContains(title, "Pulse", "Core")
                }
                DialogUtils.singleValueAlertWithoutNegativeButton(
                    activity,
                    getString(R.string.HELP_ALERT_TITLE_FAQ_UNAVAILABLE),
                    title + ": " + device.name
                )
            }
        })
    }

    /**
     * Forwards a press on the given device to the listener.
     * @param device: SbDevice Device selected.
     * @param position Index of the selected device. Not used.
     */
    override fun onDeviceInteraction(device: SbDevice, position: Int) {
        mainSettingsFragmentListener?.onDevicePressed(device)
    }

    /**
     * Intended to shutdown the selected device.
     * @param device: SbDevice Device selected.
     */
    override fun onDevicePowerOff(device: SbDevice) {
        mainSettingsFragmentListener?.onDevicePowerOff(device.macAddress)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both Bluetooth permissions are checked for permanent denial on every result, whatever
        // the request code, so the settings dialog can appear before the code is even compared.
        val deniedPermissions = listOf(
            android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_SCAN
        )

        if (EasyPermissions.somePermissionPermanentlyDenied(this, deniedPermissions)) {
            // Some permissions have been permanently denied, show a dialog
            showPermissionDialog()
        }

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first permission's result decides; an empty array, as returned for a
            // cancelled request, does nothing.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mainSettingsFragmentListener?.onDeviceSetupItemSelected()
                }
            }
        }
    }

    private fun showPermissionDialog() {
        // Does nothing when detached; inside, requireActivity is safe because a context exists.
        context?.let {
            MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialDialogTheme)
                .setTitle(ContextUtils.getStringRes(requireActivity(), R.string.BLUETOOTH_PERMISSION_REQUIRED))
                .setMessage(ContextUtils.getStringRes(requireActivity(), R.string.BLUETOOTH_PERMISSION_DIALOG_MESSAGE))
                .setPositiveButton(
                    ContextUtils.getStringRes(
                        requireActivity(),
                        R.string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT
                    )
                ) { _, _ ->
                    openAppSettings()
                }
                .setNegativeButton(ContextUtils.getStringRes(requireActivity(), R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    private fun openAppSettings() {
        val intent = Intent()
        // Opens the system details page for this app's package, where the user can grant the
        // denied permissions by hand.
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.data = uri
        requireActivity().startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row on resume so changes made in other screens show up.
        adapter?.notifyDataSetChanged()
        updateBannerView()
        checkIfTrialIsAvailable()
        checkForParseUserSession()
    }

    override fun onAddASbDeviceInteraction() {
        // Unregistered users get a login-required dialog instead of device setup.
        if (ParseUtilities.isRegistered())  {
            var areAllPermissionsGranted: Boolean = true
            // Runtime Bluetooth permissions exist only from Android 12 (API 31); on older versions
            // they count as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                areAllPermissionsGranted = EasyPermissions.hasPermissions(requireActivity(), android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN)
            }
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // No adapter on devices without Bluetooth
            val isBLEEnabled = bluetoothAdapter?.isEnabled == true
            // Location services, Bluetooth permissions and an enabled adapter must all be present
            // to skip straight to device setup.
            val isLocationEnabled = LocationUtils.isAndroidLocationServiceEnabled(requireActivity())

            if (isLocationEnabled && areAllPermissionsGranted && isBLEEnabled) {
                allPermissionsGranted()
                return
            }

            val args = Bundle()
            // Otherwise SettingsActivity opens on its DEVICES section, and a RESULT_OK there
            // continues into device setup through permissionSettingsActivityLauncher.
            args.putInt(FRAGMENT_TO_OPEN, DEVICES)
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            intent.putExtras(args)
            permissionSettingsActivityLauncher.launch(intent)
        } else {
            val parentActivity = activity
            if (parentActivity != null) {
                val dialog = BasicMaterialDialog.getInstance(
                    getString(R.string.MAIN_SETTINGS_ALERT_TITLE_ADD_DEVICE_LOG_IN_REQUIRED),
                    getString(R.string.DEVICE_SETUP_ALERT_MESSAGE_LOG_IN_REQUIRED),
                    R.drawable.ic_alert_login,
                    getString(R.string.GENERAL_ACKNOWLEDGE), getString(R.string.MAINSETTINGS_LOGIN_ALERT_DECLINE)
                )
                // The first action runs onUserInteraction, which opens the login or registration
                // screen while the user is still unregistered.
                dialog.setAction1ClickListener {
                    onUserInteraction()
                }

                val parentFragmentActivity = parentActivity as? AppCompatActivity
                // The dialog needs an AppCompatActivity's fragment manager; with any other host
                // nothing is shown.
                parentFragmentActivity?.let {
                    dialog.show(it.supportFragmentManager, "onAddASbDeviceInteraction")
                }
            }
        }
    }

    override fun onAppSettingsInteraction() {
        val args = Bundle()
        // Results come back through appSettingsActivityLauncher, which also handles theme changes.
        args.putInt(FRAGMENT_TO_OPEN, APP_SETTINGS)
        val intent = Intent(requireContext(), SettingsActivity::class.java)
        intent.putExtras(args)
        appSettingsActivityLauncher.launch(intent)
    }

    override fun onAboutCLicked(aboutId: Int) {
        // Opens the what's-new screen marked as coming from settings; it slides in from the bottom
        // and the exit animation is 0, meaning none.
        startActivity(
            Intent(requireActivity(), WhatsNewActivity::class.java)
                .putExtra("is_from_settings", true),
            ActivityOptions.makeCustomAnimation(
                requireActivity(),
                R.anim.slide_in_bottom,
                0
            ).toBundle()
        )
    }

    override fun onUserInteraction() {
        if (context == null) return

        // Unregistered users are sent to UserActivity with the settings login action; registered
        // users go to the log in/out section of SettingsActivity.
        if (!ParseUtilities.isRegistered()) {
            val intent = Intent(requireContext(), UserActivity::class.java)
            intent.action = LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS
            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    R.anim.slide_in_bottom,
                    0
                ).toBundle()
            )
        } else {
            startUserSettings()
        }
    }

    override fun onAdvertisementBannerInteraction() {
        WebUtils.openWebsiteInBrowser(
            getString(R.string.SB_HOLIDAYS_URL_SETTINGS),
            requireActivity()
        )
    }

    override fun allPermissionsGranted() {
        // Also called directly by onAddASbDeviceInteraction when every check already passes.
        mainSettingsFragmentListener?.onDeviceSetupItemSelected()
    }

    override fun onShopInteraction() {
        val intent = Intent(activity, CollectionListActivity::class.java)
        activity?.startActivity(intent)
    }

    override fun onUrlToOpen(urlToOpen: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlToOpen)
        // The chooser lets the user pick the app for the URL; it starts only after the internet
        // check passes.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val chooser = Intent.createChooser(intent, "Open with")
        NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
            requireActivity().startActivity(chooser)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun startUserSettings() {
        val args = Bundle()
        args.putInt(FRAGMENT_TO_OPEN, LOG_IN_AND_OUT)
        // Passed as false so the log in/out section opens normally rather than as an
        // email-verification alert.
        args.putBoolean(IS_EMAIL_VERIFICATION_ALERT, false)
        val intent = Intent(requireContext(), SettingsActivity::class.java)
        intent.putExtras(args)
        userSettingsActivityLauncher.launch(intent)
    }

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the fragment is created. Only RESULT_OK with "logout" set to true reaches the host's
     * onLogout, and when the intent has no extras the empty bundle makes both flags read false.
     */
    private val userSettingsActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            result ->
            val resultCode = result.resultCode
            val data = result.data

            if (resultCode == Activity.RESULT_OK) {
                // Get the bundle from the intent if available
                val bundle = data?.extras ?: Bundle()

                if (bundle.getBoolean("logout", false)) {
                    val showToast = bundle.getBoolean("showToast")
                    val removedSession = bundle.getBoolean("removedSession")

                    (activity as? OnFragmentInteractionListener)?.onLogout(
                        showToast,
                        removedSession
                    )
                }
            }
        }

    /**
     * A RESULT_OK from the DEVICES section means the setup requirements were met, so device setup
     * starts.
     */
    private val permissionSettingsActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                val resultCode = result.resultCode
                val data = result.data
                if (resultCode == Activity.RESULT_OK) {
                    mainSettingsFragmentListener?.onDeviceSetupItemSelected()
                }
            })

    private val appSettingsActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
                result ->
            val resultCode = result.resultCode
            val data = result.data

            // The MainActivity calls in this block require the host to be MainActivity. The
            // Ableton Link flags are forwarded only when their keys are present, so a missing key
            // leaves that setting untouched.
            if (resultCode == Activity.RESULT_OK) {
                // Get the bundle from the intent if available
                val bundle = data?.extras ?: Bundle()

                (activity as MainActivity).resumedFromAppSettings()

                // Handle the return value based on the key in the bundle
                if (bundle.containsKey("abletonLinkEnabled")) {
                    (activity as MainActivity).onAbletonLinkEnabled(
                        bundle.getBoolean("abletonLinkEnabled", false)
                    )
                }

                if (bundle.containsKey("abletonLinkNotificationEnabled")) {
                    (activity as MainActivity).onAbletonLinkInAppNotificationsEnabled(
                        bundle.getBoolean("abletonLinkNotificationEnabled", false)
                    )
                }
            }
            // Runs whatever the result code. For example, a snapshot of true with a stored
            // preference of false recreates the activity so that the new theme applies.
            if (SharedPreferencesUtils.getBoolean(context, "light_theme", false) != isLightTheme) {
                (activity as MainActivity).recreate()
            }
        }

    private fun checkForParseUserSession() {
        val parseUserUtils = ParseUserUtils()

        // Only registered users whose full name is still empty trigger the fetch; the list
        // refreshes on success and on failure alike.
        if (!parseUserUtils.isRegistered()) return

        if (parseUserUtils.getUserCompleteName().isNullOrEmpty()) {
            parseUserUtils.ensureCurrentUserReady(
                { user -> adapter?.notifyDataSetChanged() },
                { e -> adapter?.notifyDataSetChanged() }
            )
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // region SETUP VIEWS

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.mainSettingsRecyclerView.apply {
            addItemDecoration(
                DividerDecoration(context, true).apply {
                    // Dividers go between rows, but the decoration is set to skip the last three
                    // children.
                    shouldSkipLastThreeChildren(true)
                }
            )
            layoutManager = LinearLayoutManager(activity)
            // Starts with an empty device list, which the observers fill in.
            setAdapter(this@MainSettingsFragment, ArrayList())
        }

        // Subscribed after the adapter exists, because the first LiveData emission can be
        // delivered right away and calls into the adapter.
        subscribeToModel(sbViewModel)

        updateBadge()
    }

    private fun setAdapter(mainSettingsFragment: MainSettingsFragment?, devices: ArrayList<SbDevice>){
        mainSettingsFragment?.apply {
            // context here is the fragment's own context, reached through apply on the parameter.
            adapter = MainSettingsAdapter(context, this, devices)
            binding.mainSettingsRecyclerView.adapter = adapter
        }
    }

    private fun subscribeToModel(sbViewModel: SbMainSettingsViewModel) {
        // Bound to viewLifecycleOwner, so observers are removed when the view is destroyed and
        // added again with the next view.
        sbViewModel.getObservableIsUserRegistered().observe(viewLifecycleOwner) {
            adapter?.updateUser(it)
        }
        sbViewModel.getObservableSbDevicesInParse().observe(viewLifecycleOwner) {
            // The devices stored in Parse are merged with the connected ones before display, and
            // the listener gets its own copy of the merged list.
            val devices = sbViewModel.sanitizeDevicesFromParseWithConnectedOnes(
                it as ArrayList<SbDevice>
            )
            adapter?.updateDevices(devices)
            mainSettingsFragmentListener?.onDevicesLoaded(ArrayList<SbDevice?>(devices))
        }
        sbViewModel.getObservableConnectedSbDevices().observe(viewLifecycleOwner) { devices ->
            adapter?.updateDevices(devices)
        }
    }

    // endregion

    companion object {
        /**
         * Section ids passed to SettingsActivity under FRAGMENT_TO_OPEN.
         */
        const val DEVICES: Int = 5
        const val APP_SETTINGS: Int = 3
        const val LOG_IN_AND_OUT: Int = 2

        const val FRAGMENT_TO_OPEN: String = "fragment_to_open"
        const val IS_EMAIL_VERIFICATION_ALERT: String = "isFromEmailVerificationAlert"
        const val LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS: String = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS"

        /**
         * Passed to PaywallActivity.launch by both the banner and the header badge.
         */
        const val TRIGGER_CODE = 13
        /**
         * Compared with the request code in onRequestPermissionsResult before device setup starts.
         */
        private const val PERMISSION_REQUEST_CODE = 14
    }

}
