/*
 * Shows four wearable cards for the user to pick one during first steps. A card tap highlights
 * that card and records a numeric device code, and the Next button saves that code to shared
 * preferences and passes it to the host activity's listener. The listener is taken from the
 * activity in onAttach and dropped in onDetach. Back, or a tap on the header, restarts
 * UserActivity on its first-time screen and finishes the current activity.
 */
package com.fendebex.pulse.ui.firststeps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentFirstStepsSelectWearableBinding
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.utilities.Utils

class FirstStepsSelectAWearableFragment : Fragment(), OnKeyBackListener {
  private lateinit var binding: FragmentFirstStepsSelectWearableBinding
  var listener: OnUserInteractionListener? = null
  /**
   * These cell ids only tell highlightSelectedCell which card to mark, and they are separate from
   * the device codes kept in selectedWearableDevice.
   */
  val CELL_PULSE = 1
  val CELL_CORE = 2
  val CELL_CORE2 = 3
  val CELL_SPARK = 4

  /**
   * -1 means no card has been tapped yet, and each card click replaces it, so the last tap wins.
   */
  var selectedWearableDevice = -1

  companion object {
    fun newInstance(): FirstStepsSelectAWearableFragment {
      return FirstStepsSelectAWearableFragment()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflates with the fragment's own layoutInflater and no parent, so the root is returned
    // unattached for the framework to add.
    binding = FragmentFirstStepsSelectWearableBinding.inflate(layoutInflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    (activity as? UserActivity)?.setUpToolBar(null)

    // Each card click highlights its cell and then stores that card's code (7, 57, 66 or 77), and
    // that code, not the cell id, is what Next saves and forwards.
    binding.firstStepsCardPulse.setOnClickListener {
      highlightSelectedCell(CELL_PULSE)
      selectedWearableDevice = 7
    }

    binding.firstStepsCardCore.setOnClickListener {
      highlightSelectedCell(CELL_CORE)
      selectedWearableDevice = 57
    }

    binding.firstStepsCardCore2.setOnClickListener {
      highlightSelectedCell(CELL_CORE2)
      selectedWearableDevice = 66
    }

    binding.firstStepCardSpark.setOnClickListener {
      highlightSelectedCell(CELL_SPARK)
      selectedWearableDevice = 77
    }

    binding.btnOnboardingNextStep.setOnClickListener {
      // The choice is saved before the check, so -1 is written when Next is pressed with no card
      // picked, while the listener is called only once a card has set a code.
      SharedPreferencesUtils.setInt(requireActivity(), "selected_device_first_step", selectedWearableDevice)

      if (selectedWearableDevice != -1) {
        listener?.OnFragmentInteraction(selectedWearableDevice)
      }
    }

    binding.header.setOnClickListener {
      onBackPressed()
    }
  }

  /**
   * Resolves the theme attribute, following references, and returns the raw data field, which is
   * the color int when the attribute ends in a color.
   */
  private fun resolveAttrColor(attr: Int): Int {
    val typedValue = TypedValue()
    requireContext().theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
  }

  /**
   * Repaints all four cards on every call. For example, selectedCell 3 gives the Core2 card the
   * highlight fill and stroke and a visible tick, while the other three get a black fill, the
   * neutral800 stroke and a hidden tick.
   */
  private fun highlightSelectedCell(selectedCell: Int) {
    val defaultBgColor = ContextCompat.getColor(requireContext(), R.color.defaultHighlightColorLight_with_20_opacity)
    val defaultStrokeColor = ContextCompat.getColor(requireContext(), R.color.defaultHighlightColorDark)
    val unselectedBgColor = ContextCompat.getColor(requireContext(), android.R.color.black)
    val unselectedStrokeColor = resolveAttrColor(R.attr.neutral800)

    val cells = arrayOf(
      Triple(binding.firstStepsCardPulse, binding.ivSelectedTickPulse, CELL_PULSE),
      Triple(binding.firstStepsCardCore, binding.ivSelectedTickCore, CELL_CORE),
      Triple(binding.firstStepsCardCore2, binding.ivSelectedTickCoreTwo, CELL_CORE2),
      Triple(binding.firstStepCardSpark, binding.ivSelectedTickSpark, CELL_SPARK)
    )

    cells.forEach { (card, tick, cellId) ->
      val isSelected = cellId == selectedCell
      card.setCardBackgroundColor(if (isSelected) defaultBgColor else unselectedBgColor)
      card.strokeColor = if (isSelected) defaultStrokeColor else unselectedStrokeColor
      tick.visibility = if (isSelected) View.VISIBLE else View.GONE
    }

    // Makes the Next button fully opaque once any card has been chosen.
    binding.btnOnboardingNextStep.alpha = 1.0f
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The cast fails with ClassCastException when the activity does not implement the interface,
    // and that is passed on through Utils.throwClassCastException. A null activity leaves the
    // listener null.
    try {
      listener = activity as OnUserInteractionListener?
    } catch (e: ClassCastException) {
      Utils.throwClassCastException(
        activity,
        "must implement OnFragmentInteractionListener"
      )
    }
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  /**
   * Returns true after restarting UserActivity with the first-time action and extra and finishing
   * the current activity, and returns false only when no activity is attached.
   */
  override fun onBackPressed(): Boolean {
    activity?.apply {
      val intent = Intent(this, UserActivity::class.java).apply {
        action = "com.fendebex.pulse.ACTION_USER_FIRST_TIME"
        putExtra("com.fendebex.pulse.FIRST_TIME", true)
      }
      this@FirstStepsSelectAWearableFragment.startActivity(intent)
      finish()
      return true
    }
    return false
  }

}
