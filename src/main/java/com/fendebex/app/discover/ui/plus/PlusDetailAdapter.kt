/*
 * Binds a list of deal items into a vertical list where each row shows its title, description,
 * validity, a horizontal image strip, an unveil button for the discount code and a website button.
 * When `enableTitle` is true, position 0 becomes a header row that binds nothing; every other
 * position renders the matching `dataSet` entry as a content row. Clicks are passed back to the
 * host through the nullable `onUnveilClick` and `onWebsiteClick` callbacks. The "read more" toggle
 * and the code-copy counter write state back onto the `PlusDeal` items. When `enableTitle` is
 * false, every row is drawn in an expired style with the unveil button disabled.
 */
package com.fendebex.app.discover.ui.plus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.PlusDeal
import com.fendebex.app.discover.utils.Utils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.FontUtils
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.commons.util.setTypeface

/**
 * The `context` may be null at construction, but the unveil and copy click handlers force-unwrap
 * it, so a non-null context is needed before those buttons are tapped.
 */
class PlusDetailAdapter(
    private val dataPlusDeal: List<PlusDeal>,
    val enableTitle: Boolean,
    val context: Context?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as the constructor list, and every count and bind reads from this field.
     */
    internal var dataSet: List<PlusDeal> = dataPlusDeal

    /**
     * Receives the tapped deal and its adapter position, and runs before the row changes its own
     * views.
     */
    var onUnveilClick: ((product: PlusDeal, position: Int) -> Unit)? = null

    var onWebsiteClick: ((product: PlusDeal, urlString: String) -> Unit)? = null

    /**
     * Inflates a static header layout that `onBindViewHolder` leaves untouched.
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var productTitle = view.findViewById(R.id.txt_product_title) as TextView
        var tvValid = view.findViewById(R.id.txt_valid) as TextView
        var productDescription = view.findViewById(R.id.txt_product_description) as TextView
        var rvImages = view.findViewById(R.id.rc_product_images) as RecyclerView
        var btnUnveil: Button = view.findViewById(R.id.btn_unvei_code) as MaterialButton
        var btnVisitWebsite = view.findViewById(R.id.btn_visit_website) as MaterialButton
        var tvDiscountCode = view.findViewById(R.id.tv_discount_code) as TextView
        var loutCopyCode = view.findViewById(R.id.lout_discount_to_copy) as RelativeLayout
        var tvCopy = view.findViewById(R.id.tv_copy) as TextView
        var tvReadMore = view.findViewById(R.id.txt_read_more) as TextView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view types come from `getItemViewType`: 0 is the header row and any other value is a
        // content row.
        return if (viewType == 0) {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_plus_detail_title, viewGroup, false)

            TitleViewHolder(v)
        } else {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_plus_detail, viewGroup, false)

            ContentViewHolder(v)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder.itemViewType == 0) {
            //TitleViewHolder
        } else {
            // Content rows index `dataSet` by adapter position without an offset. With a header
            // row, the entry at index 0 has its slot taken by the header and is not shown as
            // content.
            val item = dataSet[position]
            val contentViewHolder = viewHolder as ContentViewHolder

            if (item.localizedBrandName != null) {
                contentViewHolder.productTitle.text = item.localizedBrandName
            }

            // Shows the short description when present and hides the view when it is null. The
            // `when` below can then replace the text with the full description.
            item.localizedShortDescription?.let {
                contentViewHolder.productDescription.text = it
                contentViewHolder.productDescription.visibility = View.VISIBLE
            } ?: run {
                contentViewHolder.productDescription.visibility = View.GONE
            }

            when {
                // Once "read more" has been tapped for this item, the full description is kept on
                // later rebinds.
                item.isShowAddedDescription -> {
                    contentViewHolder.productDescription.text = item.fullDescription
                }
                item.localizedShortDescription == null -> {
                    contentViewHolder.productDescription.visibility = View.GONE
                }
                else -> {
                    contentViewHolder.productDescription.text = item.localizedShortDescription
                }
            }

            when {
                item.endDate == null -> {
                    contentViewHolder.tvValid.visibility = View.GONE
                }
                else -> {
                    // Builds the label from the localized prefix, a space and the end date
                    // formatted as month and year.
                    contentViewHolder.tvValid.text = contentViewHolder.tvValid.context.getString(R.string.PLUS_DEALS_VALID_UNTIL) + " " + SbTimeUtils.dateAsMonthYearString(item.endDate!!)
                    contentViewHolder.tvValid.visibility = View.VISIBLE
                }
            }

            val images = item.images
            if (images != null) {
                contentViewHolder.rvImages.visibility = View.VISIBLE
                // The third argument is true only for the expired style, because it is the inverse
                // of `enableTitle`.
                val adapter = ProductImageAdapter(images, item.localizedPerk, !enableTitle)
                contentViewHolder.rvImages.layoutManager =
                    object : LinearLayoutManager(
                        contentViewHolder.rvImages.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    ) {
                        // Forces every child's width to the list width divided by 1.2, so the next
                        // image peeks in. For example, a 1080 px wide strip gives 900 px per
                        // image. Returning true accepts the params as they are, so they are not
                        // regenerated.
                        override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                            // Each image is sized to the list width divided by 1.2
                            lp.width =
                                (width / 1.2).toInt()
                            return true
                        }
                    }
                contentViewHolder.rvImages.adapter = adapter
            } else {
                contentViewHolder.rvImages.visibility = View.GONE
            }

            contentViewHolder.tvDiscountCode.text = item.discountCode
            // Recycled views may still show a revealed code from an earlier row, so the hidden
            // state is restored on every bind. The reveal is not stored on the item, so scrolling
            // a row away and back hides its code again.
            contentViewHolder.loutCopyCode.visibility = View.GONE
            contentViewHolder.btnUnveil.visibility = View.VISIBLE
            when {
                // "Read more" appears only when both the added and short descriptions are
                // non-empty and the row has not been expanded yet.
                !item.localizedAddedDescription.isNullOrEmpty() && !item.localizedShortDescription.isNullOrEmpty() && item.isShowAddedDescription.not() -> {
                    contentViewHolder.tvReadMore.visibility = View.VISIBLE
                }
                else -> {
                    contentViewHolder.tvReadMore.visibility = View.GONE
                }
            }

            contentViewHolder.tvReadMore.setOnClickListener {
                contentViewHolder.productDescription.text = item.fullDescription
                contentViewHolder.tvReadMore.visibility = View.GONE
                // Recording the expansion on the item keeps the full text when this row is rebound
                // later.
                item.isShowAddedDescription = true
            }

            contentViewHolder.btnUnveil.setOnClickListener {

                onUnveilClick?.invoke(item, position)

                // Subscribers see the copy-code layout in place of the unveil button, and the
                // website button is filled teal with white text. Other users get a transparent
                // button with teal text, and the code stays hidden.
                if(Utils.isSubscription) {
                    contentViewHolder.loutCopyCode.visibility = View.VISIBLE
                    contentViewHolder.btnUnveil.visibility = View.GONE
                    contentViewHolder.btnVisitWebsite.setBackgroundColor(
                        ContextCompat.getColor(
                            context!!, R.color.SBTeal)
                    )
                    contentViewHolder.btnVisitWebsite.setTextColor(ContextCompat.getColor(context!!, R.color.SBWhite))
                } else {
                    contentViewHolder.btnVisitWebsite.setBackgroundColor(
                        ContextCompat.getColor(
                            context!!, android.R.color.transparent
                        )
                    )
                    contentViewHolder.btnVisitWebsite.setTextColor(ContextCompat.getColor(context!!, R.color.SBTeal))
                }
            }

            contentViewHolder.btnVisitWebsite.setOnClickListener {
                // Prefers the unveiled URL. It falls back to the plain URL, and does nothing when
                // both are null or empty.
                if(item.unveiledUrlString.isNullOrEmpty()) {
                    val urlString = item.urlString
                    if(urlString.isNullOrEmpty().not()) {
                        onWebsiteClick?.invoke(item, urlString!!)
                    }
                } else {
                    onWebsiteClick?.invoke(item, item.unveiledUrlString!!)
                }
            }

            // This expired style applies to all rows at once. It overrides the validity text set
            // above with the expired tag, even when `endDate` was null.
            if (!enableTitle) {
                contentViewHolder.btnUnveil.isEnabled = false
                contentViewHolder.tvValid.text =
                    context?.resources?.getString(R.string.PLUS_DEALS_EXPIRED_TAG)
                contentViewHolder.tvValid.setTextColor(
                    ColorsUtil.getExpiredDealsValidationTextColor(
                        contentViewHolder.btnUnveil.context
                    )
                )
                contentViewHolder.tvValid.visibility = View.VISIBLE
                contentViewHolder.btnUnveil.alpha = 0.5f
            }

            contentViewHolder.tvCopy.setOnClickListener {
                // The clipboard label reuses the "code copied" string, and the clip content is the
                // deal's discount code.
                val clipboard = contentViewHolder.tvCopy.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText(
                    contentViewHolder.tvCopy.context?.getString(R.string.PULSE_DEAL_POPUP_CODE_COPIED),
                    item.discountCode
                )
                clipboard?.setPrimaryClip(clip)

                val snackBar = Snackbar.make(
                    contentViewHolder.itemView, contentViewHolder.tvCopy.context?.getString(
                        R.string.PULSE_DEAL_POPUP_CODE_COPIED
                    ).toString(), Snackbar.LENGTH_SHORT
                )
                snackBar.view.setBackgroundResource(R.drawable.shape_background_snack_bar)
                // The font comes from the adapter's `context`, so this line throws if that context
                // is null.
                snackBar.setTypeface(FontUtils.getTypeface(context!!, FontUtils.FontStyle.SEMI_BOLD))
                val sbView = snackBar.view.findViewById(R.id.snackbar_text) as TextView
                sbView.setTextColor(contentViewHolder.tvCopy.context.getColor(R.color.SBWhite))
                snackBar.show()

                // After the confirmation is shown, bumps the item's `discountCodesCopied` counter
                // and calls `saveEventually` on it, once per tap.
                item.increment("discountCodesCopied")
                item.saveEventually()
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts the header row as one of these entries, so there is no extra row for it.
        return dataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be a header, and only while `enableTitle` is true.
        return if(position == 0 && enableTitle) {
            0
        } else {
            1
        }
    }
}
