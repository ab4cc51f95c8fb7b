/*
 * Shows a single-choice list of checkmark items and reports the user's pick through
 * selectedCheckmark. The selection lives both in selectedPosition and in each model's
 * isSelectedByUser flag. A click keeps the two in step by flipping the new row, clearing the old
 * one and rebinding both.
 */
package com.fendebex.pulse.ui.onboarding.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.databinding.ItemOnboardingCheckmarkBinding
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel

class OnBoardingCheckmarksAdapter(
    private val listOfCheckmarks: List<CheckmarksModel>,
    val selectedCheckmark: (CheckmarksModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * -1 means no row is chosen yet; the first bind of position 0 then selects that row without
   * calling selectedCheckmark.
   */
  private var selectedPosition = -1

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): RecyclerView.ViewHolder {
    val binding = ItemOnboardingCheckmarkBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
    return CheckmarksViewHolder(binding)
  }

  override fun getItemCount(): Int {
    return listOfCheckmarks.size
  }

  override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int
  ) {
    if (holder is CheckmarksViewHolder) {
      holder.bind(listOfCheckmarks[position])
    }
  }

  inner class CheckmarksViewHolder(val binding: ItemOnboardingCheckmarkBinding) :
      RecyclerView.ViewHolder(binding.root) {

    fun bind(item: CheckmarksModel) = with(binding) {
      tvTitle.text = item.title
      rbTick.isChecked = item.isSelectedByUser

      if (selectedPosition == -1 && absoluteAdapterPosition == 0) {
        rbTick.isChecked = true
        item.isSelectedByUser = true
        selectedPosition = absoluteAdapterPosition
      }

      itemView.setOnClickListener {
        if (selectedPosition != absoluteAdapterPosition) {
          val oldPosition = selectedPosition
          selectedPosition = absoluteAdapterPosition
          // Example: with row 0 selected, tapping row 2 sets selectedPosition to 2, flips row 2's
          // flag to true, clears row 0 and rebinds both. Tapping row 2 again skips this block and
          // only reports the item again.
          item.isSelectedByUser = !item.isSelectedByUser
          notifyItemChanged(selectedPosition)

          // Don't try to un-check the item if it was just initialized
          if (oldPosition != -1) {
            listOfCheckmarks[oldPosition].isSelectedByUser = false
            notifyItemChanged(oldPosition)
          }
        }
        if (item.isSelectedByUser) selectedCheckmark(item)
      }
    }
  }
}
