/*
 * Presents streak goals as a single-choice radio list, with the checked row tracked by one
 * adapter-level index. The index starts at the stored goal minus one, or 6 when no streak object
 * exists. A row click moves the index, reports it to selectedGoalCallBack and rebinds every row so
 * only the chosen one shows checked.
 */
package com.fendebex.pulse.ui.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.model.streak_user_selected.StreakSelectionModel

class StreakSelectionAdapter(
  private val items: List<StreakSelectionModel>,
  val selectedGoalCallBack: (Int) -> Unit
): RecyclerView.Adapter<StreakSelectionAdapter.StreakSelectionViewHolder>() {

  // Positions are zero-based, goals start at 1
  private var selectedItemPosition: Int = (PracticeTrackingStreak.streakUserObject?.streakGoal ?: 7) - 1

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreakSelectionViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.row_option_check, parent, false)
    return StreakSelectionViewHolder(view)
  }

  override fun onBindViewHolder(holder: StreakSelectionViewHolder, position: Int) {
    val item = items[position]
    holder.bind(item, position == selectedItemPosition)
    // The listener captures this bind's position. That stays correct because every selection
    // change rebinds all rows.
    holder.itemView.setOnClickListener {
      selectItem(position)
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }

  private fun selectItem(position: Int) {
    // Clicking the already checked row does nothing, so a choice cannot be cleared.
    if (selectedItemPosition != position) {
      selectedItemPosition = position
      selectedGoalCallBack.invoke(position)
      notifyDataSetChanged()
    }
  }

  fun getSelectedItem(): StreakSelectionModel? {
    // The index is -1 only when the stored goal is 0.
    return if (selectedItemPosition != -1) {
      items[selectedItemPosition]
    } else {
      null
    }
  }

  /**
   * For example, position 4 gives goal 5, undoing the goal-minus-one mapping.
   */
  fun getSelectionItemPositionAsGoal(): Int {
    return selectedItemPosition+1
  }

  inner class StreakSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val radioButton: MaterialRadioButton = itemView.findViewById(R.id.optionRadioButton)
    val textView: TextView = itemView.findViewById(R.id.optionTextView)

    fun bind(item: StreakSelectionModel, isSelected: Boolean) {
      radioButton.isChecked = isSelected
      textView.text = item.title
    }
  }
}
