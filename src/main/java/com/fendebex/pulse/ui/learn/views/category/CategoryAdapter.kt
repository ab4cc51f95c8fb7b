/*
 * Feeds a vertical list of category rows, each drawn by a CategoryItemView whose nested content
 * list scrolls either vertically or horizontally. getItemViewType picks a type from the position
 * and device kind, and onCreateViewHolder turns that type into an orientation. The holder binds
 * the row data and sends row clicks up to the two listener properties that callers set on this
 * adapter.
 */
package com.fendebex.pulse.ui.learn.views.category

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem

class CategoryAdapter(val context: Context, var categoryRowItems: List<CategoryRowItem>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    /*
        Vertical : view will have vertical scroll.
        Horizontal : view will have horizontal scroll.
    */

    companion object {
        const val EVEN_CATEGORY_TYPE = 0
        const val ODD_CATEGORY_TYPE = 1
        const val VERTICAL_CATEGORY_TYPE = 2
        const val HORIZONTAL_CATEGORY_TYPE = 3

        /**
         * Period lengths used by getItemViewType: phone rows alternate every 2 positions, tablet
         * rows repeat every 3.
         */
        const val SUM_OF_ITEMS_IN_ONE_REPEATED_SECTION_PHONE = 2
        const val SUM_OF_ITEMS_IN_ONE_REPEATED_SECTION_TABLET = 3
    }
    /**
     * Read at click time rather than at bind time, so callers may set them before or after rows
     * are bound.
     */
    var onClickCategoryItemListener : ((CategoryRowItem) -> Unit)? = null
    var onClickContentItemListener : ((ContentRowItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // EVEN and VERTICAL build the same view, as do ODD and HORIZONTAL; any unknown type falls
        // back to a vertical list.
        val categoryItemView: CategoryItemView = when (viewType) {
            EVEN_CATEGORY_TYPE -> CategoryItemView(context, CategoryOrientation.VERTICAL)
            ODD_CATEGORY_TYPE -> CategoryItemView(context, CategoryOrientation.HORIZONTAL)
            VERTICAL_CATEGORY_TYPE -> CategoryItemView(context, CategoryOrientation.VERTICAL)
            HORIZONTAL_CATEGORY_TYPE -> CategoryItemView(context, CategoryOrientation.HORIZONTAL)
            else -> CategoryItemView(context, CategoryOrientation.VERTICAL)
        }
        return CategoryViewHolder(categoryItemView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.onBindViewHolder(position)
    }

    override fun getItemCount(): Int {
        return categoryRowItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // On a tablet, every third position is horizontal: positions 0 and 1 are vertical, 2 is
        // horizontal, 3 and 4 are vertical, 5 is horizontal. On a phone, position 0 is vertical, 1
        // is horizontal, 2 is vertical, and so on.
        return if (ContextUtils.isTablet(context)) {
            if ((position + 1) % SUM_OF_ITEMS_IN_ONE_REPEATED_SECTION_TABLET == 0) {
                HORIZONTAL_CATEGORY_TYPE
            } else VERTICAL_CATEGORY_TYPE

        } else {
            if (position % SUM_OF_ITEMS_IN_ONE_REPEATED_SECTION_PHONE == 0) {
                EVEN_CATEGORY_TYPE
            } else ODD_CATEGORY_TYPE
        }
    }

    fun setLearnItems(categoryRowItems: List<CategoryRowItem>) {
        this.categoryRowItems = categoryRowItems
        // Rebinds every row, because no per-item change information is computed.
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder(private val categoryItemView: CategoryItemView) : RecyclerView.ViewHolder(categoryItemView) {
        fun onBindViewHolder(position: Int) {
            categoryItemView.setData(categoryRowItems[position])
            // Replaced on each bind so that a recycled view reports to this adapter. A category
            // tap passes null content and a content tap passes a null category, so only one of the
            // two listeners fires.
            categoryItemView.onClickItemListener = { category, content ->
                category?.run {
                    onClickCategoryItemListener?.invoke(category)
                }
                content?.run {
                    onClickContentItemListener?.invoke(content)
                }
            }
        }
    }
}
