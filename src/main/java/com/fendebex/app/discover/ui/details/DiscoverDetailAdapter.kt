/*
 * Shows a mutable list of detail cards, choosing each row's layout through a card type factory and
 * telling each holder whether it is the last row. The list passed in is stored as the adapter's
 * backing store, so the mutation methods change that same list object. Each of them then notifies
 * the RecyclerView.
 */
package com.fendebex.app.discover.ui.details

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.ui.DiscoverCardTypeFactoryForListItemLayout
import com.fendebex.commons.util.inflate

class DiscoverDetailAdapter(
    val context: Context?,
    private val listOfCards: ArrayList<DiscoverCardContent>,
    val id: String,
    private val transitionName: String
) : RecyclerView.Adapter<DiscoverDetailCardViewHolder>() {

    private val discoverCardTypeFactoryForList = DiscoverCardTypeFactoryForListItemLayout()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverDetailCardViewHolder {
        // The view type is used as the layout resource to inflate, as returned by getItemViewType.
        val view = parent.inflate(viewType, false)
        return DiscoverDetailCardViewHolder(
            view,
            transitionName
        )
    }

    override fun getItemCount() = listOfCards.size

    override fun onBindViewHolder(holder: DiscoverDetailCardViewHolder, position: Int) {
        holder.bindView(listOfCards[position], isLastItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        return listOfCards[position].type(discoverCardTypeFactoryForList)
    }

    private fun isLastItem(position: Int): Boolean {
        return position == listOfCards.size - 1
    }

    fun remove(card: DiscoverCardContent) {
        // The index must be read before the card is removed, because removal shifts the later
        // positions.
        val position = listOfCards.indexOf(card)
        listOfCards.remove(card)
        notifyItemRemoved(position)
    }

    fun add(card: DiscoverCardContent) {
        val position = listOfCards.size
        listOfCards.add(card)
        notifyItemInserted(position)
    }

    fun clear() {
        listOfCards.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the list rather than appending to it: it is cleared first, so cards ends up as the
     * only content.
     */
    fun addAll(cards: ArrayList<DiscoverCardContent>) {
        listOfCards.clear()
        listOfCards.addAll(cards)
        notifyDataSetChanged()
    }
}
