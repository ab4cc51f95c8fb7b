/*
 * Checks DiscoverDetailAdapter row by row under Robolectric. It covers which layout each section
 * type gets and whether titles and subtitles reach their views. It also checks that a holder
 * rebound to a different card undoes what the previous bind set: bottom padding, web row
 * visibility, video texts and the app row's fine print. Each test registers the Parse subclasses
 * it constructs, builds an adapter over a short list, creates one holder, binds it one or more
 * times and reads the result off holder.itemView.
 */
package com.fendebex.app.discover.ui.details

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.repository.model.DiscoverCardContentImageLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.pulse.ParseStandIn
import com.parse.ParseObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The detail list needs no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// its own sandbox: the app.discover Parse classes it registers share their Parse names with home's, which App registers
@LooperMode(LooperMode.Mode.LEGACY)
class DiscoverDetailAdapterTest {

    @Test
    fun eachSectionIsDrawnInItsOwnRowWithItsLocalizedText() {
        // Parse requires each subclass to be registered before instances of it are created, as
        // happens right below.
        ParseObject.registerSubclass(DiscoverCardContentImage::class.java)
        ParseObject.registerSubclass(DiscoverCardContentHeader::class.java)
        ParseObject.registerSubclass(DiscoverCardContentImageLocalizedData::class.java)
        val context = RuntimeEnvironment.getApplication()

        // Builds one localized text object with both title and subtitle set.
        fun texts(title: String, subtitle: String) = DiscoverCardContentImageLocalizedData().apply {
            this.title = title
            this.subtitle = subtitle
        }
        val header = DiscoverCardContentHeader().apply {
            localImage = R.drawable.sb_pulsetopview
            localizedData = texts("Core", "Feel the beat")
        }
        val image = DiscoverCardContentImage().apply {
            localImage = R.drawable.sb_pulsetopview
            localizedData = texts("Wear it anywhere", "On your wrist or in your pocket")
        }
        val adapter = DiscoverDetailAdapter(
            context, arrayListOf<DiscoverCardContent>(header, image), "dummy_core", "cover"
        )

        // a header is an image section too, yet it has a row of its own
        assertEquals(R.layout.recyclerview_row_discover_detail_card_header, adapter.getItemViewType(0))
        // A plain image section gets the image row layout.
        assertEquals(R.layout.recyclerview_row_discover_detail_card_image, adapter.getItemViewType(1))

        // A FrameLayout serves as parent so the row layout can be inflated with layout params.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(1))
        adapter.onBindViewHolder(holder, 1)
        val row = holder.itemView
        // The bound row shows this section's own localized title and subtitle.
        assertEquals("Wear it anywhere", row.findViewById<TextView>(R.id.txt_discover_detail_card_title).text.toString())
        assertEquals(
            "On your wrist or in your pocket",
            row.findViewById<TextView>(R.id.txt_discover_detail_card_desc).text.toString()
        )
    }

    @Test
    fun aRowBoundAsTheLastCardLosesItsBottomSpaceWhenReusedForAnEarlierCard() {
        ParseObject.registerSubclass(DiscoverCardContentImage::class.java)
        ParseObject.registerSubclass(DiscoverCardContentImageLocalizedData::class.java)
        val context = RuntimeEnvironment.getApplication()
        fun image(title: String) = DiscoverCardContentImage().apply {
            localImage = R.drawable.sb_pulsetopview
            localizedData = DiscoverCardContentImageLocalizedData().apply { this.title = title }
        }
        val adapter = DiscoverDetailAdapter(
            context, arrayListOf<DiscoverCardContent>(image("First"), image("Last")), "dummy_core", "cover"
        )

        // One holder is created from position 1's view type and bound twice, as a RecyclerView
        // does when it reuses a row.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(1))
        // Position 1 of 2 is the last card, which binds with bottom padding.
        adapter.onBindViewHolder(holder, 1)
        assertTrue(holder.itemView.paddingBottom > 0)
        // the list scrolls back up and the same row now draws the first card
        adapter.onBindViewHolder(holder, 0)
        // Rebinding at an earlier position must set the padding back to 0, not only add it for the
        // last card.
        assertEquals(0, holder.itemView.paddingBottom)
    }

    @Test
    fun aWebRowHiddenWhileOfflineShowsAgainWhenReboundOnline() {
        ParseObject.registerSubclass(DiscoverCardContentWeb::class.java)
        val context = RuntimeEnvironment.getApplication()
        val web = DiscoverCardContentWeb().apply { url = "https://www.example.com/" }
        val adapter = DiscoverDetailAdapter(context, arrayListOf<DiscoverCardContent>(web), "dummy_core", "cover")

        // One holder is bound twice, once for each network state.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0) // Robolectric's network has no internet yet
        // While offline, the bind hides the web row.
        assertEquals(View.GONE, holder.itemView.visibility)
        ParseStandIn.online()
        adapter.onBindViewHolder(holder, 0)
        // After ParseStandIn.online() the same holder, bound again, must be visible, so the bind
        // has to set visibility in both branches.
        assertEquals(View.VISIBLE, holder.itemView.visibility)
    }

    @Test
    fun aVideoRowReusedAfterOneWithoutTextsShowsTheNextTitleAndSubtitle() {
        ParseObject.registerSubclass(DiscoverCardContentVideo::class.java)
        ParseObject.registerSubclass(DiscoverCardContentVideoLocalizedData::class.java)
        val context = RuntimeEnvironment.getApplication()
        fun video(title: String, subtitle: String) = DiscoverCardContentVideo().apply {
            localThumbnail = R.drawable.sb_pulsetopview
            localizedData = DiscoverCardContentVideoLocalizedData().apply { this.title = title; this.subtitle = subtitle }
        }
        val adapter = DiscoverDetailAdapter(
            context, arrayListOf<DiscoverCardContent>(video("", ""), video("Unboxing", "Two minutes")), "dummy_core", "cover"
        )

        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        // The first card's empty title and subtitle are bound first.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // After rebinding to a card with texts, both text views must be visible, whatever the
        // previous bind set.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<TextView>(R.id.txt_discover_detail_card_title).visibility)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<TextView>(R.id.txt_discover_detail_card_desc).visibility)
    }

    @Test
    fun anAppRowReusedAfterOneWithoutFinePrintShowsTheFinePrint() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = DiscoverDetailAdapter(
            context,
            arrayListOf<DiscoverCardContent>(DiscoverCardContentApp(), DiscoverCardContentApp().apply { showUnlockFinePrint = true }),
            "dummy_core", "cover"
        )

        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        // The first app card leaves showUnlockFinePrint at its default.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // The rebound holder must show the fine print footer for the card that sets
        // showUnlockFinePrint.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<TextView>(R.id.txt_discover_detail_card_footer_text).visibility)
    }
}
