/*
 * Provides Compose previews for the learn components and screens, feeding them hand-built Parse
 * model objects. previewContentRowItem and previewAuthor create ContentItem, ContentTag and
 * ContentAuthor instances with English-only localized maps. Each of these two builders registers
 * the Parse subclasses before it constructs anything. The preview functions then compose one
 * component or screen with fixed colors and no-op callbacks. Several previews reuse the row-item
 * builder with different arguments to show video versus text items, longer durations and featured
 * descriptions, and the tablet variants widen the canvas to 800dp.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.parse.ParseObject
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.data.model.parseobjects.learn.ContentTag
import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * With the defaults, this returns a video item with duration "3", one "Exercise" tag and no
 * featured description. For example, passing video = false leaves vimeoId null, and that is how
 * the grid and category previews get text items.
 */
private fun previewContentRowItem(
    title: String = "Daily rhythm exercises",
    duration: String = "3",
    video: Boolean = true,
    tag: String = "Exercise",
    featuredDescription: String? = null
): ContentRowItem {
    // Registration runs before ContentItem() and ContentTag() are constructed. It repeats on every
    // call, so any preview can call this builder on its own, in any order.
    registerLearnPreviewParseSubclasses()
    val item = ContentItem().apply {
        // Every localized field is a map with only an "en" key, so a lookup under any other
        // language key finds nothing in these objects.
        name = hashMapOf("en" to title)
        this.duration = hashMapOf("en" to duration)
        // Whether vimeoId is null is the only difference between the video and non-video items
        // built here.
        vimeoId = if (video) hashMapOf("en" to "preview") else null
        val tagObject = ContentTag().apply {
            name = hashMapOf("en" to tag)
        }
        tags = listOf(tagObject)
        // A null argument gives a null map, not an empty one, so callers that omit the description
        // get a card with no featured text.
        this.featuredDescription = featuredDescription?.let { hashMapOf("en" to it) }
    }
    return ContentRowItem(item, null)
}

/**
 * Only name and expertiseDescription are set here. The instructor preview adds shortDescription
 * afterwards on the returned object.
 */
private fun previewAuthor(): ContentAuthor {
    registerLearnPreviewParseSubclasses()
    return ContentAuthor().apply {
        name = hashMapOf("en" to "Mia Torres")
        expertiseDescription = hashMapOf("en" to "Rhythm educator")
    }
}

// Registers the Parse subclasses so preview objects can be created directly.
private fun registerLearnPreviewParseSubclasses() {
    ParseObject.registerSubclass(ContentAuthor::class.java)
    ParseObject.registerSubclass(ContentItem::class.java)
    ParseObject.registerSubclass(ContentTag::class.java)
}

