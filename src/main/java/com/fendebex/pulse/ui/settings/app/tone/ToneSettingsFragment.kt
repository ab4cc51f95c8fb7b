/*
 * Shows the metronome's three accent slots and lets the user pick a tone and volume for each, mute
 * the metronome, and set a master volume. Each setting is stored in shared preferences through
 * property accessors, so every read or write goes straight to storage. The view model holds the
 * screen state, and the fragment observes its LiveData to recolour the accent slots, save changes
 * and forward them to the host activity's listener. Tone rows report back through the adapter's
 * RowListener callbacks, which save the new tone for whichever accent is selected and play a
 * preview.
 */
package com.fendebex.pulse.ui.settings.app.tone

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.material.color.MaterialColors
import com.fendebex.commons.R
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentMetronomeToneSettingsBinding
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.interfaces.OnMetronomeSettingsInteractionListener

class ToneSettingsFragment : Fragment(), MetronomeToneSelectionAdapter.RowListener {
    /**
     * Created in onCreateView and read through safe calls or !! in the view callbacks and
     * observers.
     */
    private var binding: FragmentMetronomeToneSettingsBinding? = null
    /**
     * The host activity, cast in onAttach and cleared in onDetach; every call uses ?. so nothing
     * is sent while detached.
     */
    private var mListener: OnMetronomeSettingsInteractionListener? = null

