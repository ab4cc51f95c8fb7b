package com.fendebex.home.ui.details

import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fendebex.home.R
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentWeb
import com.fendebex.home.repository.model.products.DiscoverCardContentApp
import com.fendebex.home.ui.details.accessory.data.AccessoryDataUtil
import com.fendebex.home.ui.mainscreen.DiscoverDetailsActivity
import com.fendebex.pulse.Finger
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.ui.shop.OpenProductInShopActivity
import com.shopify.sample.StorefrontServer
import com.shopify.sample.domain.repository.RealCartRepository
import com.shopify.sample.view.cart.CartActivity
import com.shopify.sample.view.product.ProductDetailsActivity
import com.vimeo.networking2.VimeoApiClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration

/** "Buy" on a product page opens that product in the shop with its price, and its variant goes into the cart. In a
 *  sandbox of its own: the product pages' Compose work and Vimeo client, left behind, wedged the later tests' screens. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.shopify.sample"])
class ProductPageBuyTest {

    companion object {
        private lateinit var server: StorefrontServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StorefrontServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Test
    fun buyOnTheMinuendoAndPulsePagesShowsTheProductWithItsPriceAndAddsItToTheCart() {
        ParseStandIn.online()
        for ((page, title, variant) in listOf(
            Triple("discover_minuendo", "Minuendo earplugs", "Standard 169"),
            Triple("discover_pulse", "Pulse", "Black 119")
        )) {
            val detail = Robolectric.buildActivity(DiscoverDetailsActivity::class.java, Intent().putExtra("fragment_tag", page)).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            detail.findViewById<View>(R.id.btn_shop_now).performClick()
            val open = Robolectric.buildActivity(OpenProductInShopActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
            val shop = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(open).nextStartedActivity).setup().get()
            val price = "$" + variant.substringAfter(' ')
            assertEquals(price, shop.binding.viewProductDescription.productPrice.text.toString()) // the page's price, before the shop answers

            StorefrontServer.awaitOnMainLooper { shop.binding.viewProductDescription.productTitle.text == "$title - ${variant.substringBefore(' ')}" }
            assertEquals(price, shop.binding.viewProductDescription.productPrice.text.toString())
            val addToCart = shop.getString(com.shopify.sample.R.string.SHOP_ADD_TO_CART)
            (0 until shop.binding.productDescription.childCount).map { shop.binding.productDescription.getChildAt(it) as Button }
                .first { it.text == addToCart }.performClick()
            val line = RealCartRepository.cart().cartItems().last()
            assertEquals("$title $variant", "${line.productTitle} ${line.variantTitle} ${line.price.stripTrailingZeros().toPlainString()}")
            assertEquals(CartActivity::class.java.name, shadowOf(shop).nextStartedActivity.component?.className)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The Pulse page, as the home tab's Pulse card opens it (HomeFragment.openFeaturedProductDetails). */
    private fun pulsePage() = Robolectric.buildActivity(DiscoverDetailsActivity::class.java,
        Intent().putExtra("fragment_tag", "discover_pulse").putExtra("id", "dummy_pulse_home")).setup()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** On a phone's screen the Pulse page's unboxing video row is within reach: a finger's tap at its centre opens the
     *  video full screen, as the Vimeo stand-in serves it. */
    @Test
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.fendebex.home.pulsevideo"]) // names no class: a sandbox whose Vimeo client is made here
    fun thePulsePagesUnboxingVideoRowTakesAFingerTapAndOpensTheVideo() {
        val port = ServerSocket(0).use { it.localPort }
        val vimeo = ProcessBuilder("python3", "stubs/vimeo-server/server.py", port.toString())
            .redirectErrorStream(true).redirectOutput(File("target/vimeo-server-product-page.log")).start()
        try {
            System.setProperty(VimeoApiClient.BASE_URL_SETTING, "http://127.0.0.1:$port/")
            ParseStandIn.until("the Vimeo stand-in") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
            val page = pulsePage()
            val detail = page.get()
            val row = detail.findViewById<View>(R.id.layout_video_full)
            Finger.tap(row)
            ParseStandIn.until("the video opened") { shadowOf(detail).peekNextStartedActivity() != null }
            val video = shadowOf(detail).nextStartedActivity
            assertEquals("com.fendebex.pulse.ui.videos.PlayVideoFullActivity", video.component?.className)
            assertEquals("http://127.0.0.1:$port/files/pulse_power_on_1.mp4", video.getStringExtra("VIDEO_LINK"))
            page.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            System.clearProperty(VimeoApiClient.BASE_URL_SETTING)
            vimeo.destroy()
            vimeo.waitFor()
        }
    }

    /** On a phone's screen the Pulse page's body scrolls between its close button and its shop card: the "all reviews"
     *  link, far down the page, scrolls into view, and a finger's tap at its centre opens the reviews page. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun thePulsePagesAllReviewsLinkScrollsIntoViewAndTakesAFingerTap() {
        ParseStandIn.online()
        val page = pulsePage()
        val detail = page.get()
        val link = detail.findViewById<View>(R.id.tv_pulse_detail_all_reviews)
        detail.findViewById<NestedScrollView>(R.id.nsv_pulse_detail).scrollTo(0, link.top) // the link is a row of the scroll view's column
        shadowOf(Looper.getMainLooper()).idle()
        Finger.tap(link)
        shadowOf(Looper.getMainLooper()).idle()
        val reviews = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, reviews.action)
        assertEquals("https://www.shop.example/pages/all-reviews", reviews.dataString)
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The Pulse page's press quotes: every row the pager offers shows a quote. */
    @Test
    fun everyPressQuoteRowOfThePulsePageShowsAQuote() {
        ParseStandIn.online()
        val page = pulsePage()
        val detail = page.get()
        val adapter = requireNotNull(detail.findViewById<ViewPager2>(R.id.vp_pulse_press_quotes).adapter)
        for (position in 0 until adapter.itemCount) {
            val holder = adapter.onCreateViewHolder(FrameLayout(detail), adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            val quote = holder.itemView.findViewById<TextView>(R.id.tv_press_quotes).text
            assertTrue("row $position shows no quote", quote.isNotEmpty())
        }
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The subscription page's inline video plays again when the user comes back to the page (from the paywall, the
     *  full-screen video or another app). */
    @Test
    fun theSubscriptionPagesInlineVideoIsBackWhenTheUserReturns() {
        ParseStandIn.online()
        val page = Robolectric.buildActivity(DiscoverDetailsActivity::class.java,
            Intent().putExtra("fragment_tag", "subscription_deal_detail")).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val video = page.get().findViewById<PlayerView>(R.id.video_subcription)
        assertNotNull("no inline video on opening", video.player)
        page.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        page.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull("no inline video after returning", video.player)
        assertTrue(video.player!!.playWhenReady)
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** On a phone's screen the shop's page for the Pulse shows its price once the shop answers, and a finger's tap on
     *  the toolbar's cart opens the cart. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theShopsProductPageShowsItsPriceOnTheScreenAndItsToolbarCartTakesAFingerTap() {
        ParseStandIn.online()
        val page = pulsePage()
        page.get().findViewById<View>(R.id.btn_shop_now).performClick()
        val open = Robolectric.buildActivity(OpenProductInShopActivity::class.java, shadowOf(page.get()).nextStartedActivity).setup().get()
        val product = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(open).nextStartedActivity).setup()
        val shop = product.get()
        StorefrontServer.awaitOnMainLooper { shop.binding.viewProductDescription.productTitle.text == "Pulse - Black" }
        val price = shop.binding.viewProductDescription.productPrice
        val on = IntArray(2).also { price.getLocationOnScreen(it) }
        val screen = Rect(0, 0, price.resources.displayMetrics.widthPixels, price.resources.displayMetrics.heightPixels)
        assertTrue("price ${price.width}x${price.height} px at ${on.toList()} on $screen, shown=${price.isShown}",
            price.isShown && price.height > 0 && screen.contains(Rect(on[0], on[1], on[0] + price.width, on[1] + price.height)))
        Finger.tap(requireNotNull(shop.binding.toolbar.menu.findItem(com.shopify.sample.R.id.cart).actionView) { "the toolbar's cart has no view to tap" })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CartActivity::class.java.name, shadowOf(shop).nextStartedActivity.component?.className)
        product.pause().stop().destroy()
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** A detail list's row drawn as the last card and then reused for an earlier card keeps none of the last card's
     *  bottom space (home's detail list and discover's). */
    @Test
    fun aDetailRowReusedForAnEarlierCardLosesTheLastCardsBottomSpace() {
        val context = RuntimeEnvironment.getApplication()
        fun cards() = arrayListOf<DiscoverCardContent>(
            DiscoverCardContentImage().apply { localImage = R.drawable.sb_pulsetopview },
            DiscoverCardContentImage().apply { localImage = R.drawable.sb_pulsetopview })
        fun <H : RecyclerView.ViewHolder> lastThenFirst(adapter: RecyclerView.Adapter<H>): List<Int> {
            val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(1))
            adapter.onBindViewHolder(holder, 1)
            val asLast = holder.itemView.paddingBottom
            adapter.onBindViewHolder(holder, 0)
            return listOf(asLast, holder.itemView.paddingBottom)
        }
        for (bottoms in listOf(lastThenFirst(DiscoverDetailAdapter(context, cards(), "dummy_core", "cover")),
            lastThenFirst(com.fendebex.discover.ui.details.DiscoverDetailAdapter(context, cards(), "dummy_core", "cover")))) {
            assertTrue("no bottom space on the last card: $bottoms", bottoms[0] > 0)
            assertEquals("bottom space on the first card", 0, bottoms[1])
        }
    }

    /** Every colour of the leather strap gallery goes to the shop as the Italian leather strap, in each generation of the
     *  accessories page. */
    @Test
    fun everyLeatherStrapEntryGoesToTheShopAsTheLeatherStrap() {
        val context = RuntimeEnvironment.getApplication()
        val leather = context.getString(com.fendebex.commons.R.string.WEARABLE_ACCESSORIES_CORE_ITALIAN_LEATHER_STRAP)
        assertEquals(listOf(leather, leather, leather), AccessoryDataUtil.getLeatherStrap(context).map { it.inShopTitle })
        assertEquals(listOf(leather, leather, leather, leather),
            com.fendebex.discover.ui.details.accessory.data.AccessoryDataUtil.getLeatherStrap(context).map { it.inShopTitle })
        assertEquals(listOf(leather, leather, leather),
            com.fendebex.app.discover.ui.details.accessory.data.AccessoryDataUtil.getLeatherStrap(context).map { it.inShopTitle })
    }

    /** A detail list's web row hidden while offline shows again when bound once the connection is back (home's detail
     *  list and discover's). */
    @Test
    fun aDetailWebRowHiddenWhileOfflineShowsAgainWhenReboundOnline() {
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(ConnectivityManager::class.java)
        fun cards() = arrayListOf<DiscoverCardContent>(DiscoverCardContentWeb().apply { url = "https://www.example.com/" })
        fun <H : RecyclerView.ViewHolder> offlineThenOnline(adapter: RecyclerView.Adapter<H>): List<Int> {
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()) // no internet
            val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
            adapter.onBindViewHolder(holder, 0)
            val offline = holder.itemView.visibility
            ParseStandIn.online()
            adapter.onBindViewHolder(holder, 0)
            return listOf(offline, holder.itemView.visibility)
        }
        for (shown in listOf(offlineThenOnline(DiscoverDetailAdapter(context, cards(), "dummy_core", "cover")),
            offlineThenOnline(com.fendebex.discover.ui.details.DiscoverDetailAdapter(context, cards(), "dummy_core", "cover")))) {
            assertEquals(listOf(View.GONE, View.VISIBLE), shown)
        }
    }

    /** A detail list's video row bound for a video without texts, then reused for one with them, shows its title and
     *  subtitle (home's detail list and discover's). */
    @Test
    fun aDetailVideoRowReusedAfterOneWithoutTextsShowsTheNextTitleAndSubtitle() {
        val context = RuntimeEnvironment.getApplication()
        fun video(title: String) = DiscoverCardContentVideo().apply {
            localThumbnail = R.drawable.sb_pulsetopview
            localizedData = DiscoverCardContentVideoLocalizedData().apply { this.title = title; subtitle = title }
        }
        fun cards() = arrayListOf<DiscoverCardContent>(video(""), video("Unboxing"))
        for (row in listOf(rowBoundTo(DiscoverDetailAdapter(context, cards(), "dummy_core", "cover"), 0, 1),
            rowBoundTo(com.fendebex.discover.ui.details.DiscoverDetailAdapter(context, cards(), "dummy_core", "cover"), 0, 1))) {
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txt_discover_detail_card_title).visibility)
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txt_discover_detail_card_desc).visibility)
        }
    }

    /** A detail list's app row bound for a card without fine print, then reused for one with it, shows the fine print
     *  (home's detail list and discover's). */
    @Test
    fun aDetailAppRowReusedAfterOneWithoutFinePrintShowsTheFinePrint() {
        val context = RuntimeEnvironment.getApplication()
        fun cards() = arrayListOf<DiscoverCardContent>(DiscoverCardContentApp(), DiscoverCardContentApp().apply { showUnlockFinePrint = true })
        for (row in listOf(rowBoundTo(DiscoverDetailAdapter(context, cards(), "dummy_core", "cover"), 0, 1),
            rowBoundTo(com.fendebex.discover.ui.details.DiscoverDetailAdapter(context, cards(), "dummy_core", "cover"), 0, 1))) {
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txt_discover_detail_card_footer_text).visibility)
        }
    }

    /** One row of the list, bound to the cards at [positions] in turn, as a scrolling list reuses it. */
    private fun <H : RecyclerView.ViewHolder> rowBoundTo(adapter: RecyclerView.Adapter<H>, vararg positions: Int): View {
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(positions[0]))
        for (position in positions) adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }
}
