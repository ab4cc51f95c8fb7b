/*
 * Builds one category row: a header with a title and a see-all link, above a nested list of
 * content items. The nested list's scroll direction comes from the orientation given at
 * construction. The constructor inflates the layout and binds the view references. setData then
 * rebuilds the nested adapter and layout manager for each row item and wires the clicks. All
 * clicks go to onClickItemListener, with the category for header taps and the content item for
 * taps in the nested list.
 */
package com.fendebex.pulse.ui.learn.views.category

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.learn.learnEnglishString
import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem

class CategoryItemView : LinearLayoutCompat {
    var onClickItemListener : ((CategoryRowItem?, ContentRowItem?) -> Unit?)? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var snapHelper: StartSnapHelper? = null

    // views
    private var categoryHeaderView: View? = null
    private var titleTextView: TextView? = null
    private var seeAllParentView: View? = null
    private var seeAllTextView: TextView? = null
    private var contentsRecyclerView: RecyclerView? = null
    private var contentAdapter: ContentAdapter? = null
    private var orientation: CategoryOrientation = CategoryOrientation.VERTICAL

    /**
     * The XML constructor keeps the VERTICAL default.
     */
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) { initView() }
    constructor (context: Context, orientation: CategoryOrientation) : super(context) {
        initView()

        // initView does not read orientation, so setting it afterwards still takes effect before
        // setData runs.
        this.orientation = orientation
    }

    private fun initView() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.row_learn_category, this, true)
        // binding views
        categoryHeaderView = findViewById(R.id.rl_category_header_view)
        titleTextView = findViewById(R.id.tv_title)
        seeAllParentView = findViewById(R.id.ll_see_all)
        seeAllTextView = findViewById(R.id.tv_see_all)
        contentsRecyclerView = findViewById(R.id.list_content_item)
    }

    fun setData(categoryRowItem: CategoryRowItem) {

        // CONTENT RECYCLER VIEW
        val contents = categoryRowItem.contentRowItems
        // A null content list leaves the nested list with no adapter, so a recycled row shows none
        // of its earlier items.
        contentAdapter = if (contents != null) ContentAdapter(context, contents, orientation) else null
        contentAdapter?.onClickItemListener = {content ->
            onClickItemListener?.invoke(null, content)
        }

        val vertical = orientation == CategoryOrientation.VERTICAL
        // A new layout manager is built on every setData call, and its direction follows the row's
        // orientation.
        mLayoutManager = LinearLayoutManager(context, if (vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        contentsRecyclerView?.run {
            adapter = contentAdapter
            layoutManager = mLayoutManager
            // The snap helper is attached only once per view, so when a recycled row binds again
            // it does not attach a second one.
            if (orientation == CategoryOrientation.HORIZONTAL && snapHelper == null) {
                snapHelper = StartSnapHelper()
                snapHelper?.attachToRecyclerView(this)
            }
        }

        // header view
        titleTextView?.run {
            text =  categoryRowItem.titleText
        }
        seeAllTextView?.run {
            // Shows the see-all label followed by the category size in parentheses; for example, a
            // size of 12 gives "label (12)".
            text = String.format("%s (%s)", context.learnEnglishString(com.fendebex.commons.R.string.LEARN_HEADER_SECTION_ACTION_SEE_ALL), categoryRowItem.categorySize)
        }
        seeAllParentView?.run {
            visibility = if (categoryRowItem.showSeeAll) View.VISIBLE else View.GONE
            setOnClickListener {
                onClickItemListener?.invoke(categoryRowItem, null)
            }
        }
        // Tapping anywhere on the header, not only the see-all link, reports the category.
        categoryHeaderView?.setOnClickListener {
            onClickItemListener?.invoke(categoryRowItem, null)
        }
    }
}
