/*
 * Wraps a content category for a list row, turning its items into ContentRowItems that share the
 * user's video progress records, and derives the title, size and see-all visibility.
 */
package com.fendebex.pulse.ui.learn.model

import com.fendebex.pulse.data.model.parseobjects.learn.ContentCategory
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemUserViewProgressVideo

class CategoryRowItem(val category: ContentCategory, val contentViewProgressVideos: List<ContentItemUserViewProgressVideo>?) {

  val contentRowItems: ArrayList<ContentRowItem>? by lazy {
    category.items?.run {
      // Each row gets its own copy of the progress list, and null category items give null rows.
      map { ContentRowItem(it, contentViewProgressVideos?.let { ArrayList(it) }) }
    }?.toCollection(ArrayList<ContentRowItem>())
  }

  val titleText: String get() {
    return category.localizedName ?: ""
  }

  val categorySize: Int get() {
    return category.items?.size ?: 0
  }

  val showSeeAll: Boolean get() {
    return categorySize >= 3
  }
}
