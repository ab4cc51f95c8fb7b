/*
 * Shows and edits the metronome's accent visual settings: three fixed accent markers, a master
 * visual switch and four per-effect switches. Saved JSON items from shared preferences seed the
 * view model when the view is created, or defaults are used when the first item is absent. From
 * then on, the view model's LiveData drives the screen. Each change to an accent item or to the
 * master switch is written back to preferences, announced with a local broadcast, and the matching
 * marker is recolored. The connected-device list decides whether markers show their own colors or
 * the theme text color, and the model's camera option blinks the camera LED.
 */
package com.fendebex.pulse.ui.settings.app.accent

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.color.MaterialColors
import com.google.gson.Gson
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.databinding.FragmentAccentsettingsBinding
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings


class AccentSettingsFragment : Fragment() {

    private lateinit var binding: FragmentAccentsettingsBinding
    private val accentSettingsModel: AccentSettingFragmentViewModel by viewModels()

    /**
     * Lazy, so the package manager is queried only once a context is attached, on first use in
     * onViewCreated.
     */
    private val hasFlash: Boolean by lazy { requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) }
    /**
     * Theme text color, used for enabled markers while a device is connected. It is resolved in
     * onCreate because it needs an attached context.
     */
    private var selColorForComponent = 0
    /**
     * Color for markers whose accentMarker flag is off.
     */
    private var unColorForComponent = 0
    private var defaultColorForComponent = 0
    /**
     * Snapshot of connected devices taken at construction. The observer in onViewCreated replaces
     * it, and getColorToApply reads it to choose a marker color.
     */
    var deviceConnected: List<SbDevice>? = ConnectedDevicesLiveData.get().value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to black when the theme does not resolve the attribute.
        selColorForComponent =
            MaterialColors.getColor(requireContext(), R.attr.SBTextColor, Color.BLACK)
        unColorForComponent = requireContext().getColor(R.color.neutral800dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccentsettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.vModel = accentSettingsModel
        binding.lifecycleOwner = this

        // The last parameter of initAccentMarker keeps its default value
        binding.amAccentSettingsOne.initAccentMarker(1, intArrayOf(0))
        binding.amAccentSettingsTwo.initAccentMarker(1, intArrayOf(1))
        binding.amAccentSettingsThree.initAccentMarker(1, intArrayOf(2))
        binding.amAccentSettingsOne.isFixedType = true
        binding.amAccentSettingsTwo.isFixedType = true
        binding.amAccentSettingsThree.isFixedType = true

        // Without a flash, the camera LED switch, its help text and its separator are hidden.
        if (!hasFlash) {
            hideCameraFlashOption()
        }

        // Each true value from the camera option triggers one blink; false does nothing.
        accentSettingsModel.cameraLedOption.observe(viewLifecycleOwner, Observer {
            if (it) {
                blinkLed()
            }
        })

        // The master visual state defaults to enabled when it has never been saved.
        val defaultVisMarkerSetting = SharedPreferencesUtils.getBoolean(context, "metronome_visual_settings_enabled", true)
        val savedDefaultObj =
            SharedPreferencesUtils.getString(requireContext(), "accent_settings_obj_1", "")
        // Only the first key decides the branch. When it holds JSON, the second and third items
        // are parsed without their own emptiness check, so the three keys are expected to be
        // written together, which the observers below do.
        if(savedDefaultObj.isEmpty()){
            accentSettingsModel.initaliseDefaultSettings(defaultVisMarkerSetting)
        }else{
            val savedDefaultObj1 =  Gson().fromJson(savedDefaultObj,
                AccentSettingsItem::class.java
            )
            val savedDefaultObj2 =  Gson().fromJson(SharedPreferencesUtils.getString(requireContext(), "accent_settings_obj_2", ""),
                AccentSettingsItem::class.java
            )
            val savedDefaultObj3 =  Gson().fromJson(SharedPreferencesUtils.getString(requireContext(), "accent_settings_obj_3", ""),
                AccentSettingsItem::class.java
            )
            accentSettingsModel.intialiseSettings(
                defaultVisMarkerSetting,
                savedDefaultObj1,
                savedDefaultObj2,
                savedDefaultObj3
            )
        }

        // Repaints the three markers 200 ms after view creation from whatever the model holds by
        // then. The early return skips this when the fragment's view has already been destroyed,
        // since binding would point at a dead layout.
        view.postDelayed(Runnable {
            if (this@AccentSettingsFragment.view == null) return@Runnable
            accentSettingsModel.accentSettingsOne.value?.let {
                binding.amAccentSettingsOne.setColorFilter(getColorToApply(it))
            }

            accentSettingsModel.accentSettingsTwo.value?.let {
                binding.amAccentSettingsTwo.setColorFilter(getColorToApply(it))
            }

            accentSettingsModel.accentSettingsThree.value?.let {
                binding.amAccentSettingsThree.setColorFilter(getColorToApply(it))
            }
        }, 200)

        // LiveData delivers the current value once the view lifecycle is active, so each item is
        // saved and broadcast at least once on opening the screen, not only after edits.
        accentSettingsModel.accentSettingsOne.observe(viewLifecycleOwner, Observer {
            SharedPreferencesUtils.setString(
                requireContext(),
                "accent_settings_obj_1",
                Gson().toJson(it)
            )
            val intent = Intent("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            binding.amAccentSettingsOne.setColorFilter(getColorToApply(it))
        })

        accentSettingsModel.accentSettingsTwo.observe(viewLifecycleOwner, Observer {
            SharedPreferencesUtils.setString(
                requireContext(),
                "accent_settings_obj_2",
                Gson().toJson(it)
            )
            val intent = Intent("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            binding.amAccentSettingsTwo.setColorFilter(getColorToApply(it))
        })

        accentSettingsModel.accentSettingsThree.observe(viewLifecycleOwner, Observer {
            SharedPreferencesUtils.setString(
                requireContext(),
                "accent_settings_obj_3",
                Gson().toJson(it)
            )
            val intent = Intent("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            binding.amAccentSettingsThree.setColorFilter(getColorToApply(it))
        })

        // Writes the master state under the same key read above, then sends the same broadcast as
        // the accent items.
        accentSettingsModel.visualSettingsStatus.observe(viewLifecycleOwner, Observer {
            SharedPreferencesUtils.setBoolean(
                context,
                "metronome_visual_settings_enabled",
                it
            )
            val intent = Intent("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        })

        binding.swMain.setOnCheckedChangeListener { compoundButton, isChecked ->
            accentSettingsModel.onAccentVisualMasterSwitchCheckedChanged(isChecked)
        }
        // Each switch passes its own index, 1 to 4, so the model can tell which marker field to
        // change.
        binding.swAccentMarker.setOnCheckedChangeListener { compoundButton, isChecked ->
            accentSettingsModel.applyMarkerFieldFromSwitch(1, isChecked)
        }

        binding.swFlashDisplay.setOnCheckedChangeListener { compoundButton, isChecked ->
            accentSettingsModel.applyMarkerFieldFromSwitch(2, isChecked)
        }

        binding.swFlashBeatCounter.setOnCheckedChangeListener { compoundButton, isChecked ->
            accentSettingsModel.applyMarkerFieldFromSwitch(3, isChecked)
        }

        binding.swFlashCameraLED.setOnCheckedChangeListener { compoundButton, isChecked ->
            accentSettingsModel.applyMarkerFieldFromSwitch(4, isChecked)
        }

        // Returning true consumes every touch on these two overlay views, so touches on them go no
        // further.
        binding.ivDisable.setOnTouchListener { v, event -> true }
        binding.ivColorDisable.setOnTouchListener { v, event -> true }
        // Replaces the snapshot before recoloring, because getColorToApply reads deviceConnected.
        ConnectedDevicesLiveData.get().observe(viewLifecycleOwner, Observer { sbDeviceList ->
            this.deviceConnected = sbDeviceList
            if (sbDeviceList!!.isNotEmpty()) {
                // A connected device drives the accent colors
                binding.ivColorDisable.visible()
                binding.tvDeviceSyncText.visible()
                setAccentMarkerColorsToDefault()
            } else {
                // With no device connected, the color overlay stays shown only while the selected
                // item's accent marker is off.
                if (!accentSettingsModel.getSelectedItem().value!!.accentMarker) {
                    binding.ivColorDisable.visible()
                } else {
                    binding.ivColorDisable.gone()
                }
                binding.tvDeviceSyncText.gone()
                setAccentMarkerColorsToSelected()
            }
        })

        setOnBackPressedCallBack()

        // Wire custom header back button
        binding.headerView.findViewById<View>(com.fendebex.pulse.R.id.backButton)?.setOnClickListener {
            navigateBackFromSettings()
        }
    }

    /**
     * Bound to the view lifecycle, so the callback is removed when the view is destroyed and added
     * again each time onViewCreated runs.
     */
    private fun setOnBackPressedCallBack() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@AccentSettingsFragment.navigateBackFromSettings()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            this.viewLifecycleOwner, callback
        )
    }

    /**
     * Checks three cases in order: a marker that is off gets the unselected color, any connected
     * device gives the theme text color, and otherwise the item's own accentColor is used. Color
     * ints with full alpha are negative as Kotlin Int; Color.RED, for example, is -65536. Such
     * values fail the comparison below and are returned unchanged.
     */
    private fun getColorToApply(accentSettingsItem: AccentSettingsItem): Int {
        return if (!accentSettingsItem.accentMarker) unColorForComponent
        else if (!deviceConnected.isNullOrEmpty()) {
            selColorForComponent
        } else {
            // Values above this are color resource ids, not color ints
            if (accentSettingsItem.accentColor > 0x7F000000) {
                ContextCompat.getColor(requireContext(), accentSettingsItem.accentColor)
            } else
                accentSettingsItem.accentColor
        }
    }

    /**
     * Used when no device is connected. Items not yet set in the model leave their marker as it
     * is.
     */
    private fun setAccentMarkerColorsToSelected() {
        accentSettingsModel.accentSettingsOne.value?.let {
            binding.amAccentSettingsOne.setColorFilter(getColorToApply(it))
        }
        accentSettingsModel.accentSettingsTwo.value?.let {
            binding.amAccentSettingsTwo.setColorFilter(getColorToApply(it))
        }
        accentSettingsModel.accentSettingsThree.value?.let {
            binding.amAccentSettingsThree.setColorFilter(getColorToApply(it))
        }

    }

    /**
     * Used while a device is connected, painting all three markers in the theme text color
     * regardless of their saved settings.
     */
    private fun setAccentMarkerColorsToDefault() {
        binding.amAccentSettingsOne.setColorFilter(selColorForComponent)
        binding.amAccentSettingsTwo.setColorFilter(selColorForComponent)
        binding.amAccentSettingsThree.setColorFilter(selColorForComponent)
    }

    /**
     * Turns on the torch of the first listed camera and schedules it off 300 ms later on the main
     * thread. Any error, including a device with no camera ids, is logged rather than thrown.
     */
    private fun blinkLed() {
        val cameraManager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
             val cameraId = cameraManager.cameraIdList[0]
            // Turn on Torch(flash)
            cameraManager.setTorchMode(cameraId, true)

            // Turn off Torch(flash) after 300 ms
            Handler(Looper.getMainLooper()).postDelayed({
                // Needs its own try block, because this runs later, outside the outer try.
                try {
                    cameraManager.setTorchMode(cameraId, false)
                } catch (e: Exception) {
                    Log.i("Exception", e.message.toString())
                }
            }, 300)
        } catch (e: Exception) {
            Log.i("Exception", e.message.toString())
        }
    }

    /**
     * Hides the camera LED switch together with its help text and separator.
     */
    private fun hideCameraFlashOption() {
        binding.swFlashCameraLED.gone()
        binding.tvFlashHelpText.gone()
        binding.vSep4.gone()
    }

    companion object {
        /**
         * Lets Java callers write AccentSettingsFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance() = AccentSettingsFragment()
    }
}
