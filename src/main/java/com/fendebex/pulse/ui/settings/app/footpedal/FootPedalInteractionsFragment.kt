/*
 * Lets the user choose which function one foot-pedal button triggers. The button is read once from
 * the "foot_pedal_interaction_button" preference, defaulting to UP_ARROW. Its label titles the
 * header and is placed between two instruction strings. The adapter gets the stored function and
 * the FOOT_PEDAL_FUNCTION strings, and reports picks through onInteractionSelected, which saves
 * them under the button's own preference key. Both the system back press and the header back arrow
 * call navigateBackFromSettings.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.R
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentFootPedalInteractionsBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import kotlin.collections.toList
import kotlin.getValue

class FootPedalInteractionsFragment :
    Fragment(),
    FootPedalInteractionsAdapter.FootPedalInteractionsListener {

    private lateinit var binding: FragmentFootPedalInteractionsBinding
    private lateinit var footPedalInteractionsAdapter: FootPedalInteractionsAdapter

    /**
     * Built on first use, in onViewCreated. It chains through footPedalButtonText to
     * currentFootPedalButton, so the preference read happens then.
     */
    private val instructionText: String by lazy {
        val instructionPart1 = resources.getString(R.string.APP_SETTINGS_FOOT_PEDAL_MENU_INTERACTIONS_HEADER_EXPLANATION_PART_1)
        val instructionPart2 = resources.getString(R.string.APP_SETTINGS_FOOT_PEDAL_MENU_INTERACTIONS_HEADER_EXPLANATION_PART_2)

        instructionPart1 + footPedalButtonText + instructionPart2
    }

    private val listPedalFunctionTexts: List<String> by lazy {
        val footPedalFunctionTextsArray =
            resources.getStringArray(com.fendebex.pulse.R.array.FOOT_PEDAL_FUNCTION)

        return@lazy footPedalFunctionTextsArray.toList()
    }

    /**
     * This when has no else branch, so as an expression it must cover every FootPedalButton case
     * to compile.
     */
    private val footPedalButtonText: String by lazy {
        when (currentFootPedalButton) {
            FootPedalButton.UP_ARROW ->
                resources.getString(R.string.APP_SETTING_FOOT_PEDAL_MENU_ITEM_UP_ARROW)
            FootPedalButton.DOWN_ARROW ->
                resources.getString(R.string.APP_SETTING_FOOT_PEDAL_MENU_ITEM_DOWN_ARROW)
            FootPedalButton.LEFT_ARROW ->
                resources.getString(R.string.APP_SETTING_FOOT_PEDAL_MENU_ITEM_LEFT_ARROW)
            FootPedalButton.RIGHT_ARROW ->
                resources.getString(R.string.APP_SETTING_FOOT_PEDAL_MENU_ITEM_RIGHT_ARROW)
            FootPedalButton.RETURN ->
                resources.getString(R.string.APP_SETTING_FOOT_PEDAL_MENU_ITEM_RETURN)
            FootPedalButton.SPACE ->
                resources.getString(R.string.APP_SETTING_FOOT_PEDAL_MENU_ITEM_SPACE)
        }
    }

    /**
     * Being lazy, the button is fixed for this fragment instance. A later change to the preference
     * shows only in a new instance.
     */
    private val currentFootPedalButton: FootPedalButton by lazy {
        FootPedalButton.fromInt(
            SharedPreferencesUtils.getInt(
                context,
                "foot_pedal_interaction_button",
                FootPedalButton.UP_ARROW.value
            )
        )
    }

    /**
     * There is no backing field, so each get reads preferences and each set writes straight away.
     * The value always mirrors storage, keyed by whatever prefKey() returns for the current
     * button.
     */
    private var currentFootPedalFunction: FootPedalFunction
        get() {
            return FootPedalFunction.fromInt(
                SharedPreferencesUtils.getInt(
                    context,
                    currentFootPedalButton.prefKey(),
                    currentFootPedalButton.defaultFunctionId()
                )
            )
        }
        set(selectedPedalFunction) {
            SharedPreferencesUtils.setInt(
                context,
                currentFootPedalButton.prefKey(),
                selectedPedalFunction.value
            )
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflate overload that takes only an inflater does not attach the root to container.
        binding = FragmentFootPedalInteractionsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateTitleView()
        updateInstructionsView()
        setupRecyclerView()
        // The callback is enabled from the start and tied to viewLifecycleOwner, so it is removed
        // when this view is destroyed.
        setOnBackPressedCallBack()
        // The safe call means that if the header has no back button, no listener is set and
        // nothing fails.
        binding.headerView.findViewById<View>(com.fendebex.pulse.R.id.backButton)
            ?.setOnClickListener {
                navigateBackFromSettings()
            }
    }

    private fun setOnBackPressedCallBack() {
        val backCallBack = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@FootPedalInteractionsFragment.navigateBackFromSettings()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backCallBack
        )
    }

    companion object {
        fun newInstance() = FootPedalInteractionsFragment()
    }

    override fun onInteractionSelected(selectedPedalFunction: FootPedalFunction) {
        currentFootPedalFunction = selectedPedalFunction
    }

    /**
     * The layout must hold a HeaderView under this id. Otherwise the non-null cast throws.
     */
    private fun updateTitleView() = (binding.headerView.findViewById(R.id.headerView) as HeaderView).setTitle(footPedalButtonText)

    private fun updateInstructionsView() =
        binding.instructionTextView.setText(instructionText)

    /**
     * The adapter gets the stored function as it is when the view is set up. Later selections
     * reach storage through onInteractionSelected.
     */
    private fun setupRecyclerView() {
        // initiate the adapter for foot pedal interactions
        footPedalInteractionsAdapter = FootPedalInteractionsAdapter(
            currentFootPedalFunction,
            listPedalFunctionTexts,
            this
        )

        // set recycler view
        binding.interactionsRecyclerView.apply {
            layoutManager =
                LinearLayoutManager(context)
            addItemDecoration(
                DividerDecoration(
                    context,
                    false
                )
            )
            // This tells RecyclerView that adapter changes do not resize it, which lets it skip
            // relayout passes.
            setHasFixedSize(true)
            adapter = footPedalInteractionsAdapter
        }
    }
}
