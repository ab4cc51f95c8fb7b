/*
 * Shows LanguageSettingsItem rows in a RecyclerView through data binding and reports row taps to
 * an optional callback. onCreateViewHolder inflates a row binding, and onBindViewHolder hands the
 * item to the holder and attaches a click listener that looks up the item again at tap time.
 */
package com.fendebex.pulse.ui.settings.app.language

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowLanugageSettingsBinding

class LanguageAdapter(
  private val languageSettingList: List<LanguageSettingsItem>?
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

  var onClickLanguageItemListener: ((LanguageSettingsItem) -> Unit)? = null

  /**
   * The list is force-unwrapped here and in binding, so a null list throws once the count is
   * requested.
   */
  override fun getItemCount(): Int = languageSettingList!!.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(languageSettingList!![position])
    holder.itemView.setOnClickListener {
      // layoutPosition is read when tapped, not the bound position, so the item matches the row's
      // current place.
      onClickLanguageItemListener?.invoke(languageSettingList!![holder.layoutPosition])
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val _binding = DataBindingUtil.inflate<RowLanugageSettingsBinding>(
      inflater,
      R.layout.row_lanugage_settings,
      parent,
      false
    )
    return ViewHolder(_binding)
  }

  class ViewHolder(val _binding: RowLanugageSettingsBinding) : RecyclerView.ViewHolder(_binding.root) {
    lateinit var binding: RowLanugageSettingsBinding
    fun bind(mLanugageSettingsItem: LanguageSettingsItem) {
      binding = _binding
      binding.languageSettingsItem = mLanugageSettingsItem
    }
  }
}
