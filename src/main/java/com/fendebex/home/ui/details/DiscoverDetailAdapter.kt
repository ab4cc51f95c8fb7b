/*
 * Shows a mutable list of discover cards in a RecyclerView, using a type factory to pick each
 * row's layout and marking the last row when binding. The value that getItemViewType gets from a
 * card is also inflated as a layout resource in onCreateViewHolder. The add, remove, clear and
 * addAll methods change the list passed to the constructor and then notify the adapter.
 */
package com.fendebex.home.ui.details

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverDetailCardViewHolder {
        // The view type is used directly as the layout resource id to inflate.
        val view = parent.inflate(viewType, false)
        return DiscoverDetailCardViewHolder(view, transitionName)
    }

    override fun getItemCount(): Int {
        return listOfCards.size
    }

    override fun onBindViewHolder(holder: DiscoverDetailCardViewHolder, position: Int) {
        val item = listOfCards[position]
        holder.bindView(
            item,
            isLastItem(position)
        )
    }

    override fun getItemViewType(position: Int): Int {
        return listOfCards[position].type(discoverCardTypeFactoryForList)
    }

    private fun isLastItem(position: Int): Boolean {
        return position == listOfCards.size - 1
    }

    fun remove(card: DiscoverCardContent) {
        // The position is found before removal; if the card is missing, remove returns false, so
        // the -1 is never reported.
        val position: Int = listOfCards.indexOf(card)
        if (listOfCards.remove(card)) {
            notifyItemRemoved(position)
        }
    }

    fun add(card: DiscoverCardContent) {
        // The old size becomes the index of the new card, for example 3 for a list of three.
        val position: Int = listOfCards.size
        listOfCards.add(card)
        notifyItemInserted(position)
    }

    fun clear() {
        listOfCards.clear()
        notifyDataSetChanged()
    }

    fun addAll(cards: ArrayList<DiscoverCardContent>) {
        // The list is cleared before copying, so the new cards replace the old ones instead of
        // being appended.
        listOfCards.clear()
        listOfCards.addAll(cards)
        notifyDataSetChanged()
    }
}
