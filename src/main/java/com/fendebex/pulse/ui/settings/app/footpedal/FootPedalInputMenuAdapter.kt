/*
 * Shows one row per pedal button with its label and current function text, and reports which
 * button was tapped. setButtonFunctionList pushes in the rows and setFootPedalEnabled pushes in
 * the enabled flag. Each bind reads both, and while disabled it fades a row to 0.15 alpha and
 * removes its click listener.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.databinding.RowTitleDescriptionBinding

class FootPedalInputMenuAdapter(
    private var isFootPedalEnabled: Boolean,
    private var footPedalMenuListener: FootPedalMenuListener? = null,
    private var buttonFunctionTextList: ArrayList<Pair<String, String>> = arrayListOf()
) : RecyclerView.Adapter<FootPedalInputMenuAdapter.ViewHolder>() {

    interface FootPedalMenuListener {
        fun onFootPedalItemClick(pedalButton: FootPedalButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RowTitleDescriptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindViewHolder(position)
    }

    override fun getItemCount(): Int {
        return buttonFunctionTextList.size
    }

    /**
     * Returns null for a position outside the list, so binding does not throw and the row's texts
     * are set to null.
     */
    private fun getItem(position: Int): Pair<String, String>? {
        return if (position in 0 until buttonFunctionTextList.size) {
            buttonFunctionTextList[position]
        } else null
    }

    /**
     * The whole list reference is replaced, so a full refresh is raised rather than item-level
     * changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setButtonFunctionList(buttonFunctionTextList: ArrayList<Pair<String, String>>) {
        this.buttonFunctionTextList = buttonFunctionTextList
        notifyDataSetChanged()
    }

    fun setFootPedalEnabled(enabled: Boolean) {
        this.isFootPedalEnabled = enabled
        // Rebinds every current row so that alpha and click handling follow the new flag, keeping
        // the same list.
        this.notifyItemRangeChanged(0, itemCount)
    }

    inner class ViewHolder(val binding: RowTitleDescriptionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun onBindViewHolder(position: Int) {
            val footPedalButtonFunction = getItem(position)

            binding.titleTextView.text = footPedalButtonFunction?.first
            binding.descriptionTextView.text = footPedalButtonFunction?.second
            itemView.isEnabled = isFootPedalEnabled
            if (isFootPedalEnabled) {
                binding.titleTextView.alpha = 1.0f
                binding.descriptionTextView.alpha = 1.0f
                binding.divider.alpha = 1.0f
                itemView.setOnClickListener {
                    // Row position is used directly as the button value, so list order must match
                    // FootPedalButton order; for example, position 4 becomes RETURN.
                    footPedalMenuListener?.onFootPedalItemClick(FootPedalButton.fromInt(position))
                }
            } else {
                binding.titleTextView.alpha = 0.15f
                binding.descriptionTextView.alpha = 0.15f
                binding.divider.alpha = 0.15f
                itemView.setOnClickListener(null)
            }
        }
    }
}
