/*
 * Lets the user choose light colors for three accents of a device and switch its lights on or off.
 * onCreate reads the device from the arguments and builds a DeviceColorFragmentUtils from its type
 * and floating-point BPM support. onViewCreated then fills the option views, loads the device's
 * three accent colors into the DeviceColorView and attaches the listeners. selectedIndex is shared
 * by the accent listener and onClick, and each change ticks the new option and unticks the old
 * one. A chosen color goes to interactionListener, to ParseSbDeviceUtilities, to shared
 * preferences and to analytics.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.parse.ParseObject
import com.fendebex.analytics.SBAnalyticsUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.views.SBSettingsTopView
import com.fendebex.pulse.ui.common.views.TealSwitchCompat
import com.fendebex.pulse.ui.settings.device.DeviceColorView
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceColorFragmentUtils
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities

class DeviceColorFragment : BaseDeviceSubFragment(), View.OnClickListener {

    private val TAG = DeviceColorFragment::class.java.simpleName
    override var device: SbDevice? = null
    override var parseDevice: ParseObject? = null
    /**
     * Size of the options array; the loop in onViewCreated wires only the first
     * utils.numColorOptions entries.
     */
    private val MAX_NUM_OPTIONS = 12
    private val options: Array<TextView?> =
        arrayOfNulls(MAX_NUM_OPTIONS)
    private lateinit var utils: DeviceColorFragmentUtils
    /**
     * Index of the option that currently shows the ticked drawable; the previous value is read
     * back so that option can be unticked.
     */
    private var selectedIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments or no device, utils gets UNKNOWN_DEVICE and false for its second flag.
        device = arguments?.getParcelable("SbDevice")
        utils = DeviceColorFragmentUtils(
            device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE,
            device != null && !device!!.supportsFloatingPointBPM
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_device_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity is AppCompatActivity) {
            val actionBar = (activity as AppCompatActivity?)?.supportActionBar
            actionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.ONBOARDING_CUSTOMIZE_IT_LIGHTS)
            }
        }

        // The `!= true` check also covers a null device, so the switch is disabled then too.
        if (device?.supportsMetronomeModality != true) {
            requireView().findViewById<TealSwitchCompat>(R.id.masterSwitchView).isEnabled = false
        }
        // Checked only when the device exists, has visuals enabled and supports metronome
        // modality.
        requireView().findViewById<TealSwitchCompat>(R.id.masterSwitchView).isChecked =
            (device != null && device!!.isVisualEnabled && device!!.supportsMetronomeModality)

        // The options container is chosen by utils, so its views are shown before their TextViews
        // are collected into the options array.
        view.findViewById<ViewGroup>(utils.optionsViewId).visibility = View.VISIBLE
        utils.fillOptionsArrayWithViews(options, view)

        (requireView().findViewById(R.id.topView) as DeviceColorView?)?.setDrawableIds(utils.drawableIds)

        if(device?.isVisualEnabled == false) {
            (requireView().findViewById(R.id.topView) as DeviceColorView?)?.disable()
        }

        (requireView().findViewById(R.id.topView) as DeviceColorView?)?.setDrawableIds(utils.drawableIds)
        // Each stored accent color maps to an option index; a missing device or color falls back
        // to white.
        val sb1SelectedColorIndex: Int =
            utils.getIndexForSbDeviceColor(
                device?.colorAccent1 ?: SbDeviceColorConstants.sbdWhite
            )
        val sb2SelectedColorIndex: Int =
            utils.getIndexForSbDeviceColor(device?.colorAccent2 ?: SbDeviceColorConstants.sbdWhite)
        val sb3SelectedColorIndex: Int =
            utils.getIndexForSbDeviceColor(device?.colorAccent3 ?: SbDeviceColorConstants.sbdWhite)
        (requireView().findViewById(R.id.topView) as DeviceColorView?)?.let {
            it.setValue(0, sb1SelectedColorIndex)
            it.setValue(1, sb2SelectedColorIndex)
            it.setValue(2, sb3SelectedColorIndex)
        }
        // The starting tick follows accent 0's value, or option 0 if the top view is missing.
        selectedIndex = (requireView().findViewById(R.id.topView) as DeviceColorView?)?.getValue(0) ?: 0

        // Every wired option starts unticked and gets its index as a string tag, which onClick
        // parses back, e.g. option 4 gets "4".
        if (context != null) {
            for (i in 0 until utils.numColorOptions) {
                resetDrawable(i)
                options[i]?.setOnClickListener(this)
                options[i]?.tag = i.toString()
            }
        }

        // Ticks the starting option only after the loop has reset them all.
        setDrawable(selectedIndex)

        (requireView().findViewById(R.id.topView) as DeviceColorView?)?.setOnAccentSelectionListener { position ->
            val oldIndex = selectedIndex
            selectedIndex = position
            // Ticks swap only when the position changes, e.g. old 3 and position 1 ticks option 1
            // and unticks option 3; the color is still reported when it does not change.
            if (position != oldIndex) {
                setDrawable(position)
                resetDrawable(oldIndex)
            }
            (requireView().findViewById(R.id.topView) as DeviceColorView?)?.let {
                val selected = it.selected
                val sbDeviceColor =
                    utils.getSbDeviceColorForIndex(
                        selectedIndex,
                        device?.hardwareRevision
                    )
                interactionListener?.onAccentColorSet(
                    device?.macAddress,
                    selected,
                    sbDeviceColor
                )
            }
        }

        // Toggling writes isVisualEnabled, records analytics and dims or restores the views. A
        // device without modality support is sent discreet mode as the opposite of isChecked;
        // otherwise its current modality is sent again.
        requireView().findViewById<TealSwitchCompat>(R.id.masterSwitchView).setOnCheckedChangeListener { _, isChecked ->
            device?.isVisualEnabled = isChecked
            if(!isChecked) {
                SBAnalyticsUtils.setUserLightSwitch("Disabled")
            } else {
                SBAnalyticsUtils.setUserLightSwitch("Enabled")
            }
            setupViewBasedOnMasterSwitch(isChecked)

            device?.let {
                if (!it.supportsMetronomeModality) {
                    interactionListener?.onDiscreetModeSet(it.macAddress, !isChecked)
                } else {
                    interactionListener?.onModalitySet(it.macAddress, it.metronomeModality)
                }
            }
        }

        // Tapping the header calls performClick on the switch, which flips it and triggers the
        // checked-change listener above.
        requireView().findViewById<SBSettingsTopView>(R.id.sbSettingsTopView).setOnClickListener {
            requireView().findViewById<TealSwitchCompat>(R.id.masterSwitchView).performClick()
        }

        // isChecked was set before the listener was attached, so the initial dimming is applied
        // here directly.
        setupViewBasedOnMasterSwitch(requireView().findViewById<TealSwitchCompat>(R.id.masterSwitchView).isChecked)
    }

    /**
     * The argument is the master switch state: true enables the color view at full opacity, false
     * disables it and dims it and the scroll view to 0.15.
     */
    private fun setupViewBasedOnMasterSwitch(areVibrationsEnabled: Boolean) {
        if(areVibrationsEnabled) {
            requireView().findViewById<DeviceColorView>(R.id.topView)?.let {
                it.enable()
                it.alpha = 1.0f
            }


            requireView().findViewById<ScrollView>(R.id.scrollView).alpha = 1f
        } else {
            requireView().findViewById<DeviceColorView>(R.id.topView)?.let {
                it.disable()
                it.alpha = 0.15f
            }
            requireView().findViewById<ScrollView>(R.id.scrollView).alpha = 0.15f
        }
    }

    /**
     * The size check keeps i inside the options array; the ticked icon is set as the top compound
     * drawable.
     */
    private fun setDrawable(i: Int) {
        if (i < options.size) {
            options[i]?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                utils.tickedDrawableIds[i], 0, 0
            )
        }
    }

    /**
     * Mirror of setDrawable with the plain icon from utils.drawableIds.
     */
    private fun resetDrawable(i: Int) {
        if (i < options.size) {
            options[i]?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                utils.drawableIds[i],
                0,
                0
            )
        }
    }

    override fun onClick(v: View) {

        // Option taps do nothing while the lights are switched off.
        if(!requireView().findViewById<TealSwitchCompat>(R.id.masterSwitchView).isChecked) return

        val oldIndex = selectedIndex
        // The tag is the string form of the option's index set in onViewCreated.
        val str = v.tag as String
        selectedIndex = str.toInt()

        // A tap on the already-ticked option skips the redraw but still saves its color below.
        if (selectedIndex != oldIndex) {
            setDrawable(selectedIndex)
            resetDrawable(oldIndex)
            (requireView().findViewById(R.id.topView) as DeviceColorView?)?.setValue(selectedIndex)
        }

        val selectedAccent =
            (requireView().findViewById(R.id.topView) as DeviceColorView?)?.selected
        selectedAccent?.let {
            // Only accents 0 to 2 are reported to the listener and saved through
            // ParseSbDeviceUtilities.
            if (selectedAccent in 0..2) {
                // currently selected accent
                val sbDeviceColor =
                    utils.getSbDeviceColorForIndex(
                        selectedIndex,
                        device?.hardwareRevision
                    )
                interactionListener?.onAccentColorSet(
                    device?.macAddress,
                    it,
                    sbDeviceColor
                )
                ParseSbDeviceUtilities.saveSbDAccentColor(
                    device?.macAddress,
                    it,
                    sbDeviceColor,
                    device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE
                )
            }
        }

        if (selectedAccent != null) {
            // preference key under which the chosen color of this accent is stored
            val lightKey = when (selectedAccent) {
                0 -> "metronome_light_accent_0"
                1 -> "metronome_light_accent_1"
                2 -> "metronome_light_accent_2"
                else -> ""
            }

            // The option index becomes a device color for the hardware revision, then an int color
            // code that is both stored and sent to analytics.
            val lightColorCode =  ColorUtilities.getPulseColorCode(
                utils.getSbDeviceColorForIndex(
                    selectedIndex,
                    device?.hardwareRevision
                )
            )

            SharedPreferencesUtils.setInt(
                context,
                lightKey,
                lightColorCode
            )
            SBAnalyticsUtils.setUserLight(selectedAccent, lightColorCode)
        }
    }

    companion object {
        /**
         * onCreate expects the device under the "SbDevice" key of these arguments.
         */
        fun newInstance(device: SbDevice) =
            DeviceColorFragment().apply {
                arguments = BaseDeviceSubFragment.buildArgs(device)
            }
    }
}
