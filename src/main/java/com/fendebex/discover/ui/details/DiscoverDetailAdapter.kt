/*
 * Holds the cards for a details RecyclerView and sends a change notification after each edit. Each
 * card's type comes from the list-item type factory and is also used as the layout resource
 * inflated for its holder. Holders receive the shared transition name and whether their card is
 * the last one.
 */
package com.fendebex.discover.ui.details

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.inflate
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.ui.DiscoverCardTypeFactoryForListItemLayout

class DiscoverDetailAdapter(
    val context: Context?,
    private val listOfCards: ArrayList<DiscoverCardContent>,
    val id: String,
    private val transitionName: String
) : RecyclerView.Adapter<DiscoverDetailCardViewHolder>() {

    private val discoverCardTypeFactoryForList = DiscoverCardTypeFactoryForListItemLayout()

    private fun isLastItem(position: Int) = position == listOfCards.size - 1

    fun add(card: DiscoverCardContent) {
        listOfCards.add(card)
        notifyItemInserted(listOfCards.size - 1)
    }

    fun addAll(cards: ArrayList<DiscoverCardContent>) {
        // Replaces the list rather than appending: existing cards are dropped before the new ones
        // are added.
        listOfCards.clear()
        listOfCards.addAll(cards)
        notifyDataSetChanged()
    }

    fun remove(card: DiscoverCardContent) {
        // The index is taken before removal because the notification needs it. With duplicates,
        // only the first match is removed, and a missing card sends no notification.
        val position = listOfCards.indexOf(card)
        if (listOfCards.remove(card)) {
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        listOfCards.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listOfCards.size
    }

    override fun getItemViewType(position: Int): Int = listOfCards[position].type(discoverCardTypeFactoryForList)

    override fun onBindViewHolder(holder: DiscoverDetailCardViewHolder, position: Int) =
        holder.bindView(listOfCards[position], isLastItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverDetailCardViewHolder {
        val inflatedView = parent.inflate(viewType, false)
        return DiscoverDetailCardViewHolder(inflatedView, transitionName)
    }
}
