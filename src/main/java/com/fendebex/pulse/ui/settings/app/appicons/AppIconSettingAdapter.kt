/*
 * Shows the icon setting items in a RecyclerView, one data-bound row each, with the icon loaded by
 * Glide and cropped to a circle. On each bind, the row hides its radio button, plus badge and
 * lock, then shows at most one of them. Taps go to onClickIconItemListener. setSubScribed flips
 * the subscription flag once and redraws every row.
 */
package com.fendebex.pulse.ui.settings.app.appicons

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowIconSettingsBinding

class AppIconSettingAdapter(private val iconSettingList: List<IconSettingsItem>, private var isSubscribed: Boolean, private val showSubscriptionLocks: Boolean = true) : RecyclerView.Adapter<AppIconSettingAdapter.ViewHolder>() {

    var onClickIconItemListener: ((IconSettingsItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<RowIconSettingsBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_icon_settings, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = iconSettingList[position]
        holder.bind(item)
        // All three indicators are hidden first because a recycled row may still show the
        // indicator of the item it held before.
        holder.binding.rbIcons.visibility = View.GONE
        holder.binding.ivPlus.visibility = View.GONE
        holder.binding.ivLock.visibility = View.GONE
        // Branch order matters: a practice-level icon that is not unlocked shows the lock even
        // without a subscription, and row 0 of an unsubscribed list falls through to the
        // canChangeAppIcon check.
        when {
            item.isPracticeLevelIcon && !item.isUnlocked ->
                holder.binding.ivLock.visibility = View.VISIBLE
            // Without a subscription, every icon except the first one shows the plus badge.
            showSubscriptionLocks && !isSubscribed && position != 0 ->
                holder.binding.ivPlus.visibility = View.VISIBLE
            item.canChangeAppIcon ->
                holder.binding.rbIcons.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener {
            // The item is looked up by layoutPosition when the tap happens, not by the position
            // captured at bind time.
            onClickIconItemListener?.invoke(iconSettingList[holder.layoutPosition])
        }
    }

    override fun getItemCount(): Int {
        return iconSettingList.size
    }

    class ViewHolder(val _binding: RowIconSettingsBinding) : RecyclerView.ViewHolder(_binding.root) {
        lateinit var binding: RowIconSettingsBinding
        fun bind(mIconSettingItem: IconSettingsItem) {
            binding = _binding
            binding.iconSettingsItem = mIconSettingItem
            Glide.with(binding.ivIcons.context).load(mIconSettingItem.iconId).apply(RequestOptions().circleCrop()).into(binding.ivIcons)
        }
    }

    fun setSubScribed() {
        isSubscribed = true
        notifyDataSetChanged()
    }
}
