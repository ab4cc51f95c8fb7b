/*
 * Shows and edits a device's haptic settings: a master vibration switch, an accent selector with
 * three levels, and a grid of up to twelve vibration-pattern options. onCreate reads the device
 * from the arguments and builds the helper that supplies row ids, icons and effect lookups, and
 * onViewCreated wires these into the views. A tapped option is stored as the effect code of the
 * selected accent level in a three-slot array. That array is then passed to the interaction
 * listener, saved through ParseSbDeviceUtilities, and recorded in preferences and analytics.
 * selectedIndex and the accent view are kept in step so that exactly one option shows its ticked
 * icon.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.parse.ParseObject
import com.fendebex.analytics.SBAnalyticsUtils
import com.fendebex.commons.R
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.constants.WaveForms
import com.fendebex.pulse.databinding.FragmentDeviceHapticBinding
import com.fendebex.pulse.ui.settings.device.DeviceHapticsView
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceHapticsFragmentUtils
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities

class DeviceHapticsFragment : BaseDeviceSubFragment(), View.OnClickListener {

    private val TAG = this.javaClass.simpleName

    /**
     * Only tested for null in onClick, where a null value leaves the vibration level name empty
     * and skips the preference and analytics writes.
     */
    private var waveCodes: ArrayList<Int>? = null

    /**
     * Position of the option that currently shows its ticked icon; it must stay inside 0 until
     * MAX_NUM_OPTIONS because it indexes the arrays below.
     */
    private var selectedIndex: Int = 0

    private lateinit var accentView: DeviceHapticsView

    /**
     * Parallel per-option arrays indexed by option position; a slot stays null when the device has
     * fewer options or a drawable fails to load.
     */
    private val layerDrawables = arrayOfNulls<LayerDrawable>(MAX_NUM_OPTIONS)
    private val options = arrayOfNulls<View>(MAX_NUM_OPTIONS)

    private val tickedLayerDrawables = arrayOfNulls<LayerDrawable>(MAX_NUM_OPTIONS)

    private lateinit var utils: DeviceHapticsFragmentUtils

    private lateinit var binding: FragmentDeviceHapticBinding

    override var device: SbDevice? = null
    override var parseDevice: ParseObject? = null


    /**
     * Effect code for each accent level 0..2, always sent and saved as a whole even when only one
     * slot changed.
     */
    private val waveforms = IntArray(3)

    /**
     * Puts the unticked layered drawable back on an option, as the top compound drawable for text
     * views or as the image for image views.
     */
    private fun resetDrawable(id: Int) {
        val view = options[id]
        if (view != null) {
            if (view is TextView) {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    layerDrawables[id],
                    null,
                    null
                )
            } else if (view is ImageView) {
                view.setImageDrawable(layerDrawables[id])
            } else {
                SbLog.logw(TAG, "Unexpected view type on resetDrawable()")
            }
        } else {
            SbLog.logw(TAG, "Can't reset drawable of a null view! id: $id")
        }
    }

    /**
     * Mirror of resetDrawable that shows the ticked layered drawable instead.
     */
    private fun setDrawable(id: Int) {
        val view = options[id]
        if (view != null) {
            if (view is TextView) {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    tickedLayerDrawables[id],
                    null,
                    null
                )
            } else if (view is ImageView) {
                view.setImageDrawable(tickedLayerDrawables[id])
            } else {
                SbLog.logw(TAG, "Unexpected view type on setDrawable()")
            }
        } else {
            SbLog.logw(TAG, "Can't set drawable of a null view! id: $id")
        }
    }

    /**
     * Dims the accent view and option list to 15% opacity and disables the accent view while
     * vibrations are off.
     */
    private fun setupViewBasedOnMasterSwitch(areVibrationsEnabled: Boolean) {
        if (areVibrationsEnabled) {
            accentView.enable()
            accentView.alpha = 1.0F
            binding.scrollView.alpha = 1.0F
        } else {
            accentView.disable()
            accentView.alpha = 0.15F
            binding.scrollView.alpha = 0.15F
        }
    }


    /**
     * The device and utils set here are read by onCreateView and onViewCreated, so this has to run
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        device = arguments?.getParcelable("SbDevice")
        utils = DeviceHapticsFragmentUtils(device)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing device falls back to UNKNOWN_DEVICE, so the possible effects are still looked
        // up.
        val deviceType = device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE
        waveCodes = WaveForms.getPossibleHapticEffects(deviceType)
        binding = FragmentDeviceHapticBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.setTitle(R.string.DEVICE_SETTINGS_MENU_ITEM_HAPTICS)
            }
        }

        accentView = binding.topView

        // getColor(0, 0) yields 0 when the theme lacks the attribute; with no context the tint
        // stays null and the shape keeps its default paint.
        val styledAttributes = context?.obtainStyledAttributes(intArrayOf(R.attr.haptic_back))
        val hapticTintColor = styledAttributes?.getColor(0, 0)
        styledAttributes?.recycle()


        // Disable master switch if device does not support metronome modality
        if (device == null || !device!!.supportsMetronomeModality) {
            binding.masterSwitchView.isEnabled = false
        }
        // The switch starts checked only when haptics are on and the device supports metronome
        // modality; a null device leaves it unchecked.
        binding.masterSwitchView.isChecked = device?.isHapticEnabled == true && device!!.supportsMetronomeModality

        // Collects the option rows so the helper can copy their child views into options.
        val rowIds = utils.rowIds
        val viewArray = arrayOfNulls<LinearLayout>(rowIds.size)
        for (i in rowIds.indices) {
            viewArray[i] = view.findViewById(rowIds[i])
        }
        view
            .findViewById<LinearLayout>(utils.optionsViewId)
            .visibility = View.VISIBLE
        utils.fillOptionsArrayWithViews(options, viewArray)

        if (device != null && !device!!.isHapticEnabled) {
            accentView.disable()
        }

        accentView.setDrawableIds(utils.drawableTopIds)
        accentView.tintAccentIcons = utils.shouldTintAccentIcons()

        // A null device gives effect code 0 for every accent level.
        waveforms[0] = device?.hapticEffectAccent1 ?:0
        waveforms[1] = device?.hapticEffectAccent2 ?:0
        waveforms[2] = device?.hapticEffectAccent3 ?:0

        accentView.setValue(0, utils.getLayoutIdForHapticEffect(waveforms[0]))
        accentView.setValue(1, utils.getLayoutIdForHapticEffect(waveforms[1]))
        accentView.setValue(2, utils.getLayoutIdForHapticEffect(waveforms[2]))

        // The option of accent level 0 is ticked first.
        selectedIndex = accentView.getValue(0)

        val ctx = context
        ctx?.let {
            for (i in 0 until utils.numHapticEffectOptions) {
                val drawable = ContextCompat.getDrawable(it, utils.drawableIds[i])
                val drawableTicked = ContextCompat.getDrawable(it, utils.tickedDrawableIds[i])
                // The same ShapeDrawable backs both the plain and ticked layers of an option, so
                // both share the tinted background beneath the icon.
                val shape = ShapeDrawable()

                hapticTintColor?.let{
                    shape.paint.color = hapticTintColor
                }

                drawable?.let{
                    layerDrawables[i] = LayerDrawable(arrayOf<Drawable>(shape,
                        it
                    ))
                }

                drawableTicked?.let{
                    tickedLayerDrawables[i] = LayerDrawable(arrayOf<Drawable>(shape,
                        it
                    ))
                }

                // Every option is first shown unticked, and only selectedIndex gets ticked after
                // the loop.
                resetDrawable(i)
                options[i]?.setOnClickListener(this)
                // The tag is the option position as a string, parsed back in onClick.
                options[i]?.tag = i.toString()
            }
        }
        setDrawable(selectedIndex)

        // When the accent view reports a new option index, the tick moves from the old option to
        // the new one; the same index changes nothing.
        accentView.setOnAccentSelectionListener { newIndex ->
            val previousIndex = selectedIndex
            selectedIndex = newIndex
            if (newIndex != previousIndex) {
                setDrawable(newIndex)
                resetDrawable(previousIndex)
            }
        }

        binding.masterSwitchView.setOnCheckedChangeListener { _, isChecked ->
            device?.isHapticEnabled = isChecked
            if (!isChecked) {
                SBAnalyticsUtils.setUserVibrationSwitch("Disabled")
            } else {
                SBAnalyticsUtils.setUserVibrationSwitch("Enabled")
            }
            setupViewBasedOnMasterSwitch(isChecked)
            // The listener is told the modality only when a device exists.
            device?.let{device ->
                interactionListener?.onModalitySet(device.macAddress, device.metronomeModality)
            }
        }
        binding.sbSettingsTopView.setOnClickListener {
            // A tap on the top row toggles the switch, which fires the checked-change listener
            // above.
            binding.masterSwitchView.performClick()
        }
        // Applies the starting dim or enabled state; setting isChecked earlier ran before the
        // listener existed.
        setupViewBasedOnMasterSwitch(binding.masterSwitchView.isChecked)
    }

    override fun onClick(v: View) {
        // With vibrations off, a tap leaves the selection, saved data and analytics unchanged.
        if (!binding.masterSwitchView.isChecked) {
            return
        }

        val previousIndex = selectedIndex
        // Example: tapping the option tagged "4" while option 1 is ticked ticks 4, unticks 1 and
        // sets 4 on the accent view.
        val id = Integer.parseInt(v.tag as String)
        selectedIndex = id
        if (selectedIndex != previousIndex) {
            setDrawable(selectedIndex)
            resetDrawable(previousIndex)
            accentView.setValue(selectedIndex)
        }

        val pulseLevel = accentView.selected
        // Only levels 0..2 fit the waveforms array; any other value skips the update and listener
        // call, but the unchanged array is still saved below.
        if (pulseLevel >= 0 && pulseLevel <= 2) {
            val deviceType: SbDeviceType = device?.let {
                device!!.sbDeviceType()
            } ?: SbDeviceType.UNKNOWN_DEVICE

            // Example: level 1 and option 4 store the fifth possible effect of the device type in
            // waveforms[1].
            waveforms[pulseLevel] = WaveForms.getPossibleHapticEffects(deviceType)[selectedIndex]

            interactionListener?.onHapticEffectSet(device?.macAddress, waveforms, pulseLevel)
        }

        ParseSbDeviceUtilities.saveSbdHapticEffects(
            device?.macAddress,
            waveforms,
            device?.let { device!!.sbDeviceType() } ?: SbDeviceType.UNKNOWN_DEVICE
        )

        val selectedLevel = accentView.selected
        var accentValue = ""
        var vibrationValue = ""

        // Maps the option position to its analytics label, for instance 4 to "Medium – Regular";
        // unknown positions give an empty label and a log line.
        accentValue =
            when (selectedIndex) {
                0 -> {
                    "Short – Weak"
                }
                1 -> {
                    "Short – Regular"
                }
                2 -> {
                    "Short – Powerful"
                }
                3 -> {
                    "Medium – Weak"
                }
                4 -> {
                    "Medium – Regular"
                }
                5 -> {
                    "Medium – Powerful"
                }
                6 -> {
                    "Long – Weak"
                }
                7 -> {
                    "Long – Regular"
                }
                8 -> {
                    "Long – Powerful"
                }
                9 -> {
                    "Extra – Sharp"
                }
                10 -> {
                    "Extra – Triple"
                }
                11 -> {
                    "Extra – Powerful"
                }
                else -> {
                    /* Unknown waveform ID. */
                    SbLog.log("Unable to assign tracking property value for haptic waveform ID: Unknown waveform ID.")
                    ""
                }
            }

        if (waveCodes != null) {
            // Level names follow the accent level, so level 1 becomes "Medium"; other levels leave
            // the name empty.
            when (selectedLevel) {
                0 -> {
                    vibrationValue = "Standard"
                }
                1 -> {
                    vibrationValue = "Medium"
                }
                2 -> {
                    vibrationValue = "Strong"
                }
            }
        }
        // The preference key matches the level, for example "Medium" writes
        // "metronome_vibration_accent_1"; analytics is sent only when both labels are present.
        if (vibrationValue.isNotEmpty() && accentValue.isNotEmpty()) {
            when (vibrationValue) {
                "Standard" -> {
                    SharedPreferencesUtils.setString(context, "metronome_vibration_accent_0", accentValue)
                }
                "Medium" -> {
                    SharedPreferencesUtils.setString(context, "metronome_vibration_accent_1", accentValue)
                }
                "Strong" -> {
                    SharedPreferencesUtils.setString(context, "metronome_vibration_accent_2", accentValue)
                }
            }
            SBAnalyticsUtils.setUserVibration(vibrationValue,accentValue)
        }
    }

    companion object {

        /**
         * Size of the per-option arrays, matching the twelve labels handled in onClick.
         */
        private const val MAX_NUM_OPTIONS = 12

        /**
         * The device goes into the fragment arguments, from which onCreate reads it back under the
         * "SbDevice" key.
         */
        fun newInstance(device: SbDevice): DeviceHapticsFragment {
            return DeviceHapticsFragment().apply {
                arguments = buildArgs(device)
            }
        }
    }
}
