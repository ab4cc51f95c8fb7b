/*
 * Lists function texts as single-choice checkbox rows, where row position is the FootPedalFunction
 * value and the checked row is the one matching currentFootPedalFunction. Picking a row updates
 * that field, tells the listener and rebinds all rows so only one stays checked.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.databinding.RowTextCheckboxBinding

class FootPedalInteractionsAdapter(
    var currentFootPedalFunction: FootPedalFunction,
    val listPedalFunctionTexts: List<String>,
    private val listener: FootPedalInteractionsListener? = null
) : RecyclerView.Adapter<FootPedalInteractionsAdapter.ViewHolder>() {

    interface FootPedalInteractionsListener {
        fun onInteractionSelected(selectedPedalFunction: FootPedalFunction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RowTextCheckboxBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindViewHolder(position)
    }

    override fun getItemCount(): Int {
        return listPedalFunctionTexts.size
    }

    inner class ViewHolder(val binding: RowTextCheckboxBinding) : RecyclerView.ViewHolder(binding.root) {

        fun onBindViewHolder(position: Int) {
            binding.titleTextView.text = listPedalFunctionTexts[position]
            binding.checkBoxView.isChecked = currentFootPedalFunction.value == position
            binding.checkBoxView.setOnClickListener {
                if (binding.checkBoxView.isChecked) {
                    handleCheckedInteraction()
                } else {
                    // A click on the checked box has already unchecked it, so this re-checks it
                    // and the selection cannot be cleared.
                    binding.checkBoxView.isChecked = true
                }
            }
            itemView.setOnClickListener {
                // Row taps act only on unchecked rows, so choosing the current function again does
                // nothing.
                if (!binding.checkBoxView.isChecked) {
                    handleCheckedInteraction()
                }
            }
        }

        private fun handleCheckedInteraction() {
            // position here resolves to the ViewHolder's own position property, read when the
            // click happens; any value outside 0 to 6 makes fromInt throw.
            currentFootPedalFunction = FootPedalFunction.fromInt(position)
            listener?.onInteractionSelected(currentFootPedalFunction)
            notifyItemRangeChanged(0, itemCount)
        }
    }
}