    // Get selected tone from prefs
    private var firstToneId: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "metronome_accent_id_0",
            0
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "metronome_accent_id_0",
            value
        )

    /**
     * Like firstToneId: the stored tone id for the second accent slot, 0 when nothing is saved.
     */
    private var secondToneId: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "metronome_accent_id_1",
            0
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "metronome_accent_id_1",
            value
        )

    private var thirdToneId: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "metronome_accent_id_2",
            0
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "metronome_accent_id_2",
            value
        )

    /**
     * Reads and writes the inverse of the stored "metronome_mute" flag. With nothing saved the
     * getter returns true, and assigning true writes false.
     */
    private var isMetronomeMuted: Boolean
        get() = !SharedPreferencesUtils.getBoolean(
            context,
            "metronome_mute",
            false
        )
        set(value) = SharedPreferencesUtils.setBoolean(
            context,
            "metronome_mute",
            !value
        )
    /**
     * Per-accent volume as a percentage, 100 when unset; it is multiplied by appMasterVolume and
     * divided by 10000 to give a 0..1 gain.
     */
    private var accentVolume1: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "accent_volume_1",
            100
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "accent_volume_1",
            value
        )

    private var accentVolume2: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "accent_volume_2",
            100
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "accent_volume_2",
            value
        )

    private var accentVolume3: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "accent_volume_3",
            100
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "accent_volume_3",
            value
        )

    /**
     * Master volume percentage, 100 when unset; it scales all three accent volumes.
     */
    private var appMasterVolume: Int
        get() = SharedPreferencesUtils.getInt(
            context,
            "app_master_volume",
            100
        )
        set(value) = SharedPreferencesUtils.setInt(
            context,
            "app_master_volume",
            value
        )

    /**
     * Filled in onCreate and used by the accentToneSelected observer to mark the chosen slot and
     * grey out the other two.
     */
    private var selColorForComponent: Int = 0
    private var unColorForComponent: Int = 0

    /**
     * Must be set by initToneSettings before any row callback; onSelectionChanged and onPreview
     * read it without a check.
     */
    lateinit var metronomeToneAdapter: MetronomeToneSelectionAdapter

    private val toneSettingsViewModel: ToneSettingsFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved from the theme attribute, or Color.BLACK if the theme does not define it.
        selColorForComponent = MaterialColors.getColor(
            requireContext(),
            R.attr.selected_dots,
            Color.BLACK
        )
        unColorForComponent = resources.getColor(R.color.neutral800dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMetronomeToneSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.run {
            // With the view model and lifecycle owner set, binding expressions in the layout
            // follow the view model's LiveData.
            vModel = toneSettingsViewModel
            lifecycleOwner = this@ToneSettingsFragment

            // Each marker shows one item, whose index array holds only its own slot (0, 1 or 2).
            amAccentSettingsOne.initAccentMarker(1, intArrayOf(0))
            amAccentSettingsTwo.initAccentMarker(1, intArrayOf(1))
            amAccentSettingsThree.initAccentMarker(1, intArrayOf(2))

            amAccentSettingsOne.isFixedType = true
            amAccentSettingsTwo.isFixedType = true
            amAccentSettingsThree.isFixedType = true
        }

        // A maximum of 100 matches the percentage maths in the volume observers.
        binding?.sbMasterVol?.max = 100

        // Returning true from the touch listener consumes every touch, so views under this overlay
        // receive none.
        binding?.ivDisable?.setOnTouchListener { _, _ -> true } // Consume entire event

        // Runs before the switch and marker listeners, so the adapter exists and the view model
        // has its stored defaults first.
        initToneSettings()

        binding?.swMain?.setOnCheckedChangeListener { _, isChecked ->
            toneSettingsViewModel.onToneMainSwitchCheckedChanged(isChecked)
        }

        initAccentMarkerClick()
        setOnBackPressedCallBack()
        // The header's back button and the system back press both go to navigateBackFromSettings.
        binding?.headerView?.findViewById<View>(com.fendebex.pulse.R.id.backButton)?.setOnClickListener {
            navigateBackFromSettings()
        }
    }

    private fun setOnBackPressedCallBack() {
        val backPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@ToneSettingsFragment.navigateBackFromSettings()
                }
            }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and is
        // not registered twice when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
    }

    /**
     * Each emitted marker index plays that slot's stored tone. Any index other than 1 or 2 falls
     * back to the first slot's tone.
     */
    private fun initAccentMarkerClick() {
        toneSettingsViewModel.clickedAccentMarker.observe(
            viewLifecycleOwner
        ) { accentLevel ->

            // Preview the audio right away.
            val audioStr = when (toneSettingsViewModel.clickedAccentMarker.value) {
                0 -> firstToneId
                1 -> secondToneId
                2 -> thirdToneId
                else -> firstToneId
            }

            // false marks this as a preview; onSelectionChanged passes true when a tone has just
            // been chosen.
            mListener?.onMetronomeToneSet(false, accentLevel, audioStr)
        }
    }

    private fun initToneSettings() {
        // Both arrays come from the same resource, so each key in toneMap equals its value.
        val toneNames = resources.getStringArray(com.fendebex.pulse.R.array.TONES)

        // Names used as keys.
        val toneNamesEng = resources.getStringArray(com.fendebex.pulse.R.array.TONES)

        // A LinkedHashMap keeps the array order for the list. A repeated name overwrites its value
        // but keeps its first position.
        val toneMap = LinkedHashMap<String, String>()
        for (i in toneNamesEng.indices) {
            toneMap[toneNamesEng[i]] = toneNames[i]
        }

        // Tones list
        metronomeToneAdapter = MetronomeToneSelectionAdapter(
            this,
            toneMap
        )

        // The list starts with the first accent's tone highlighted, matching slot 0.
        metronomeToneAdapter.setSelectedString(
            RhythmUtilities.getLocalizedToneStringForId(
                firstToneId,
                resources
            )
        )

        binding?.rvAccentTones?.adapter = metronomeToneAdapter
        // Loads the stored settings into the view model before the observers below are attached.
        toneSettingsViewModel.initialiseDefault(
            isMetronomeMuted,
            appMasterVolume,
            RhythmUtilities.getLocalizedToneStringForId(firstToneId, resources),
            RhythmUtilities.getLocalizedToneStringForId(secondToneId, resources),
            RhythmUtilities.getLocalizedToneStringForId(thirdToneId, resources),
            accentVolume1,
            accentVolume2,
            accentVolume3
        )
        // Accent 1 vs Accent 2 vs Accent 3 tones and volume state changes
        toneSettingsViewModel.accentToneSelected.observe(viewLifecycleOwner) { selectedTone ->

            when (selectedTone) {
                // Only the chosen slot's marker and label get the selected colour, and the list
                // highlights that slot's stored tone. Values other than 0, 1 or 2 change nothing.
                0 -> {
                    // Update the UI
                    metronomeToneAdapter.setSelectedString(
                        RhythmUtilities.getLocalizedToneStringForId(
                            firstToneId,
                            resources
                        )
                    )

                    binding!!.amAccentSettingsOne.setColorFilter(selColorForComponent)
                    binding!!.amAccentSettingsTwo.setColorFilter(unColorForComponent)
                    binding!!.amAccentSettingsThree.setColorFilter(unColorForComponent)

                    binding!!.tvAccentToneOne.setTextColor(selColorForComponent)
                    binding!!.tvAccentToneTwo.setTextColor(unColorForComponent)
                    binding!!.tvAccentToneThree.setTextColor(unColorForComponent)
                }

                1 -> {
                    metronomeToneAdapter.setSelectedString(
                        RhythmUtilities.getLocalizedToneStringForId(
                            secondToneId,
                            resources
                        )
                    )

                    binding!!.amAccentSettingsOne.setColorFilter(unColorForComponent)
                    binding!!.amAccentSettingsTwo.setColorFilter(selColorForComponent)
                    binding!!.amAccentSettingsThree.setColorFilter(unColorForComponent)

                    binding!!.tvAccentToneOne.setTextColor(unColorForComponent)
                    binding!!.tvAccentToneTwo.setTextColor(selColorForComponent)
                    binding!!.tvAccentToneThree.setTextColor(unColorForComponent)
                }

                2 -> {
                    metronomeToneAdapter.setSelectedString(
                        RhythmUtilities.getLocalizedToneStringForId(
                            thirdToneId,
                            resources
                        )
                    )

                    binding!!.amAccentSettingsOne.setColorFilter(unColorForComponent)
                    binding!!.amAccentSettingsTwo.setColorFilter(unColorForComponent)
                    binding!!.amAccentSettingsThree.setColorFilter(selColorForComponent)

                    binding!!.tvAccentToneOne.setTextColor(unColorForComponent)
                    binding!!.tvAccentToneTwo.setTextColor(unColorForComponent)
                    binding!!.tvAccentToneThree.setTextColor(selColorForComponent)
                }
            }
        }

        // Effective gain is accentVol * appMasterVolume / 10000. With accentVol 80 and master 50,
        // the listener gets 4000 / 10000 = 0.4. The product stays in Int range, at most 10000 when
        // both are 100.
        toneSettingsViewModel.accentVolSelected.observe(viewLifecycleOwner) { accentVol ->
            // Update the accent volume
            val accentToneVol = toneSettingsViewModel.accentToneSelected.value
            // If no slot is selected, the listener is not called, and the when below matches no
            // branch, so nothing is stored.
            accentToneVol?.let {
                mListener?.onAccentVolChanged(it, (accentVol * appMasterVolume).toFloat() / 10000)
            }
            // Persist the volume
            when (toneSettingsViewModel.accentToneSelected.value) {
                0 -> {
                    // Copies the value into that slot's own LiveData and writes it to preferences
                    // for the slot that is currently selected.
                    toneSettingsViewModel.accentToneVolumeOne.value = accentVol
                    // Store right away
                    accentVolume1 = accentVol
                }
                1 -> {
                    toneSettingsViewModel.accentToneVolumeTwo.value = accentVol
                    // Store right away
                    accentVolume2 = accentVol
                }
                2 -> {
                    toneSettingsViewModel.accentToneVolumeThree.value = accentVol
                    // Store right away
                    accentVolume3 = accentVol
                }
            }
        }

        // Tone main switch state changes
        toneSettingsViewModel.toneSettingsStatus.observe(
            viewLifecycleOwner,
            object : Observer<Boolean> {
                // If muteMetronome is true, the setter writes false under "metronome_mute" and the
                // listener also receives false.
                override fun onChanged(muteMetronome: Boolean) {
                    // This is inverted to update the correct value
                    this@ToneSettingsFragment.isMetronomeMuted = muteMetronome

                    mListener?.onMetronomeMute(!muteMetronome)
                }
            }
        )

        // Master volume state changes
        toneSettingsViewModel.masterVolume.observe(
            viewLifecycleOwner
        ) { levelToSet ->

            appMasterVolume = levelToSet

            // Apply the master volume; both volumes are percentages
            mListener?.onAccentVolChanged(0, (accentVolume1 * appMasterVolume).toFloat() / 10000)
            // Every slot uses its own stored volume. With accentVolume2 at 60 and master at 50,
            // slot 1 gets 3000 / 10000 = 0.3.
            mListener?.onAccentVolChanged(1, (accentVolume2 * appMasterVolume).toFloat() / 10000)
            mListener?.onAccentVolChanged(2, (accentVolume3 * appMasterVolume).toFloat() / 10000)
        }
    }

    /**
     * Called by the adapter when a row is picked. It updates the selected slot's label and stored
     * tone id, moves the list highlight, then plays the tone.
     */
    override fun onSelectionChanged(selectionText: String, toneId: Int) {
        when (toneSettingsViewModel.accentToneSelected.value) {
            0 -> {
                toneSettingsViewModel.accentToneOneStr.value =
                    RhythmUtilities.getLocalizedToneStringForId(toneId, resources)
                // Store Tone Id
                firstToneId = toneId
            }
            1 -> {
                toneSettingsViewModel.accentToneTwoStr.value =
                    RhythmUtilities.getLocalizedToneStringForId(toneId, resources)
                // Store Tone Id
                secondToneId = toneId
            }
            2 -> {
                toneSettingsViewModel.accentToneThreeStr.value =
                    RhythmUtilities.getLocalizedToneStringForId(toneId, resources)
                // Store Tone Id
                thirdToneId = toneId
            }
        }

        metronomeToneAdapter.setSelectedString(selectionText)

        // Preview the audio right away.
        val audioStr = toneSettingsViewModel.accentToneSelected.value!!
        mListener?.onMetronomeToneSet(true, audioStr, toneId)
    }

    /**
     * Plays the adapter's current tone for the selected slot. Unlike onSelectionChanged, it passes
     * false and stores nothing.
     */
    override fun onPreview() {
        mListener?.onMetronomeToneSet(
            false,
            toneSettingsViewModel.accentToneSelected.value!!,
            metronomeToneAdapter.selectionToneId
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A null activity casts to null. A host that does not implement the listener raises
            // ClassCastException, which is passed to Utils.throwClassCastException with the
            // message below.
            mListener = activity as OnMetronomeSettingsInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(
                activity,
                "must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference makes later observer or row callbacks skip the listener calls.
        mListener = null
    }
}
