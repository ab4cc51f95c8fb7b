/*
 * Settings screen for choosing the metronome's three accent tones and turning its sound on or off.
 * onCreateView loads the three stored tone ids and fills a list of tone names and a three-slot
 * accent view. It wires both to the host activity through OnFragmentInteractionListener. Tapping
 * an accent slot or a list row reports the selected slot and its tone id to the host. The switch
 * writes the "metronome_mute" preference directly.
 */
package com.fendebex.pulse.ui.settings.app

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.views.AppSettingsToolbarConfigurator
import com.fendebex.pulse.ui.common.views.TealSwitchCompat
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.views.MetronomeToneAccentView
import com.fendebex.pulse.ui.settings.app.tone.MetronomeToneSelectionAdapter
import com.fendebex.pulse.utilities.Utils
import java.util.LinkedHashMap

class MetronomeToneFragment : Fragment(), MetronomeToneSelectionAdapter.RowListener {

    /**
     * Built on first access, which happens in onCreate after attach, so requireActivity already
     * has an activity to return.
     */
    private val appSettingsToolbarConfigurator by lazy {
        AppSettingsToolbarConfigurator(
            requireActivity(),
            AppSettingsToolbarConfigurator.Configuration(
                getString(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_METRONOME_TONE),
                R.drawable.ic_baseline_arrow_back_24
            )
        )
    }

    /**
     * Defaults to false when the key has never been written.
     */
    private fun isMetronomeMuted() = SharedPreferencesUtils.getBoolean(context, "metronome_mute", false)

    /**
     * Stores the negation of value, not value itself, under the same key that isMetronomeMuted
     * reads.
     */
    private fun setMetronomeMuted(value: Boolean) = SharedPreferencesUtils.setBoolean(context, "metronome_mute", value.not())

    private var accentView: MetronomeToneAccentView? = null
    private var adapter: MetronomeToneSelectionAdapter? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Stored tone ids for accent slots 0, 1 and 2, each defaulting to 0 when no preference exists.
     */
    private var firstToneId: Int = 0
    private var secondToneId: Int = 0
    private var thirdToneId: Int = 0

    /** Blocks accent selection changes for a short time after one was made,
     * so that fast repeated taps are ignored. */
    private var toneSelectionTemporarilyDisabled: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast throws ClassCastException when the host activity does not implement the
            // interface; a null activity gives a null listener.
            mListener = activity as OnFragmentInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity as Activity?, "must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the toolbar configurator follow this fragment's lifecycle; this access is also what
        // creates it.
        lifecycle.addObserver(appSettingsToolbarConfigurator)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_metronome_tone, container, false)

        firstToneId = SharedPreferencesUtils.getInt(
            context,
            "metronome_accent_id_0", 0
        )
        secondToneId = SharedPreferencesUtils.getInt(
            context,
            "metronome_accent_id_1", 0
        )
        thirdToneId = SharedPreferencesUtils.getInt(
            context,
            "metronome_accent_id_2", 0
        )

        val recyclerView: RecyclerView? = view.findViewById(R.id.recyclerView)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addItemDecoration(DividerDecoration(context, false))
        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager
        // Both arrays come from the same resource, so every key in the map below equals its value.
        val tones = resources.getStringArray(R.array.TONES)
        val toneCodes = resources.getStringArray(R.array.TONES)

        // LinkedHashMap keeps the resource order for the list; a repeated name stays a single
        // entry at its first position.
        val tonesItemsMap = LinkedHashMap<String, String>()
        for (i in toneCodes.indices) {
            tonesItemsMap[toneCodes[i]] = tones[i]
        }

        adapter = MetronomeToneSelectionAdapter(this, tonesItemsMap)
        // The list starts with accent slot 0's tone highlighted.
        adapter?.let {
            it.setSelectedString(
                RhythmUtilities.getLocalizedToneStringForId(firstToneId, resources)
            )
        }
        recyclerView?.adapter = adapter

        // Non-null cast: throws if topView is missing or is another view type.
        accentView = view.findViewById<View>(R.id.topView) as MetronomeToneAccentView
        if (VersionUtils.isLollipopOrUp()) {
            accentView?.elevation = resources.getDimension(com.fendebex.commons.R.dimen.cardview_default_elevation)
        }
        // Each slot from 0 to 2 gets both its display name and its tone id, so getToneIdForAccent
        // later returns the stored preference for that slot.
        accentView?.setValue(
            0,
            RhythmUtilities.getLocalizedToneStringForId(firstToneId, resources)
        )
        accentView?.setValue(
            1,
            RhythmUtilities.getLocalizedToneStringForId(secondToneId, resources)
        )
        accentView?.setValue(
            2,
            RhythmUtilities.getLocalizedToneStringForId(thirdToneId, resources)
        )

        accentView?.setToneId(firstToneId, 0)
        accentView?.setToneId(secondToneId, 1)
        accentView?.setToneId(thirdToneId, 2)

        accentView?.setOnAccentSelectionListener { item ->
            if (!toneSelectionTemporarilyDisabled) {
                accentView?.getSelected()
                adapter?.setSelectedString(item)
                // Reports false, the selected slot index and that slot's tone id; the !! calls
                // throw if no slot is selected.
                mListener?.onMetronomeToneSet(
                    false,
                    accentView?.getSelected()!!,
                    accentView?.let { it.getToneIdForAccent(it.getSelected()!!) }!!
                )

                toneSelectionTemporarilyDisabled = true

                // The reset is posted to the calling thread's looper; if the thread has no looper,
                // nothing is posted and the flag stays set.
                Looper.myLooper()?.let { looper ->
                    Handler(looper).postDelayed(
                        Runnable {
                            toneSelectionTemporarilyDisabled = false
                        },
                        400L
                    )
                }
            }
        }

        val itemSwitch = view.findViewById<TealSwitchCompat>(R.id.item_switch)

        // The switch shows the inverse of the mute flag, so checked means sound on.
        itemSwitch.isChecked = !isMetronomeMuted()
        // Writes !b as the mute flag, tells MainActivity if it is the host, then calls
        // setMetronomeMuted(b), which writes !b again.
        itemSwitch.setOnCheckedChangeListener { _, b ->
            SharedPreferencesUtils.setBoolean(context, "metronome_mute", !b)
            (activity as? MainActivity)?.onMetronomeMute(!b)
            setMetronomeMuted(b)
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, every mListener?. call in this class does nothing.
        mListener = null
    }

    /**
     * Resends the selected slot and the adapter's tone id with false; throws if either value is
     * null.
     */
    override fun onPreview() {
        mListener?.let { listener ->
            listener.onMetronomeToneSet(
                false,
                accentView?.getSelected()!!,
                adapter?.selectionToneId!!
            )
        }
    }

    /**
     * Called by the adapter when a row is picked: the selected accent slot takes the row's text
     * and toneId, then the host is told with true and the adapter's selectionToneId.
     */
    override fun onSelectionChanged(selectionText: String, toneId: Int) {

        accentView?.setValue(selectionText)
        accentView?.setToneId(toneId, accentView!!.getSelected()!!)

        mListener?.onMetronomeToneSet(true, accentView!!.getSelected()!!, adapter!!.selectionToneId!!)

        accentView?.getSelected()!!
    }

    companion object {

        /**
         * Returns a fragment with an empty arguments bundle; nothing in this class reads it.
         */
        fun newInstance(): MetronomeToneFragment {
            val fragment = MetronomeToneFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
