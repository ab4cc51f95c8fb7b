/*
 * Groups the matching rows of one category as returned by LearnSearchIndex.search.
 */
package com.fendebex.pulse.ui.learn.model

data class LearnSearchResult(
  val category: CategoryRowItem,
  val items: List<ContentRowItem>
)
