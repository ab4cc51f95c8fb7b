/*
 * Card showing one subscription package's prices, trial text and discount badge, with radio-style
 * selection. Construction inflates the layout, renders the still-null info and wires clicks.
 * setSbPackageInfo stores new info and re-renders it. A click on the card or its radio button
 * checks this card and then notifies the listener. Unchecking is done only through
 * selectedPackage(false).
 */
package com.fendebex.pulse.ui.subscriptions

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.fendebex.pulse.databinding.ViewSubscriptionPackageBinding

class SubscriptionPackageView(context: Context, private val attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private lateinit var binding: ViewSubscriptionPackageBinding
    var packageInfo: SbPackageInfo? = null
    var packageSelectedListener: (() -> Unit)? = null

    /**
     * The binding must be inflated before updateView and setupEvent use it; at this point
     * packageInfo is null, so the texts are cleared and the trial and badge views are hidden.
     */
    init {
        initView()
        updateView()
        setupEvent()
    }

    private fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this view makes the inflated layout its child.
        binding = ViewSubscriptionPackageBinding.inflate(inflater, this, true)
    }

    private fun updateView() {
        binding.originPriceTextView.text = packageInfo?.originPrice
        binding.discountPriceTextView.text = packageInfo?.discountPrice
        // A null or empty trial text hides the trial row.
        if (!packageInfo?.trialDuration.isNullOrEmpty()) {
            binding.trialDurationTextView.visibility = View.VISIBLE
            binding.trialDurationTextView.text = packageInfo?.trialDuration
        } else {
            binding.trialDurationTextView.visibility = View.GONE
        }
        // Any non-null badge title shows the badge, even an empty one.
        if (packageInfo?.discountBadgeTitle != null) {
            binding.discountBadgeView.visibility = View.VISIBLE
            binding.spaceDiscountBadgeView.visibility = View.VISIBLE
            binding.discountBadgeTextView.text = packageInfo?.discountBadgeTitle
        } else {
            binding.discountBadgeView.visibility = View.GONE
            binding.spaceDiscountBadgeView.visibility = View.GONE
        }
        // Clears any earlier strike-through first, so rebinding to info without a discount does
        // not keep the old style.
        binding.originPriceTextView.paintFlags = binding.originPriceTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        // Strike through the original price when a discounted price is shown
        packageInfo?.discountPrice?.let {
            if (it.isNotEmpty()) {
                binding.originPriceTextView.paintFlags = binding.originPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    private fun setupEvent() {
        binding.packageParentView.setOnClickListener {
            handleSelectedPackage()
        }

        binding.radioButton.setOnClickListener {
            handleSelectedPackage()
        }
    }

    private fun handleSelectedPackage() {
        // Checks itself before the listener runs; a null listener is skipped.
        selectedPackage(true)
        packageSelectedListener?.invoke()
    }

    fun setSbPackageInfo(packageInfo: SbPackageInfo) {
        this.packageInfo = packageInfo
        updateView()
    }

    fun selectedPackage(isSelected: Boolean) {
        // Changes only the visual state: it neither fires the listener nor updates
        // packageInfo.isSelect.
        binding.radioButton.isChecked = isSelected
        binding.packageParentView.isSelected = isSelected
    }

    fun setOnPackageSelected(listener: () -> Unit) {
        // Replaces any previous listener.
        this.packageSelectedListener = listener
    }

}
