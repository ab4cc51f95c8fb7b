/*
 * Inflates the trending row layout into this LinearLayoutCompat and sets up its RecyclerView as a
 * grid whose column count depends on whether the device is a tablet. The grid starts with an empty
 * TrendingAdapter. setData later replaces that adapter with one holding the items and the click
 * callback, then requests a new layout.
 */
package com.fendebex.pulse.ui.learn.views.trending

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.learn.model.ContentRowItem

class ListTrending(
    context: Context,
    attrs: AttributeSet
) : LinearLayoutCompat(context, attrs) {

    private var list: RecyclerView? = null
    private var mLayoutManager: GridLayoutManager? = null
    private var adapter: TrendingAdapter? = null

    init {
        initView()
    }

    private fun initView() {
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        vi.inflate(R.layout.row_trending, this, true)

        list = findViewById(R.id.list_trending)

        // Tablets get four columns and other devices two, so eight items fill two rows on a tablet
        // and four rows on a phone.
        mLayoutManager = if (ContextUtils.isTablet(context)) {
            GridLayoutManager(context, 4)
        } else {
            GridLayoutManager(context, 2)
        }

        list?.layoutManager = mLayoutManager
        list?.adapter = TrendingAdapter(context, listOf())
    }

    fun setData(data: List<ContentRowItem>, onClickItemListener: (ContentRowItem) -> Unit) {
        // Each call builds a new adapter instead of updating the old one's data. The listener must
        // therefore be set on every new adapter; setting it after attaching still works because a
        // card's click reads it only when tapped.
        adapter = TrendingAdapter(context, data)
        list?.adapter = adapter
        adapter?.onClickItemListener = onClickItemListener

        list?.requestLayout()
    }
}
