/*
 * Builds a term list for each category once, at construction, and answers text searches against
 * it. Each item's terms are its localized name plus its author and tag names. search returns the
 * matching items grouped under their categories.
 */
package com.fendebex.pulse.ui.learn.model

class LearnSearchIndex(categories: List<CategoryRowItem>) {
  private data class IndexedItem(
    val row: ContentRowItem,
    val terms: List<String>
  )

  private data class IndexedCategory(
    val category: CategoryRowItem,
    val items: List<IndexedItem>
  )

  private val sections = categories.map { category ->
    val uniqueById = LinkedHashMap<Any, List<String>>()
    val items = category.contentRowItems.orEmpty()
      .distinctBy { it.contentItem.objectId ?: it.contentItem }
      .map { row ->
        val key = row.contentItem.objectId ?: row.contentItem
        val terms = uniqueById.getOrPut(key) {
          ArrayList<String>().apply {
            row.contentItem.getLocalizedName()?.let(::add)
            row.contentItem.authors.orEmpty().forEach { author ->
              author.localizedName?.let(::add)
            }
            row.contentItem.tags.orEmpty().forEach { tag ->
              tag.localizedName?.let(::add)
            }
          }
        }
        IndexedItem(row, terms)
      }
    IndexedCategory(category, items)
  }

  fun search(query: String): List<LearnSearchResult> {
    val normalized = query.trim()
    if (normalized.isEmpty()) return emptyList()

    return sections.mapNotNull { category ->
      val matched = category.items.filter { item ->
        item.terms.any { term -> term.contains(normalized, ignoreCase = true) }
      }.map { it.row }
      if (matched.isEmpty()) null else LearnSearchResult(category.category, matched)
    }
  }
}