@Preview(showBackground = true)
@Composable
private fun LearnSectionHeaderPreview() {
    LearnSectionHeader(
        title = "Rhythm Exercises",
        color = Color(0xFF111111),
        onClick = {}
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnMultilineSectionHeaderPreview() {
    // This preview matches the one above except for a longer title, so it shows how the header
    // lays out a title that may wrap.
    LearnSectionHeader(
        title = "Exercises for improving your rhythm and timing",
        color = Color(0xFF111111),
        onClick = {}
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnAuthorItemPreview() {
    LearnAuthorItem(
        author = previewAuthor(),
        titleColor = Color(0xFF111111),
        subtitleColor = Color(0xFF707070),
        onClick = {},
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnHorizontalContentItemPreview() {
    LearnHorizontalContentItem(
        item = previewContentRowItem(),
        titleColor = Color(0xFF111111),
        subtitleColor = Color(0xFF707070),
        onClick = {},
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnGridContentCardPreview() {
    LearnGridContentCard(
        item = previewContentRowItem(title = "Theory for building a steady pulse", video = false, tag = "Theory"),
        titleColor = Color(0xFF111111),
        subtitleColor = Color(0xFF707070),
        onClick = {},
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnFeaturedCardPreview() {
    LearnFeaturedCard(
        item = previewContentRowItem(
            title = "Featured rhythm lesson",
            featuredDescription = "A practical lesson to help musicians build confidence and control."
        ),
        titleColor = Color(0xFF111111),
        subtitleColor = Color(0xFF707070),
        showAlertBadge = false,
        onClick = {},
        modifier = Modifier.padding(16.dp)
    )
}

/**
 * widthDp = 800 gives the tablet featured card a wider canvas than the phone-width previews.
 */
@Preview(showBackground = true, widthDp = 800)
@Composable
private fun LearnTabletFeaturedCardPreview() {
    LearnTabletFeaturedCard(
        item = previewContentRowItem(
            title = "Featured rhythm lesson",
            featuredDescription = "A practical lesson to help musicians build confidence and control."
        ),
        titleColor = Color(0xFF111111),
        subtitleColor = Color(0xFF707070),
        showAlertBadge = false,
        onClick = {},
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnContentMetaPreview() {
    Column(modifier = Modifier.padding(16.dp)) {
        // The duration "12" and the two-word tag show the metadata row with longer values than the
        // defaults.
        LearnContentMeta(
            item = previewContentRowItem(duration = "12", tag = "Long exercise"),
            color = Color(0xFF707070)
        )
        Text(
            text = "Text and video rows share this metadata layout.",
            modifier = Modifier.padding(top = 12.dp),
            color = Color(0xFF111111)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun LearnArticleScreenPreview() {
    // This screen takes plain strings instead of model objects. The html includes a paragraph with
    // a class, a heading and a list, so each of those elements is rendered. With isLocked = false
    // and isLoggedIn = true, the article shows in its unlocked, logged-in state.
    LearnArticleScreen(
        title = "Building a steady pulse",
        metadata = "Theory · 3 min",
        featuredDescription = "Learn the fundamentals of rhythm through practical examples.",
        authorName = "Mia Torres",
        authorDescription = "Rhythm educator",
        thumbnailUrl = null,
        authorBio = null,
        html = """<p class="first">Start with a steady pulse.</p><h2>Practice steps</h2><ul><li>Count evenly.</li><li>Repeat slowly.</li></ul>""",
        isLocked = false,
        isLoggedIn = true,
        onBackClick = {},
        onShareClick = {},
        onAuthorClick = {},
        onUnlockClick = {},
        onLoginClick = {}
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnInstructorScreenPreview() {
    LearnInstructorScreen(
        author = previewAuthor().apply {
            // shortDescription is set on the author returned by previewAuthor, giving this screen
            // a bio that the author item preview lacks.
            shortDescription = hashMapOf("en" to "Jonas grew up in the US and tours internationally with a variety of bands.")
        },
        contentItems = listOf(
            previewContentRowItem(title = "Daily rhythm exercises"),
            previewContentRowItem(title = "Understanding subdivisions", video = false, tag = "Theory"),
            previewContentRowItem(title = "Building a steady pulse", duration = "5")
        ),
        coursesTitle = "Courses by Jonas Keller",
        isLoading = false,
        onBackClick = {},
        onContentClick = {}
    )
}

@Preview(showBackground = true)
@Composable
private fun LearnCategoryDetailScreenPreview() {
    // The three items mix video and non-video entries and a longer duration. isTablet = false
    // selects the phone layout of the screen.
    LearnCategoryDetailScreen(
        title = "Rhythm Exercises",
        contentItems = listOf(
            previewContentRowItem(title = "Daily rhythm exercises"),
            previewContentRowItem(title = "Understanding subdivisions", video = false, tag = "Theory"),
            previewContentRowItem(title = "Building a steady pulse", duration = "5")
        ),
        isTablet = false,
        isLoading = false,
        onBackClick = {},
        onShareClick = {},
        onContentClick = {}
    )
}

@Preview(showBackground = true, widthDp = 800)
@Composable
private fun LearnCategoryDetailTabletScreenPreview() {
    // This is the same screen with isTablet = true and an 800dp canvas. The fourth item gives the
    // wider layout more cards to arrange.
    LearnCategoryDetailScreen(
        title = "Rhythm Exercises",
        contentItems = listOf(
            previewContentRowItem(title = "Daily rhythm exercises"),
            previewContentRowItem(title = "Understanding subdivisions", video = false, tag = "Theory"),
            previewContentRowItem(title = "Building a steady pulse", duration = "5"),
            previewContentRowItem(title = "Playing with a metronome", duration = "7")
        ),
        isTablet = true,
        isLoading = false,
        onBackClick = {},
        onShareClick = {},
        onContentClick = {}
    )
}

/**
 * The dark background, white title and lighter grey subtitle show the featured card on a dark
 * surface. No featuredDescription is passed, so the card renders without one.
 */
@Preview(showBackground = true, backgroundColor = 0xFF101111)
@Composable
private fun LearnFeaturedCardDarkPreview() {
    LearnFeaturedCard(
        item = previewContentRowItem(title = "Featured rhythm lesson"),
        titleColor = Color.White,
        subtitleColor = Color(0xFFB8B8B8),
        showAlertBadge = false,
        onClick = {},
        modifier = Modifier.padding(16.dp)
    )
}
