/*
 * Renders deals as RecyclerView rows, with an optional title row at position 0 when enableTitle is
 * set; when it is not, every row is drawn in an expired style. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a ContentViewHolder
 * from the PlusDeal at the same index. Bound rows report unveil and website taps to the host
 * through onUnveilClick and onWebsiteClick, while copying the discount code and expanding the
 * description are handled inside the row. The expanded-description flag is kept on the PlusDeal
 * itself, whereas the unveiled state lives only in the views and is reset on each bind.
 */
package com.fendebex.discover.ui.plus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.discover.repository.model.PlusDeal
import com.fendebex.discover.utils.Utils

class PlusDetailAdapter(
    dataPlusDeal: List<PlusDeal>, val enableTitle: Boolean, val context: Context?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Deals shown by this adapter
     */
    internal var dataSet: List<PlusDeal> = emptyList()

    /**
     * Called with the tapped deal and its adapter position before the row changes its own buttons;
     * if left null, the tap only updates the row.
     */
    var onUnveilClick: ((PlusDeal, position: Int) -> Unit)? = null
    /**
     * Receives the deal and the URL chosen on tap, which prefers unveiledUrlString over urlString.
     */
    var onWebsiteClick: ((PlusDeal, urlString: String) -> Unit)? = null

    /**
     * Starts with the given deals
     */
    init {
        this.dataSet = dataPlusDeal
    }

    // header row, nothing to bind
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Looks up all child views once when the holder is created, so each bind reuses them without
     * searching again.
     */
    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var productTitle: TextView
        lateinit var tvValid: TextView
        lateinit var productDescription: TextView
        lateinit var rvImages: RecyclerView
        lateinit var btnUnveil: Button
        lateinit var btnVisitWebsite: MaterialButton
        lateinit var tvDiscountCode: TextView
        lateinit var loutCopyCode: RelativeLayout
        lateinit var tvCopy: TextView
        lateinit var tvReadMore: TextView
        init {
            productTitle = view.findViewById(com.fendebex.discover.R.id.txt_product_title)
            tvValid = view.findViewById(com.fendebex.discover.R.id.txt_valid)
            productDescription = view.findViewById(com.fendebex.discover.R.id.txt_product_description)
            rvImages = view.findViewById(com.fendebex.discover.R.id.rc_product_images)
            btnUnveil = view.findViewById(com.fendebex.discover.R.id.btn_unvei_code)
            btnVisitWebsite = view.findViewById(com.fendebex.discover.R.id.btn_visit_website)
            tvDiscountCode = view.findViewById(com.fendebex.discover.R.id.tv_discount_code)
            loutCopyCode = view.findViewById(com.fendebex.discover.R.id.lout_discount_to_copy)
            tvCopy = view.findViewById(com.fendebex.discover.R.id.tv_copy)
            tvReadMore = view.findViewById(com.fendebex.discover.R.id.txt_read_more)
        }
    }

    /**
     * Return a size of dataset
     * @return dataSet item count
     */
    override fun getItemCount(): Int = dataSet.size

    override fun getItemViewType(position: Int): Int {
        // 0 marks the title row and 1 a content row; onCreateViewHolder and onBindViewHolder both
        // rely on these two values.
        return if (position == 0 && enableTitle) 0 else 1
    }

    /**
     * Binds a deal to its content row; the title row needs no binding
     * @param holder: the row to bind
     * @param position: the position of item
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0)
            return
        // Content rows index dataSet by adapter position, so with enableTitle the title occupies
        // index 0 and that deal gets no content row.
        val item = dataSet[position]
        val viewHolder = holder as ContentViewHolder
        item.localizedBrandName?.let {
            viewHolder.productTitle.text = it
        }

        item.localizedShortDescription?.let { shortDescription ->
            viewHolder.productDescription.text = shortDescription
            viewHolder.productDescription.visibility = View.VISIBLE
        } ?: run {
            viewHolder.productDescription.visibility = GONE
        }
        // The expanded state lives on the deal, so a recycled row rebinds to the full text once
        // Read more was tapped; a null short description still leaves the view hidden.
        if (item.isShowAddedDescription) {
            viewHolder.productDescription.text =
                item.fullDescription
        } else {
            item.localizedShortDescription?.let { shortDescription ->
                viewHolder.productDescription.text = shortDescription
            } ?: run {
                viewHolder.productDescription.visibility = GONE
            }
        }
        item.endDate?.let {
            viewHolder.tvValid.text = "${viewHolder.tvValid.context.getString(R.string.PLUS_DEALS_VALID_UNTIL)} ${SbTimeUtils.dateAsMonthYearString(it)}"
            viewHolder.tvValid.visibility = View.VISIBLE
        } ?: run {
            viewHolder.tvValid.visibility = GONE
        }
        item.images?.let {
            // Passing !enableTitle tells the image adapter that it is showing expired deals.
            val adapter = ProductImageAdapter(it, item.localizedPerk, !enableTitle)
            viewHolder.rvImages.layoutManager = object :
                LinearLayoutManager(viewHolder.rvImages.context, RecyclerView.HORIZONTAL, false) {
                // Sets each image item to the list width divided by 1.2, so for example 1080 px
                // gives 900 px and the next image peeks in from the edge.
                override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                    lp.width = (width / 1.2).toInt()
                    return true
                }
            }
            viewHolder.rvImages.adapter = adapter
            viewHolder.rvImages.visibility = View.VISIBLE
        } ?: run {
            viewHolder.rvImages.visibility = GONE
        }
        viewHolder.tvDiscountCode.text = item.discountCode
        // Each bind resets the row to its not-yet-unveiled state, because a recycled view may
        // still show a code revealed for another deal.
        viewHolder.loutCopyCode.visibility = View.GONE
        viewHolder.btnUnveil.visibility = View.VISIBLE
        val addedDiscription = item.localizedAddedDescription
        val shortDescription = item.localizedShortDescription
        // Read more appears only when both a short and an added description are present and the
        // deal is not already expanded.
        if (addedDiscription.isNullOrEmpty() || shortDescription.isNullOrEmpty() || item.isShowAddedDescription) {
            viewHolder.tvReadMore.visibility = View.GONE
        } else {
            viewHolder.tvReadMore.visibility = View.VISIBLE
        }
        // Listeners are replaced on every bind, so they capture this bind's item and position
        // rather than those of a previous deal.
        viewHolder.tvReadMore.setOnClickListener {
            viewHolder.productDescription.text = item.fullDescription
            viewHolder.tvReadMore.visibility = GONE
            item.isShowAddedDescription = true
        }
        viewHolder.btnUnveil.setOnClickListener {
            // The host is notified first on every tap, whether or not the code is then revealed.
            onUnveilClick?.invoke(item, position)
            // if user is subscription, unveil discount code
            if (Utils.isSubscription) {
                viewHolder.loutCopyCode.visibility = View.VISIBLE
                viewHolder.btnUnveil.visibility = View.GONE
                viewHolder.btnVisitWebsite.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!, R.color.SBTeal
                    )
                )
                viewHolder.btnVisitWebsite.setTextColor(
                    ContextCompat.getColor(
                        context!!, R.color.SBWhite
                    )
                )
            } else {
                viewHolder.btnVisitWebsite.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!, android.R.color.transparent
                    )
                )
                viewHolder.btnVisitWebsite.setTextColor(
                    ContextCompat.getColor(
                        context!!, R.color.SBTeal
                    )
                )
            }
        }
        viewHolder.btnVisitWebsite.setOnClickListener {
            // If neither URL is set, the tap does nothing.
            if (!item.unveiledUrlString.isNullOrEmpty()) {
                onWebsiteClick?.invoke(item, item.unveiledUrlString!!)
            } else if (!item.urlString.isNullOrEmpty()) {
                onWebsiteClick?.invoke(item, item.urlString!!)
            }
        }
        // Without a title the list holds expired deals, so the unveil button is dimmed and
        // disabled and the expired tag replaces the validity date set above.
        if (!enableTitle) {
            viewHolder.btnUnveil.isEnabled = false
            viewHolder.tvValid.text = context?.resources?.getString(R.string.PLUS_DEALS_EXPIRED_TAG)
            viewHolder.tvValid.setTextColor(ColorsUtil.getExpiredDealsValidationTextColor(viewHolder.btnUnveil.context))
            viewHolder.tvValid.visibility = View.VISIBLE
            viewHolder.btnUnveil.alpha = 0.5f
        }
        viewHolder.tvCopy.setOnClickListener {
            // The clip label and the snackbar text share one string resource; if the clipboard
            // service is missing, the copy is skipped but the snackbar still shows.
            val myClipboard =
                viewHolder.tvCopy.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val myClip = ClipData.newPlainText(
                viewHolder.tvCopy.context?.getString(R.string.PULSE_DEAL_POPUP_CODE_COPIED),
                item.discountCode
            )
            myClipboard?.setPrimaryClip(myClip)
            SnackBarManager.showSnackBarWithCustomIcon(
                R.drawable.ic_snackbar_tick,
                (viewHolder.tvCopy.context?.getString(R.string.PULSE_DEAL_POPUP_CODE_COPIED))
                    .toString(),
                null,
                null,
                viewHolder.itemView,
                null
            )
            // Records the copy in the deal's discountCodesCopied counter and persists it through
            // saveEventually.
            item.increment("discountCodesCopied")
            item.saveEventually()
        }
    }

    /**
     * Creates the title row for view type 0, a content row otherwise
     * @param viewGroup: it is ViewGroup
     * @param viewType: the type of view
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 gets the title layout and any other value gets the deal layout, matching the
        // two values returned by getItemViewType.
        return if (viewType == 0)
            TitleViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(com.fendebex.discover.R.layout.item_plus_detail_title, viewGroup, false)
            )
        else ContentViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(com.fendebex.discover.R.layout.item_plus_detail, viewGroup, false)
        )
    }
}
