/*
 * Shows an onboarding step that waits for a Pulse device to appear in Bluetooth scan results
 * before letting the user continue. onAttach takes the host's callbacks. onViewCreated checks
 * permissions and Bluetooth, starts scanning and collects scanned-device events; any PulseDevice
 * routes into onPulsePowerOnSignalReceived. Each onResume rereads the arguments, redraws the
 * screen and, for the "PowerOn1" step, swaps Next for a waiting button. It also starts a fallback
 * timer that restarts the scan twice and then enables Next anyway. The flags
 * isPowerOnNextStepEnabled and hasReceivedPulsePowerOnSignal, plus powerOnFallbackJob, are shared
 * between the event collector, the timer and the lifecycle callbacks.
 */
package com.fendebex.pulse.ui.onboarding.pulse.fragment

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleVideoBinding
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnboardingPulsePowerOnFragment : Fragment() {

    /**
     * Assigned in onCreateView; every UI method reads it, so none may run before the view exists.
     */
    private lateinit var onBoardingTitleSubTitleWithVideoFragment: FragmentCore2TitleSubtitleVideoBinding
    /**
     * These public texts are overwritten from the arguments on every onResume, so values set from
     * outside do not survive a resume.
     */
    var title: String? = null
    var subTitle: String? = null
    var videoOnCenter: String? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null
    /**
     * Passed back to the host on back, next and tutorial clicks; the value "PowerOn1" turns on the
     * waiting button and the fallback timer.
     */
    private var fromFragment: String? = null
    var isPackedVideo: Boolean = true
    private var onboardingProgress: Int? = null
    /**
     * Once true it is never reset for this instance, so later signals, timers and resumes leave
     * Next visible.
     */
    private var isPowerOnNextStepEnabled = false
    /**
     * Set only by a real scan hit, never by the fallback path; the timer checks it to stop early.
     */
    private var hasReceivedPulsePowerOnSignal = false
    /**
     * Only startPowerOnFallbackTimer launches this job, and it cancels the previous one first, so
     * one timer runs at a time.
     */
    private var powerOnFallbackJob: Job? = null
    /**
     * Set when the Bluetooth settings screen is opened, so that the next onResume can start the
     * scan once the user returns with Bluetooth on.
     */
    private var isWaitingForBluetooth = false
    /**
     * Assigned only inside checkIfBluetoothIsEnabled; onResume reads it only after
     * isWaitingForBluetooth is true, which is set after that assignment.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * The host activity cast in onAttach and cleared in onDetach, so calls through it after detach
     * do nothing.
     */
    private var mListener: OnSetupDeviceListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        onBoardingTitleSubTitleWithVideoFragment =
            DataBindingUtil.inflate(
                layoutInflater,
                R.layout.fragment_core_2_title_subtitle_video,
                container,
                false
            )

        return onBoardingTitleSubTitleWithVideoFragment.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button lives inside the included header, so it is looked up by id rather than
        // through a binding field.
        onBoardingTitleSubTitleWithVideoFragment.header.findViewById<ImageView>(R.id.backButton)
            .setOnClickListener {
                onBoardingListener?.onBackClicked(fromFragment)
            }

        // Runs on every view creation; mListener is already set by onAttach at this point,
        // otherwise nothing starts.
        checkPermissionsAndStartScanning()

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so events
            // arriving in the background are not handled here.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.scannedDevicesEvents.collect {
                    // If the fragment has no activity at that moment, the event is dropped.
                    activity?.runOnUiThread {
                        // Handle list of scanned devices to update UI
                        val devices = it.scannedDevices
                        Log.d("MC_", "onScanned devices size is ${devices.size}")
                        if (devices.isNotEmpty()) {
                            // This local iterator shadows the event's it for the rest of the
                            // block.
                            val it = devices.iterator()
                            while (it.hasNext()) {
                                val device = it.next()
                                Log.d("MC_", "device is $device")
                                // Every PulseDevice in a batch calls in, but only the first takes
                                // effect. With two Pulse devices in one batch, the second call
                                // returns early because the flag is already true.
                                if (device is PulseDevice) {
                                    onPulsePowerOnSignalReceived()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys match those written by newInstance; a missing string argument yields null.
     */
    private fun getValuesFromBundle() {
        title = arguments?.getString("onboarding_slides_title")
        subTitle = arguments?.getString("onboarding_slides_sub_title")
        videoOnCenter = arguments?.getString("onboarding_slides_video")
        nextButtonText = arguments?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom = arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment = arguments?.getString("onboarding_from_fragment")
        // When arguments exist but lack the key, getBoolean returns false; the default of true
        // applies only when there are no arguments at all.
        isPackedVideo = arguments?.getBoolean("is_packed_video") ?: true
        // Null only when arguments is null; otherwise a missing key reads as 0, and newInstance
        // already stores 0 for a null progress.
        onboardingProgress = arguments?.getInt("onboarding_progress")
    }

    /**
     * A packed video with a name plays from assets. A non-packed video hides that view and plays
     * from a URI in one of two views chosen by noHorizontalMargin. A packed video with no name
     * sets nothing.
     */
    private fun setValuesOnScreen() {
        OnboardingProgressHelper.setOnboardingProgress(
            onBoardingTitleSubTitleWithVideoFragment.header,
            onboardingProgress
        )
        onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.text = nextButtonText
        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingTextOnBottom.text = textOnBottom
        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingTextOnBottom.setOnClickListener {
            onBoardingListener?.onClickedTutorialVideoButton(
                fromFragment
            )
        }
        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingTitle.text = title
        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingSubtitle.text = subTitle

        if (videoOnCenter != null) {
            if (isPackedVideo) {
                onBoardingTitleSubTitleWithVideoFragment.videoOnboarding.setVideoFromAssets(
                    videoOnCenter!!
                )
            }
        }

        if (!isPackedVideo) {
            onBoardingTitleSubTitleWithVideoFragment.videoOnboarding.gone()
            // This is the static flag from the companion, so it reflects the most recent
            // newInstance call.
            if (noHorizontalMargin) {
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.visible()
                val videoUri = videoOnCenter
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.setVideoURI(
                    Uri.parse(
                        videoUri
                    )
                )
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.start()
                // start is called both before and after preparation; the prepared callback also
                // sets looping and scales the view so the video fills it.
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.setOnPreparedListener { mp ->
                    mp.start()
                    mp.isLooping = true
                    val videoProportion: Float =
                        mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
                    val screenProportion: Float =
                        onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.width.toFloat() / onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.height.toFloat()
                    // Example: a 1920x1080 video has ratio 1.778; a 1080x1920 view has ratio
                    // 0.5625. 1.778 / 0.5625 ≈ 3.16, which is at least 1, so scaleX becomes 3.16.
                    // With a 1080x1920 video in a 1080x1080 view, the ratio is 0.5625, so scaleY
                    // becomes 1 / 0.5625 ≈ 1.78.
                    if (videoProportion / screenProportion >= 1f) {
                        onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.scaleX =
                            videoProportion / screenProportion
                    } else {
                        onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.scaleY =
                            screenProportion / videoProportion
                    }
                }
                // The gradient is hidden only on the no-margin path here; the packed and normal
                // paths leave it as the layout sets it.
                onBoardingTitleSubTitleWithVideoFragment.vGradient.gone()
            } else {
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlpha.visible()
                val videoUri = videoOnCenter
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlpha.setVideoURI(
                    Uri.parse(
                        videoUri
                    )
                )
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlpha.start()
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlpha.setOnPreparedListener {
                    it.start()
                    it.isLooping = true
                }
            }
        }
    }

    /**
     * Because isPowerOnNextStepEnabled is checked, a resume after success does not hide Next
     * again.
     */
    private fun checkIfItsPulse() {
        Log.d("MC_", "fromFragment is $fromFragment")
        if (fromFragment == "PowerOn1" && !isPowerOnNextStepEnabled) {
            onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.gone()
            onBoardingTitleSubTitleWithVideoFragment.btnWaiting.visible()
            onBoardingTitleSubTitleWithVideoFragment.vGradient.gone()
        }
    }

    /**
     * The flag is set at once, before the posted UI work runs, so any call in between already sees
     * Next as enabled.
     */
    private fun enableButtonAndShowSuccessMessage() {
        isPowerOnNextStepEnabled = true
        Log.d("MC_", "enabling buttons on <enableButtonAndShowSuccessMessage>")
        Handler(Looper.getMainLooper()).post {
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.visible()
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.setTextColor(resources.getColor(com.fendebex.commons.R.color.defaultHighlightColorLight))
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.text =
                resources.getString(com.fendebex.commons.R.string.ONBOARDING_POWER_ON_SUCCESS_TIP_TITLE)
            onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.visible()
            onBoardingTitleSubTitleWithVideoFragment.btnWaiting.gone()
            // The click listener is set again here, in addition to the one set on every onResume.
            setOnNextClickListener()
        }
    }

    /**
     * getValuesFromBundle must come first, because checkIfItsPulse and startPowerOnFallbackTimer
     * both read fromFragment.
     */
    override fun onResume() {
        super.onResume()
        getValuesFromBundle()
        setValuesOnScreen()
        setOnNextClickListener()
        checkIfItsPulse()
        startPowerOnFallbackTimer()
        // The && short-circuits, so bluetoothAdapter is read only after it has been assigned.
        if (isWaitingForBluetooth && bluetoothAdapter.isEnabled) {
            isWaitingForBluetooth = false
            mListener?.onStartScan()
        }
    }

    override fun onPause() {
        // The timer is cancelled on pause, and onResume starts a new one, so the 15-second count
        // begins again after each resume.
        powerOnFallbackJob?.let { powerOnFallbackJob?.cancel() }
        super.onPause()
    }

    private fun checkPermissionsAndStartScanning() {
        if (mListener != null) {
            // The Bluetooth check, which may open the Bluetooth settings
            // screen, runs only when the permissions are already granted. Scanning starts only
            // when mListener is attached.
            if (SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(requireActivity())) {
                if (checkIfBluetoothIsEnabled()) {
                    Log.d("MC_", "onStartScan")
                    mListener?.onStartScan()
                }
            } else {
                //  Android S and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val permissionRequiredTitle =
                        getString(com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE)
                    // Request code 167 is matched in onRequestPermissionsResult.
                    EasyPermissions.requestPermissions(
                        this,
                        permissionRequiredTitle,
                        167,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                } else {
                    mListener?.onStartScan()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host passes itself to newInstance. A fragment the system rebuilt with a recreated
        // host did not come through newInstance, so it takes the host it attaches to.
        (context as? OnboardingCallback)?.let { onBoardingListener = it }
        try {
            // A host that does not implement OnSetupDeviceListener throws ClassCastException here;
            // a null activity gives a null listener.
            mListener = activity as OnSetupDeviceListener?
        } catch (e: ClassCastException) {
            Log.d("MC_", "error on attach of listener on PowerOn Screen")
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    /**
     * Internal so that other code in the module can report the device directly. Repeat calls after
     * success return immediately.
     */
    internal fun onPulsePowerOnSignalReceived() {
        if (isPowerOnNextStepEnabled) return
        hasReceivedPulsePowerOnSignal = true
        // This stops the fallback timer so that it cannot enable Next a second time or restart the
        // scan.
        powerOnFallbackJob?.cancel()
        enableButtonAndShowSuccessMessage()
    }

    /**
     * Timeline: restart the scan at 5 s and 10 s, then enable Next at 15 s if no Pulse has been
     * seen. The job runs in the view's lifecycle scope, so it also ends when the view is
     * destroyed.
     */
    private fun startPowerOnFallbackTimer() {
        powerOnFallbackJob?.cancel()
        if (fromFragment != "PowerOn1" || isPowerOnNextStepEnabled) return
        powerOnFallbackJob = viewLifecycleOwner.lifecycleScope.launch {
            repeat(POWER_ON_SCAN_RESTART_COUNT) {
                delay(POWER_ON_SCAN_RESTART_INTERVAL_MS)
                // return@launch ends the whole coroutine, skipping the remaining restarts and the
                // final enable.
                if (hasReceivedPulsePowerOnSignal || isPowerOnNextStepEnabled) return@launch
                mListener?.onRestartScan()
            }

            delay(POWER_ON_SCAN_RESTART_INTERVAL_MS)
            if (!hasReceivedPulsePowerOnSignal && !isPowerOnNextStepEnabled) {
                Log.d("MC_", "Pulse power-on signal not received after 15 seconds, enabling Next button")
                enableButtonAndShowSuccessMessage()
            }
        }
    }

    /**
     * The click always goes through the static onBoardingListener, so it reaches whichever
     * callback was set last.
     */
    private fun setOnNextClickListener() {
        onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.setOnClickListener {
            onBoardingListener?.onClickedNextButton(fromFragment)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result, BLUETOOTH_CONNECT, is checked. Scanning then starts without
            // the Bluetooth-enabled check.
            167 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mListener?.onStartScan()
            }
        }
    }

    /**
     * Opens the system Bluetooth settings when Bluetooth is off and returns false so the caller
     * does not scan; onResume starts the scan later.
     */
    private fun checkIfBluetoothIsEnabled(): Boolean {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val btnEnabled = bluetoothAdapter.isEnabled
        if (!btnEnabled) {
            isWaitingForBluetooth = true
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            return false
        }
        return true
    }

    companion object {
        /**
         * Static fields, so every instance shares them and the last newInstance call, or for the
         * listener the latest attach to a host, wins. They are not kept in the arguments Bundle.
         */
        var onBoardingListener: OnboardingCallback? = null
        var noHorizontalMargin = false
        /**
         * Two restarts at the interval below, then one more interval before the fallback, give the
         * 15 seconds named in the log.
         */
        private const val POWER_ON_SCAN_RESTART_COUNT = 2
        private const val POWER_ON_SCAN_RESTART_INTERVAL_MS = 5_000L

        /**
         * The shared static fields are set before the fragment is created. A null progress is
         * stored as 0, and all other values travel in the arguments Bundle.
         */
        fun newInstance(
            title: String,
            subTitle: String,
            videoName: String,
            nextButtonText: String,
            bottomMessageText: String,
            listener: OnboardingCallback? = null,
            fromFragment: String? = null,
            toFragment: String? = null,
            isPacked: Boolean = true,
            noHorizontalMargin: Boolean = false,
            progress: Int? = null
        ): OnboardingPulsePowerOnFragment {
            onBoardingListener = listener
            this.noHorizontalMargin = noHorizontalMargin
            val fragment = OnboardingPulsePowerOnFragment()
            val args = Bundle()
            args.putString("onboarding_slides_title", title)
            args.putString("onboarding_slides_sub_title", subTitle)
            args.putString("onboarding_slides_video", videoName)
            args.putString("onboarding_slides_next_screen_button_text", nextButtonText)
            args.putString("onboarding_slides_text_for_bottom_of_screen", bottomMessageText)
            args.putString("onboarding_from_fragment", fromFragment)
            args.putString("onboarding_to_fragment", toFragment)
            args.putBoolean("is_packed_video", isPacked)
            args.putInt("onboarding_progress", progress ?: 0)
            fragment.arguments = args
            return fragment
        }
    }
}
