/*
 * Shows a list of items with independent switches, each with an optional description, and reports
 * every change through selectedCheckmark with the model's updated isSelectedByUser.
 */
package com.fendebex.pulse.ui.onboarding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.visible
import com.fendebex.pulse.databinding.ItemOnboardingSwitchBinding
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel

class OnBoardingSwitchAdapter(
    private val listOfCheckmarks: List<CheckmarksModel>,
    val selectedCheckmark: (CheckmarksModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): RecyclerView.ViewHolder {
    val binding = ItemOnboardingSwitchBinding.inflate(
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

  inner class CheckmarksViewHolder(val binding: ItemOnboardingSwitchBinding) :
      RecyclerView.ViewHolder(binding.root) {

    fun bind(item: CheckmarksModel) = with(binding) {
      tvTitle.text = item.title

      // Hidden first because a recycled row may still show the previous item's description.
      tvRbDescription.visibility = View.GONE
      item.itemDescription?.let {
        tvRbDescription.visible()
        tvRbDescription.text = it
      }
      // The old listener is removed before isChecked is set, so rebinding a recycled row doesn't
      // report the previous item with the new value.
      rbTick.setOnCheckedChangeListener(null)
      rbTick.isChecked = item.isSelectedByUser

      // Tapping the row copies the switch's current state into the model rather than toggling it,
      // then reports the item.
      itemView.setOnClickListener {
        item.isSelectedByUser = rbTick.isChecked
        selectedCheckmark(item)
      }

      rbTick.setOnCheckedChangeListener { _, isChecked ->
        item.isSelectedByUser = isChecked
        selectedCheckmark(item)
      }
    }
  }
}
