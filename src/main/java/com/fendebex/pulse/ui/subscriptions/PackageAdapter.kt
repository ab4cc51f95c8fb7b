/*
 * Binds a RecyclerView list of subscription packages, one item_package row per SbPackageInfo, and
 * reports taps through onClickItem with the row position. onBindViewHolder builds each row's price
 * text in passes that overwrite one another: the origin price first, then a combined annual or
 * discount string, then the discount price for later rows, and finally the first row has
 * parenthesized text removed. The annual figure comes from VisualPriceTuner, given twelve times
 * the MONTHLY package's numeric origin price. So binding any row needs a parsable monthly price
 * and an annual price, or the bind stops early.
 */
package com.fendebex.pulse.ui.subscriptions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.revenuecat.purchases.PackageType
import com.fendebex.commons.util.StringUtils
import com.fendebex.commons.util.paywallDiscountStyle
import com.fendebex.discover.utils.Utils
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.metronome.SubscriptionInfoUtils
import java.text.NumberFormat
import java.util.Locale

class PackageAdapter(
    private val context: Context,
    internal var data: List<SbPackageInfo>,
    val fromScreen: Int? = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set to true when a package with a discount price is bound on a screen other than 3 or 14;
     * nothing here resets it.
     */
    private var isAnyDiscountAvailable = false
    private val inflater: LayoutInflater
    /**
     * Receives the adapter position of a tapped row or radio button; selection is drawn only from
     * each package's isSelect flag, which this adapter never changes.
     */
    var onClickItem: ((Int) -> Unit)? = null

    init {
        this.inflater = LayoutInflater.from(context)
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MyHolder
        // Fall back to the first package when the position is out of range
        val packageInfo = if (position >= 0 && position < data.size) data[position] else data.getOrNull(0)

        myHolder.originPriceTextView?.text = packageInfo?.originPrice

        /**Start: Visual Price Tuner */
        val allPackageDatas = this.data
        // Searched across the whole list, not just the bound package, so every row depends on the
        // monthly package.
        val monthlyPackage = allPackageDatas.firstOrNull { p -> p.packageItem.packageType == PackageType.MONTHLY }

        // Keep only the numeric part of the monthly origin price text
        val monthlyOriginPriceDigits = monthlyPackage?.originPrice?.filter { it.isDigit() || it == '.' }

        // Each early return leaves a recycled row with only its origin price updated; the trial,
        // badge, selection and click listeners keep whatever the previous bind set.
        if (packageInfo == null) return
        val annualRetailPrice = packageInfo.anualPrice ?: return
        if (monthlyOriginPriceDigits == null) return
        // Parsed with US rules, so '.' is the decimal separator; e.g. "$9.99" filters to "9.99",
        // giving 9.99 and a yearly base of 119.88.
        val baseMonthlyPrice = NumberFormat.getInstance(Locale.US).parse(monthlyOriginPriceDigits) ?: return

        // Annual price tuned against twelve times the base monthly price
        val tunedAnnualPrice = VisualPriceTuner.tune(
            annualRetailPrice,
            baseMonthlyPrice.toDouble() * 12,
            SubscriptionInfoUtils.MONTHLY_LOWER_BOUND,
            SubscriptionInfoUtils.MONTHLY_UPPER_BOUND
        )

        /**End: Visual Price Tuner */

        // The discount price info text viewing for ALL packages in case discount is available
        if (!packageInfo.discountPrice.isNullOrEmpty() && fromScreen != 3 && fromScreen != 14) {
            isAnyDiscountAvailable = true
            // Annual rows put the tuned figure, formatted in the product's currency, ahead of the
            // discount price; other rows pair their origin price with the discount price.
            if (packageInfo.packageItem.packageType == PackageType.ANNUAL) {
                myHolder.originPriceTextView?.text = StringUtils.formatPriceAndRemoveDoubleZero(Utils.getPriceWithUnitUSD(packageInfo.packageItem.product.price.currencyCode, tunedAnnualPrice) + " " + packageInfo.discountPrice)
            } else {
                myHolder.originPriceTextView?.text = StringUtils.formatPriceAndRemoveDoubleZero(packageInfo.originPrice + " " + packageInfo.discountPrice)
            }
        } else if (packageInfo.packageItem.packageType == PackageType.ANNUAL) {
            myHolder.originPriceTextView?.text = StringUtils.formatPriceAndRemoveDoubleZero(Utils.getPriceWithUnitUSD(packageInfo.packageItem.product.price.currencyCode, tunedAnnualPrice) + " " + packageInfo.originPrice)
            myHolder.originPriceTextView?.paywallDiscountStyle()
        }

        // The trial duration for each packages
        if (packageInfo.trialDuration.isNullOrEmpty()) {
            myHolder.trialDurationTextView?.visibility = View.GONE
        } else {
            myHolder.trialDurationTextView?.visibility = View.VISIBLE
            myHolder.trialDurationTextView?.text = packageInfo.trialDuration
        }

        // The % discount view
        if (position == 0) {
            myHolder.discountBadgeView?.visibility = View.VISIBLE
            myHolder.discountBadgeTextView?.text = holder.itemView.context.resources.getString(com.fendebex.commons.R.string.LIBRARY_CREATE_RHYTHM_SAVE) + " " + PaywallFragment.calculateDiscountBadge(this.data)
            myHolder.spaceDiscountBadgeView?.visibility = View.VISIBLE
        } else {
            myHolder.discountBadgeView?.visibility = View.GONE
            myHolder.spaceDiscountBadgeView?.visibility = View.GONE
        }

        // Same condition as the earlier branch: discounted rows get the discount style, while rows
        // after the first otherwise replace the text built above with discountPrice, which may be
        // null or empty.
        if (!packageInfo.discountPrice.isNullOrEmpty() && fromScreen != 3 && fromScreen != 14) {
            myHolder.originPriceTextView?.paywallDiscountStyle()
        } else {
            // Otherwise packages after the first show their discount price text
            if (position != 0) {
                myHolder.originPriceTextView?.text = packageInfo.discountPrice
            }
        }

        // Render views
        myHolder.radioButton?.isChecked = packageInfo.isSelect
        myHolder.packageParentView?.isSelected = packageInfo.isSelect

        // Handle clicks
        myHolder.packageParentView?.setOnClickListener {
            onClickItem?.invoke(position)
        }
        myHolder.radioButton?.setOnClickListener {
            onClickItem?.invoke(position)
        }

        // Runs last, so it cleans whatever text the branches above produced; e.g. "$59.99 (save
        // 50%)" becomes "$59.99".
        if (position == 0) {
            // Strip parenthesized text from the first package's price
            myHolder.originPriceTextView?.text =
                myHolder.originPriceTextView?.text.toString().replace(Regex("\\s*\\(.*?\\)"), "")
            myHolder.originPriceTextView?.paywallDiscountStyle()

        }

    }

    /**
     * Looks up the row's views once at creation; each is nullable and every use goes through a
     * safe call, so a layout lacking an id is skipped instead of throwing.
     */
    inner class MyHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var packageParentView: RelativeLayout? = null
        var originPriceTextView: TextView? = null
        var trialDurationTextView: TextView? = null
        var radioButton: RadioButton? = null
        var discountBadgeView: FrameLayout? = null
        var discountBadgeTextView: MaterialTextView? = null
        var spaceDiscountBadgeView: View? = null

        init {
            packageParentView = itemView.findViewById(R.id.packageParentView)
            originPriceTextView = itemView.findViewById(R.id.originPriceTextView)
            trialDurationTextView = itemView.findViewById(R.id.trialDurationTextView)
            radioButton = itemView.findViewById(R.id.radioButton)
            discountBadgeView = itemView.findViewById(R.id.discountBadgeView)
            discountBadgeTextView = itemView.findViewById(R.id.discountBadgeTextView)
            spaceDiscountBadgeView = itemView.findViewById(R.id.spaceDiscountBadgeView)

        }
    }

    /**
     * Every view type inflates the same item_package layout, and RecyclerView attaches it later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = inflater.inflate(R.layout.item_package, parent, false)
        return MyHolder(row)
    }
}
