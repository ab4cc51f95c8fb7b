/*
 * Drives the Discover card list in one of two modes. In infinite-scroll mode every row uses one
 * horizontal or split-screen layout. On phones or in split screen, that mode also multiplies the
 * item count far beyond the real list, and positions wrap with modulo so the list seems endless.
 * Otherwise each card's id picks its own row layout, and one fixed position is reserved for a
 * team-message row. Price, title, trial and badge state live in the adapter and are passed to
 * every DiscoverMainCardViewHolder on bind. setPrice refreshes the list itself, while setTitle and
 * setTrial only show on the next bind.
 */
package com.fendebex.discover.ui.mainscreen

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.decreaseWidthByPercentage
import com.fendebex.commons.util.inflate
import com.fendebex.discover.R
import com.fendebex.discover.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.discover.ui.OnDiscoverItemClickListener
import com.fendebex.home.ui.custom.recyclerview.LifecycleRecyclerAdapter

class DiscoverAdapter(
    val context: Context?,
    private val listOfCards: ArrayList<DiscoverCard>,
    private val isSplitScreen: Boolean,
    private val onDiscoverItemClickListener : OnDiscoverItemClickListener,
    private val infiniteScrollable: Boolean,
    private val daysSinceFirstUse: Long,
    private var discountPriceForBadge: String = "-50%"
) : LifecycleRecyclerAdapter<DiscoverMainCardViewHolder>() {
    private var attachedRecyclerView: RecyclerView? = null
    private var isTrial: Boolean = false
    private var price: String = ""
    private var originalPriceWithOffer: String = ""
    private var title: String = ""
    var arrayOfVouchers = arrayListOf<DiscoverCard>()

    /**
     * A null discountBadge resets the badge to the default "-50%" instead of keeping the previous
     * badge. Pass shouldNotify = false to batch this with other changes, then refresh the list
     * separately.
     */
    fun setPrice(price: String, originalPriceWithOffer: String, discountBadge: String? = null, shouldNotify: Boolean = true) {
        this.price = price
        this.originalPriceWithOffer = originalPriceWithOffer
        this.discountPriceForBadge = discountBadge ?: "-50%"
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * The position is read before adding, so it equals the new card's index; for example, with 3
     * cards the insert is reported at position 3.
     */
    fun add(card: DiscoverCard){
        val position = listOfCards.size
        listOfCards.add(card)
        notifyItemInserted(position)
    }

    /**
     * Replaces the contents in place, so any other holder of the list passed to the constructor
     * sees the change. It then redraws every row.
     */
    fun addAll(cards: ArrayList<DiscoverCard>) {
        listOfCards.clear()
        listOfCards.addAll(cards)
        notifyDataSetChanged()
    }

    fun clear() {
        listOfCards.clear()
        notifyDataSetChanged()
    }

    /**
     * Copies every card except the one with id "dummy_covid_discount" into a new list and leaves
     * the argument unchanged. Input without that card yields an equal copy.
     */
    fun getFilteredListWithoutDiscount(listOfCards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        val newArray = arrayListOf<DiscoverCard>()
        listOfCards.filter {
            it.id != "dummy_covid_discount"
        }.map {
            newArray.add(it)
        }
        return newArray
    }

    /**
     * Example: 4 cards on a phone with infinite scrolling give 39996 items, each mapped back to a
     * real card in onBindViewHolder. An empty list gives 0 in every case.
     */
    override fun getItemCount(): Int {
        if (infiniteScrollable && (!ContextUtils.isTablet(context) || isSplitScreen) ) {
            return listOfCards.size * 9999
        }
        return listOfCards.size
    }

    /**
     * The returned value is a layout resource id. onCreateViewHolder receives it as inflatedResId
     * and inflates it directly.
     */
    override fun getItemViewType(position: Int): Int {
        if (infiniteScrollable) {
            return if (isSplitScreen) {
                R.layout.recyclerview_row_discover_main_cards_split_screen
            } else {
                R.layout.recyclerview_row_discover_main_cards_horizontal
            }
        } else {
            // This position check runs before the id lookup, so any card at TEAM_MESSAGE.ordinal +
            // POSITION_FACTOR is drawn with the team-message layout whatever its id.
            if (position == DiscoverAsHomeDataSource.Companion.DummyCardOrder.TEAM_MESSAGE.ordinal + DiscoverAsHomeDataSource.POSITION_FACTOR) {
                return R.layout.recyclerview_row_discover_main_cards_team_message
            }
            // All voucher ids share one layout, and the four device ids share another. Any unknown
            // id falls back to the vertical card layout.
            return when (listOfCards[position].id) {
                "dummy_accessories_home" -> R.layout.row_home_wearable_accessories
                "dummy_covid_discount" -> R.layout.row_home_discount_card_not_unveiled
                "voucher_accessories" -> R.layout.row_home_discount_voucher
                "voucher_minuendo" -> R.layout.row_home_discount_voucher
                "voucher_plus" -> R.layout.row_home_discount_voucher
                "voucher_shop" -> R.layout.row_home_discount_voucher
                "voucher_core_two" -> R.layout.row_home_discount_voucher
                "voucher_pulse" -> R.layout.row_home_discount_voucher
                "core_two_indiegogo" -> R.layout.item_home_indiegogo
                "dummy_subscription_home" -> R.layout.recyclerview_row_discover_main_cards_subscription_deals
                "dummy_minuendo_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                "dummy_core_two_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                "dummy_pulse_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                "wave_in_ear_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                else -> R.layout.recyclerview_row_discover_main_cards_vertical
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: DiscoverMainCardViewHolder, position: Int) {
        // Infinite scroller
        val offSetPosition = position % listOfCards.size
        val discoverCard = listOfCards[offSetPosition]
        // The same adapter-wide price, title, trial and badge values go to every card, whatever
        // its layout.
        holder.bindView(discoverCard, price, title, isTrial, originalPriceWithOffer, discountPriceForBadge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, inflatedResId: Int): DiscoverMainCardViewHolder {
        val inflatedView = parent.inflate(inflatedResId, false)
        // Uses the same condition as getItemCount. In that mode each card fills the parent's
        // height, and its width is reduced through decreaseWidthByPercentage(20).
        if (infiniteScrollable && (!ContextUtils.isTablet(context) || isSplitScreen) ) {
            val params = inflatedView.layoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            inflatedView.decreaseWidthByPercentage(20)
        }
        // The third argument is true only for the infinite-scroll split-screen layout.
        return DiscoverMainCardViewHolder(inflatedView, inflatedResId, isSplitScreen && infiniteScrollable, onDiscoverItemClickListener, daysSinceFirstUse)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    /**
     * The index is taken before removal so the matching row is reported. Only the first equal card
     * is removed, and a card not in the list changes nothing.
     */
    fun remove(card: DiscoverCard) {
        val position = listOfCards.indexOf(card)
        listOfCards.remove(card)
        if (position >= 0) {
            notifyItemRemoved(position)
        }
    }

    /**
     * Sets the stored "marketing_campaign_coupon_unlocked" preference to false first. Then it
     * rebuilds the list without the discount card and redraws every row.
     */
    fun removeDiscountCard() {
        SharedPreferencesUtils.setBoolean(context, "marketing_campaign_coupon_unlocked", false)
        val listWithoutDiscountCard = getFilteredListWithoutDiscount(listOfCards)
        listOfCards.clear()
        listOfCards.addAll(listWithoutDiscountCard)
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so the new title appears only when rows are next bound;
     * setTrial works the same way.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setTrial(isTrial: Boolean) {
        this.isTrial = isTrial
    }

}
