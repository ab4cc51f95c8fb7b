package com.fendebex.pulse.ui.learn.compose

import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor

/**
 * Content type of every entry in the authors list.
 */
class AuthorsIndexedContentType(
    private val items: List<ContentAuthor>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Looks the author up first, so an index outside the list fails as it does for the key
        items[index]
        // Every author shares one content type, so a composed entry can be reused for any other
        // author.
        return "author"
    }
}
