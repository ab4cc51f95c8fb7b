/*
 * Drives the discover card list in one of two modes. In the plain list, each card id picks its own
 * layout. In the 'infinite' horizontal carousel, the cards repeat because the adapter reports a
 * huge item count and wraps positions. The layout resource id returned by getItemViewType doubles
 * as the view type that onCreateViewHolder inflates. Price, title and trial values set through the
 * setters are held in fields and passed to every bind. The list-editing methods change listOfCards
 * in place and notify the adapter, while addDiscountVouchers inserts cards without notifying.
 */
package com.fendebex.app.discover.ui.mainscreen

import android.content.Context
import android.view.ViewGroup

import com.parse.ParseUser
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.UserType
import com.fendebex.app.discover.ui.OnDiscoverItemClickListener
import com.fendebex.app.discover.ui.custom.recyclerview.LifecycleRecyclerAdapter
import com.fendebex.app.discover.utils.Utils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.decreaseWidthByPercentage
import com.fendebex.commons.util.inflate
import com.fendebex.user.utils.ParseUserUtils

class DiscoverAdapter(
    val context: Context?,
    private val listOfCards: ArrayList<DiscoverCard>,
    private val isSplitScreen: Boolean,
    private val onDiscoverItemClickListener: OnDiscoverItemClickListener,
    private val infiniteScrollable: Boolean,
    private val daysSinceFirstUse: Long
) :
    LifecycleRecyclerAdapter<DiscoverMainCardViewHolder>() {
    /**
     * These four values are shared by every bind. Their setters do not notify the adapter, so new
     * values reach only rows bound after the call.
     */
    private var isTrial = false
    var isVouchersAdded = false
    private var price = ""
    private var title = ""
    private var originalPriceWithOffer = ""

    /**
     * Rebuilt from empty on each addDiscountVouchers run that gets past the isVouchersAdded check.
     */
    var arrayOfVouchers = arrayListOf<DiscoverCard>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DiscoverMainCardViewHolder {
        // viewType is a layout resource id, so inflation needs no separate mapping.
        val view = parent.inflate(viewType, false)

        // Same phone-or-split-screen condition as getItemCount. In carousel mode each row fills
        // the parent's height and is made narrower with decreaseWidthByPercentage(20), so the next
        // card shows at the edge.
        if (infiniteScrollable) {
            if (!ContextUtils.isTablet(context) || (ContextUtils.isTablet(context) && isSplitScreen)) {
                view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT // for horizontal view
                view.decreaseWidthByPercentage(20) // for horizontal view
            }
        }

        return DiscoverMainCardViewHolder(
            view,
            isSplitScreen && infiniteScrollable,
            onDiscoverItemClickListener,
            daysSinceFirstUse
        )
    }

    override fun onBindViewHolder(holder: DiscoverMainCardViewHolder, position: Int) {
        // Wraps the carousel's inflated positions back into the real list. With 5 cards, position
        // 12 gives 12 % 5 = 2. Bind is never reached for an empty list, because the count is then
        // 0.
        val normalizedPosition = position % listOfCards.size

        val discoverCard = listOfCards[normalizedPosition]

        holder.bindView(discoverCard, price, title, isTrial, originalPriceWithOffer)
    }

    override fun getItemCount(): Int {
        return if (infiniteScrollable) {
            if (!ContextUtils.isTablet(context) || (ContextUtils.isTablet(context) && isSplitScreen)) {
                // With 5 cards this reports 49995 items, so the carousel seems endless while the
                // adapter stores only 5.
                listOfCards.size * 9999 // for horizontal view
            } else {
                listOfCards.size
            }
        } else {
            listOfCards.size
        }
    }

    override fun getItemViewType(position: Int): Int =
        if (infiniteScrollable) {
            if (isSplitScreen) {
                R.layout.recyclerview_row_discover_main_cards_split_screen
            } else {
                R.layout.recyclerview_row_discover_main_cards_horizontal
            }
        } else {
            // In the plain list, this one fixed position gets the team-message layout whatever
            // card sits there.
            if (position == DiscoverAsHomeDataSource.Companion.DummyCardOrder.TEAM_MESSAGE.ordinal + DiscoverAsHomeDataSource.POSITION_FACTOR) {
                R.layout.recyclerview_row_discover_main_cards_team_message
            } else {
                // Plain mode only: position indexes listOfCards directly, which works because the
                // count there equals the list size.
                when (listOfCards[position].id) {
                    "dummy_accessories_home" -> R.layout.row_home_wearable_accessories
                    "dummy_pulse_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                    "dummy_minuendo_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                    "dummy_core_home" -> R.layout.recyclerview_row_discover_main_cards_sb_device
                    "dummy_plus_home" -> R.layout.recyclerview_row_discover_main_cards_plus_deals
                    "dummy_covid_discount" -> R.layout.row_home_discount_card_not_unveiled
                    "core_two_indiegogo" -> R.layout.item_home_indiegogo
                    "dummy_subscription_home" -> R.layout.recyclerview_row_discover_main_cards_subscription_deals
                    "voucher_core" -> R.layout.row_home_discount_voucher
                    "voucher_plus" -> R.layout.row_home_discount_voucher
                    "voucher_shop" -> R.layout.row_home_discount_voucher
                    "voucher_pulse" -> R.layout.row_home_discount_voucher
                    "voucher_minuendo" -> R.layout.row_home_discount_voucher
                    "voucher_accessories" -> R.layout.row_home_discount_voucher

                    else -> R.layout.recyclerview_row_discover_main_cards_vertical
                }
            }
        }

    fun setPrice(price: String, originalPriceWithOffer: String) {
        this.price = price
        this.originalPriceWithOffer = originalPriceWithOffer
    }
    fun setTitle(title: String) {
        this.title = title
    }

    fun setTrial(isTrial: Boolean) {
        this.isTrial = isTrial
    }

    /**
     * The index is read before removal, since afterwards the card is gone and notifyItemRemoved
     * needs its old slot.
     */
    fun remove(card: DiscoverCard) {
        val position = listOfCards.indexOf(card)
        listOfCards.remove(card)
        notifyItemRemoved(position)
    }

    fun add(card: DiscoverCard) {
        // The current size is the index the appended card will take.
        val position = listOfCards.size
        listOfCards.add(card)
        notifyItemInserted(position)
    }

    fun clear() {
        this.listOfCards.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents rather than appending.
     */
    fun addAll(cards: ArrayList<DiscoverCard>) {
        this.listOfCards.clear()
        this.listOfCards.addAll(cards)
        notifyDataSetChanged()
    }

    /**
     * First clears the stored campaign flag, then keeps every card except "dummy_covid_discount".
     * The filtered copy is built before the clear, because it is read from listOfCards itself and
     * clearing first would leave nothing to copy.
     */
    fun removeDiscountCard() {
        SharedPreferencesUtils.setBoolean(context, "marketing_campaign_coupon_unlocked", false)

        val filteredList: ArrayList<DiscoverCard> = getFilteredListWithoutDiscount(listOfCards)

        this.listOfCards.clear()
        this.listOfCards.addAll(filteredList)

        notifyDataSetChanged()
    }

    fun addDiscountVouchers() {
        // Makes repeat calls no-ops. The flag is set only when a user is logged in, so a call with
        // no current user can be repeated later.
        if (isVouchersAdded) return

        var userType = UserType.REGULAR

        // The core check runs first, so a user with both flags counts as CORE.
        if (ParseUserUtils().isAnyCoreUserFlag()) {
            userType = UserType.CORE
        } else if (ParseUserUtils().isPulseUserFlag()) {
            userType = UserType.PULSE
        }

        arrayOfVouchers = arrayListOf()

        if (ParseUser.getCurrentUser() != null) {
            if (!Utils.isSubscription) {
                DiscoverCard().apply {
                    id = "voucher_plus"
                }.let {
                    arrayOfVouchers.add(it)
                }
            }

            if (userType != UserType.CORE) {
                DiscoverCard().apply {
                    id = "voucher_core"
                }.let {
                    arrayOfVouchers.add(it)
                }
            }

            if (userType != UserType.PULSE) {
                DiscoverCard().apply {
                    id = "voucher_pulse"
                }.let {
                    arrayOfVouchers.add(it)
                }
            }

            if (userType == UserType.PULSE || userType == UserType.CORE) {
                DiscoverCard().apply {
                    id = "voucher_accessories"
                }.let {
                    arrayOfVouchers.add(it)
                }
            }

            // The three checks above add at most three cards, so minuendo is added whenever the
            // user is registered. Example: a registered REGULAR user without a subscription gets
            // plus, core, pulse and minuendo, which makes four, so shop is skipped.
            if (arrayOfVouchers.size < 4 && ParseUserUtils().isRegistered()) {
                DiscoverCard().apply {
                    id = "voucher_minuendo"
                }.let {
                    arrayOfVouchers.add(it)
                }
            }

            if (arrayOfVouchers.size < 4) {
                DiscoverCard().apply {
                    id = "voucher_shop"
                }.let {
                    arrayOfVouchers.add(it)
                }
            }

            // Vouchers go in order from index 1, right after the first card. The list must already
            // hold at least one card, and the caller must notify the adapter itself.
            var index = 1
            for (voucher in arrayOfVouchers) {
                listOfCards.add(index, voucher)
                index++
            }

            isVouchersAdded = true
        }
    }

    /**
     * Returns a new ArrayList without "dummy_covid_discount" cards and leaves the argument
     * unchanged.
     */
    fun getFilteredListWithoutDiscount(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> =
        cards.filter {
            it.id != "dummy_covid_discount"
        }.map { data ->
            data
        }.let {
            arrayListOf<DiscoverCard>().apply {
                addAll(it)
            }
        }
}
