/*
 * Implements the foot pedal settings screen: a switch stored under foot_pedal_enabled and a list
 * of six pedal buttons with their assigned function names. onViewCreated creates the adapter
 * before setting the switch state. onStart rebuilds the list from preferences each time the
 * fragment starts, so stored changes show when the screen returns. Tapping a row saves that
 * button's value under foot_pedal_interaction_button and navigates to the interactions screen.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentFootPedalInputMenuBinding
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings

class FootPedalInputMenuFragment : Fragment(), FootPedalInputMenuAdapter.FootPedalMenuListener {

    lateinit var binding: FragmentFootPedalInputMenuBinding
    private lateinit var footPedalInputMenuAdapter: FootPedalInputMenuAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFootPedalInputMenuBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupEvent registers a switch listener that uses footPedalInputMenuAdapter, so
        // setupRecyclerView must create the adapter before updateFootPedalSwitchView sets
        // isChecked, which can fire that listener.
        setupEvent()
        setupRecyclerView()
        updateFootPedalSwitchView()
        setOnBackPressedCallBack()
        binding.headerView.findViewById<View>(R.id.backButton)?.setOnClickListener {
            navigateBackFromSettings()
        }
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@FootPedalInputMenuFragment.navigateBackFromSettings()
            }
        }

        val onBackPressedDispatcher: OnBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // The callback is bound to viewLifecycleOwner so it is removed with this view, and it
        // sends system back through navigateBackFromSettings just like the header button.
        onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onStart() {
        super.onStart()
        updateRecyclerView()
    }

    override fun onFootPedalItemClick(pedalButton: FootPedalButton) {
        // Stores which button was picked before leaving this screen.
        SharedPreferencesUtils.setInt(context, "foot_pedal_interaction_button", pedalButton.value)
        findNavController().let {
            // Navigates only while this fragment is the current destination. A second tap arriving
            // after navigation would otherwise call an action that the new destination does not
            // have, and the navigation library throws for that.
            if (it.currentDestination?.id == R.id.fragmentFootPedalInputMenu) {
                it.navigate(R.id.action_fragmentFootPedalInputMenu_to_fragmentFootPedalInteractions)
            }
        }
    }

    private fun setupEvent() {
        binding.footPedalSettingSwitchView.setOnCheckedChangeListener { _, b ->
            SharedPreferencesUtils.setBoolean(context, "foot_pedal_enabled", b)
            footPedalInputMenuAdapter.setFootPedalEnabled(b)
        }
        binding.sbSettingsTopView.apply {
            elevation = 0F
            // Tapping the top view clicks the switch, which toggles it and runs the same listener
            // as a direct tap.
            setOnClickListener { binding.footPedalSettingSwitchView.performClick() }
        }
    }

    private fun setupRecyclerView() {
        // Defaults to disabled when the preference was never set.
        val isFootPedalEnabled = SharedPreferencesUtils.getBoolean(context, "foot_pedal_enabled", false)
        footPedalInputMenuAdapter = FootPedalInputMenuAdapter(isFootPedalEnabled, this)
        binding.footPedalButtonsRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.footPedalButtonsRecyclerView.setHasFixedSize(true)
        binding.footPedalButtonsRecyclerView.adapter = footPedalInputMenuAdapter
    }

    private fun updateRecyclerView() {
        footPedalInputMenuAdapter.setButtonFunctionList(getButtonFunctionTextList())
    }

    private fun updateFootPedalSwitchView() {
        binding.footPedalSettingSwitchView.isChecked = SharedPreferencesUtils.getBoolean(context, "foot_pedal_enabled", false)
    }

    private fun getButtonFunctionTextList(): ArrayList<Pair<String, String>> {
        val buttonFunctionList = ArrayList<Pair<String, String>>()
        // buttonTexts is read at indexes 0 to 5, so it needs at least six entries.
        val buttonTexts = resources.getStringArray(R.array.FOOT_PEDAL_BUTTON)
        val functionTexts = resources.getStringArray(R.array.FOOT_PEDAL_FUNCTION)

        // These keys repeat the strings of FootPedalButton.prefKey. Each stored id falls back to
        // the button's default; for example, RETURN reads 3 (BMP_TAP) when nothing is saved. The
        // id then indexes functionTexts.
        val upArrowId = SharedPreferencesUtils.getInt(context, "foot_pedal_button_up_arrow", FootPedalButton.UP_ARROW.defaultFunctionId())
        val downArrowId = SharedPreferencesUtils.getInt(context, "foot_pedal_button_down_arrow", FootPedalButton.DOWN_ARROW.defaultFunctionId())
        val leftArrowId = SharedPreferencesUtils.getInt(context, "foot_pedal_button_left_arrow", FootPedalButton.LEFT_ARROW.defaultFunctionId())
        val rightArrowId = SharedPreferencesUtils.getInt(context, "foot_pedal_button_right_arrow", FootPedalButton.RIGHT_ARROW.defaultFunctionId())
        val returnId = SharedPreferencesUtils.getInt(context, "foot_pedal_button_return", FootPedalButton.RETURN.defaultFunctionId())
        val spaceId = SharedPreferencesUtils.getInt(context, "foot_pedal_button_space", FootPedalButton.SPACE.defaultFunctionId())

        // Rows are added in button value order 0 to 5 because the adapter turns a row position
        // back into a button. A stored id beyond the end of functionTexts would throw an index
        // exception here.
        buttonFunctionList.add(Pair(buttonTexts[0], functionTexts[upArrowId]))
        buttonFunctionList.add(Pair(buttonTexts[1], functionTexts[downArrowId]))
        buttonFunctionList.add(Pair(buttonTexts[2], functionTexts[leftArrowId]))
        buttonFunctionList.add(Pair(buttonTexts[3], functionTexts[rightArrowId]))
        buttonFunctionList.add(Pair(buttonTexts[4], functionTexts[returnId]))
        buttonFunctionList.add(Pair(buttonTexts[5], functionTexts[spaceId]))
        return buttonFunctionList
    }
}
