/*
 * Shows the shop's collection list in Compose, either hosted by its own activity or embedded
 * elsewhere through the screen composable. CollectionListActivity opens the product list or the
 * cart behind an internet check, and slides down when it finishes. CollectionListScreen observes
 * the view model's LiveData and draws a collapsing top bar with a cart badge, an optional
 * countdown banner, a section header and one rounded row per collection. Rows take local titles,
 * descriptions and images from id lookups, and fall back to server text and a cycled image list.
 * Whether onNavigationClick is null decides the close button and the bottom padding.
 */
package com.fendebex.pulse.ui.shop

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.shopify.sample.view.ScreenRouter
import com.shopify.sample.view.cart.CartClickActionEvent
import com.shopify.sample.view.products.ProductListActivity
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.PlatformTextStyle
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Full-screen host for CollectionListScreen. Here onNavigationClick is never null, so the screen
 * shows a close button and uses the modal bottom padding.
 */
class CollectionListActivity : AppCompatActivity() {

    private val viewModel: CollectionListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme setup runs before super.onCreate and setContent, so the theme-attribute colors
        // read by the Compose tree come after it.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        SystembarUtils.applyThemeAwareSystemBars(this, true)

        setContent {
            CollectionListScreen(
                viewModel = viewModel,
                onCollectionClick = { collectionId, collectionTitle ->
                    NetworkDialogUtils.runWithInternetCheck(this) {
                        // The extra keys are plain strings, so any rename must be matched wherever
                        // ProductListActivity reads them.
                        val intent = Intent(this, ProductListActivity::class.java).apply {
                            putExtra("collection_id", collectionId)
                            putExtra("collection_title", collectionTitle)
                        }
                        startActivity(intent)
                    }
                },
                onNavigationClick = {
                    finish()
                },
                onCartClick = {
                    NetworkDialogUtils.runWithInternetCheck(this) {
                        // The cart opens through the shared router with a click event rather than
                        // a direct intent, and this happens inside the internet-check callback.
                        ScreenRouter.route(this, CartClickActionEvent())
                    }
                }
            )
        }
    }

    /**
     * The suppression covers overridePendingTransition, which is deprecated and is called only on
     * the pre-34 branch.
     */
    @Suppress("DEPRECATION")
    override fun finish() {
        super.finish()
        // Both branches play no enter animation and slide the closing screen out to the bottom;
        // overrideActivityTransition is used from API 34 (UPSIDE_DOWN_CAKE) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                R.anim.slide_out_bottom
            )
        } else {
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }
}

/**
 * These are layout dimensions for the screen. The modal and tab bottom paddings feed bottomPadding
 * in CollectionListScreen.
 */
private val COLLECTION_LIST_HORIZONTAL_PADDING = 16.dp
private val COLLECTION_LIST_SECTION_SPACING = 28.dp
private val COLLECTION_LIST_HEADER_BOTTOM_PADDING = 10.dp
private val COLLECTION_LIST_MODAL_BOTTOM_PADDING = 28.dp
private val COLLECTION_LIST_TAB_BOTTOM_PADDING = 72.dp
internal val COLLECTION_LIST_ROW_GAP = 2.dp
private val COLLECTION_LIST_OUTER_RADIUS = 16.dp
private val COLLECTION_LIST_INNER_RADIUS = 4.dp
private val COLLECTION_LIST_ROW_HORIZONTAL_PADDING = 16.dp
private val COLLECTION_LIST_ROW_VERTICAL_PADDING = 18.dp
private val COLLECTION_LIST_IMAGE_SIZE = 100.dp
private val COLLECTION_LIST_IMAGE_RADIUS = 16.dp
private val COLLECTION_LIST_TEXT_SPACING = 2.dp

/**
 * This is 86,400,000 ms, multiplied by the campaign's countdown days to size the near-expiry
 * window. The Long literals keep that product in Long arithmetic.
 */
private const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L

// Local drawables for the known Shopify collection ids.
internal val collectionDrawableById: Map<String, Int> = mapOf(
    "gid://shopify/Collection/442358825211" to R.drawable.img_collection_1,
    "gid://shopify/Collection/448291733755" to R.drawable.img_collection_9,
    "gid://shopify/Collection/442358857979" to R.drawable.img_collection_2,
    "gid://shopify/Collection/442358923515" to R.drawable.img_collection_3,
    "gid://shopify/Collection/442358989051" to R.drawable.img_collection_4,
    "gid://shopify/Collection/442359087355" to R.drawable.img_collection_5,
    "gid://shopify/Collection/442359120123" to R.drawable.img_collection_6,
    "gid://shopify/Collection/442359185659" to R.drawable.img_collection_7,
    "gid://shopify/Collection/442359218427" to R.drawable.img_collection_8,
)

/**
 * Renders the view model's collections and loading state. A null onNavigationClick means embedded
 * use: no close icon and a fixed 72dp bottom padding. A non-null handler means modal use: a close
 * icon and 28dp plus the navigation-bar inset. Each emission of navigationReselectEvents, when the
 * flow is given, scrolls to the top and re-expands the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionListScreen(
    viewModel: CollectionListViewModel,
    onCollectionClick: (String, String) -> Unit,
    onNavigationClick: (() -> Unit)?,
    onCartClick: () -> Unit,
    navigationReselectEvents: Flow<Unit>? = null,
) {
    // The initial values are an empty list and loading true, so the first frame shows the spinner
    // until the LiveData delivers.
    val collections by viewModel.collections.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(true)
    viewModel.error.observeAsState(null)
    // Colors are resolved from theme attributes on each composition, so they follow the theme in
    // effect.
    val listBackground = getThemeColor(com.fendebex.commons.R.attr.neutral100)
    val rowBackground = getThemeColor(com.fendebex.commons.R.attr.neutral200)
    val textColor = getThemeColor(com.fendebex.commons.R.attr.SBTextColor)
    val iconColor = getThemeColor(com.fendebex.commons.R.attr.defaultHighlightColor)
    val descriptionColor = getThemeColor(com.fendebex.commons.R.attr.neutral800)
    val borderColor = getThemeColor(com.fendebex.commons.R.attr.neutral300)
    val listState = rememberLazyListState()
    val topAppBarState = rememberTopAppBarState()
    // The large bar collapses as the list scrolls up and expands again only at the top; its
    // nested-scroll connection is attached to the Scaffold below.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(topAppBarState)
    val context = LocalContext.current
    // This is recomputed from the current time on every recomposition; a null result leaves out
    // the banner item.
    val campaignCounterEndTime = getEligibleCampaignCounterEndTime(context)
    // Example: modal use with a 48dp navigation bar gives 28 + 48 = 76dp of bottom content
    // padding. Embedded use gives 72dp with no inset added.
    val bottomPadding = if (onNavigationClick != null) {
        COLLECTION_LIST_MODAL_BOTTOM_PADDING + WindowInsets.navigationBars
            .asPaddingValues()
            .calculateBottomPadding()
    } else {
        COLLECTION_LIST_TAB_BOTTOM_PADDING
    }

    // The effect is keyed on the flow, so a different flow restarts collection. collectLatest
    // cancels an unfinished scroll when another reselect arrives, and a null flow collects
    // nothing.
    LaunchedEffect(navigationReselectEvents) {
        navigationReselectEvents
            ?.collectLatest {
                listState.animateScrollToItem(0)
                // A height offset of 0 is the fully expanded state, so the large title comes back
                // along with the scroll to the first item.
                topAppBarState.heightOffset = 0f
            }
    }

    // The nested-scroll connection sits on a parent of the list, so the list's scroll deltas reach
    // the top bar's scroll behavior.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(listBackground)
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        containerColor = listBackground,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.MAIN_SETTINGS_MENU_ITEM_SHOP),
                variant = FendebexTopAppBarVariant.Large,
                colors = FendebexTopAppBarColors(
                    listBackground,
                    borderColor,
                    textColor,
                    textColor,
                    iconColor,
                    Color.Transparent,
                    Color.Transparent,
                ),
                scrollBehavior = scrollBehavior,
                navigationType = when {
                    // The close icon appears only when a handler exists; without one the bar shows
                    // no navigation icon.
                    onNavigationClick != null -> FendebexTopAppBarNavigationType.Close
                    else -> FendebexTopAppBarNavigationType.None
                },
                onNavigationClick = onNavigationClick,
                actions = {
                    CartBadgeActionView(onCartClick)
                },
            )
        },
    ) { padding ->
        if (loading && collections.isEmpty()) {
            // The spinner shows only while loading with nothing to show. A reload that already has
            // collections keeps the list on screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = textColor)
            }
        } else {
            // Used for collections without their own drawable.
            val fallbackCollectionDrawables = listOf(
                R.drawable.img_collection_1,
                R.drawable.img_collection_2,
                R.drawable.img_collection_3,
                R.drawable.img_collection_4,
                R.drawable.img_collection_5,
                R.drawable.img_collection_6,
                R.drawable.img_collection_7,
                R.drawable.img_collection_8,
                R.drawable.img_collection_9,
            )
            // Scaffold padding keeps the content below the top bar, and the horizontal padding
            // insets every item. The bottom contentPadding lets the last row scroll clear of the
            // bottom edge.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = COLLECTION_LIST_HORIZONTAL_PADDING),
                state = listState,
                contentPadding = PaddingValues(bottom = bottomPadding),
            ) {
                // The banner is the first item, above the header, and exists only when a countdown
                // end time qualified.
                if (campaignCounterEndTime != null) {
                    item {
                        CampaignBanner(campaignCounterEndTime)
                    }
                }

                item {
                    Text(
                        text = stringResource(R.string.SHOP_COLLECTIONS_SECTION_TITLE),
                        modifier = Modifier.padding(bottom = COLLECTION_LIST_HEADER_BOTTOM_PADDING),
                        color = descriptionColor,
                        style = FendebexTypography.bodyMedium.copy(
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                        ),
                    )
                }
                // A known id uses its own drawable; any other id cycles the fallback list by index
                // % 9. For example, index 10 gives 10 % 9 = 1, which is img_collection_2. The
                // click passes the id and the server title.
                itemsIndexed(collections) { index, item ->
                    CollectionRow(
                        title = localizedCollectionTitle(item.id, item.title),
                        description = localizedCollectionDescription(item.id, item.description),
                        imageRes = collectionDrawableById[item.id]
                            ?: fallbackCollectionDrawables[index % fallbackCollectionDrawables.size],
                        index = index,
                        count = collections.size,
                        backgroundColor = rowBackground,
                        titleColor = textColor,
                        descriptionColor = descriptionColor,
                        onClick = {
                            onCollectionClick(item.id, item.title)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Embeds the inflated cart-badge View layout in the top bar's actions at a 48dp size.
 */
@Composable
private fun CartBadgeActionView(onCartClick: () -> Unit) {
    val context = LocalContext.current
    AndroidView(
        modifier = Modifier.size(48.dp),
        factory = {
            LayoutInflater.from(context).inflate(com.shopify.sample.R.layout.cart_badge_view, null, false)
                .apply {
                    // factory runs only when the view is created, while update runs on
                    // recomposition and re-sets the listener. That way a newer onCartClick
                    // replaces the one captured at creation.
                    setOnClickListener { onCartClick() }
                }
        },
        update = { view ->
            view.setOnClickListener { onCartClick() }
        },
    )
}

/**
 * Draws one clickable rounded row: a 100dp cropped image, a 16dp gap, then the title and up to two
 * lines of description. index and count are used only to pick the corner shape.
 */
@Composable
private fun CollectionRow(
    title: String,
    description: String?,
    imageRes: Int,
    index: Int,
    count: Int,
    backgroundColor: Color,
    titleColor: Color,
    descriptionColor: Color,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = collectionRowShape(index, count),
        color = backgroundColor,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = COLLECTION_LIST_ROW_HORIZONTAL_PADDING,
                    vertical = COLLECTION_LIST_ROW_VERTICAL_PADDING,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = null,
                modifier = Modifier
                    .size(COLLECTION_LIST_IMAGE_SIZE)
                    .clip(RoundedCornerShape(COLLECTION_LIST_IMAGE_RADIUS)),
                contentScale = ContentScale.Crop,
            )

            Spacer(modifier = Modifier.width(16.dp))

            // weight(1f) gives the text column the width left after the image and spacer, so long
            // text wraps inside the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(COLLECTION_LIST_TEXT_SPACING),
            ) {
                Text(
                    text = title,
                    color = titleColor,
                    style = FendebexTypography.titleLargeNormal,
                )
                // A null, empty or whitespace-only description is skipped, which leaves only the
                // title in the column.
                if (!description.isNullOrBlank()) {
                    Text(
                        text = description,
                        color = descriptionColor,
                        style = FendebexTypography.bodyMedium,
                        maxLines = 2,
                    )
                }
            }

        }
    }
}

/**
 * Returns the active campaign's end time only when every gate passes. The gates are: a campaign
 * exists, a discount campaign is available, the status check returns true, the campaign is a
 * countdown, its badge title is usable, an end time exists, and that end falls within
 * countdownDays days from now. Any failed gate returns null.
 */
private fun getEligibleCampaignCounterEndTime(context: Context): Long? {
    val campaign = MarketingCampaign.activeCampaign ?: return null
    val badgeTitle = campaign.getBadgeTitle(context)?.trim()
    // A badge title that is empty after trimming, equals the text null in any case, or contains
    // <null> is treated as missing.
    val showBadgeTitle = !badgeTitle.isNullOrEmpty() &&
        !badgeTitle.equals("null", ignoreCase = true) &&
        !badgeTitle.contains("<null>", ignoreCase = true)
    return if (MarketingCampaign.isAnyDiscountCampaignAvailable() &&
        MarketingCampaign.getMarketingCampaignActiveStatus(
            context,
            campaign.getDiscountUnVeiledTitle(context),
        ) == true &&
        campaign.isCountdown &&
        showBadgeTitle
    ) {
        val endTime = campaign.getEndTimeForCampaign() ?: return null
        val remainingMillis = endTime - System.currentTimeMillis()
        // Example: countdownDays 3 gives a window of 3 × 86,400,000 = 259,200,000 ms. With
        // 100,000,000 ms remaining the campaign qualifies; with 300,000,000 ms, or with the end
        // already passed, it does not. A null or negative countdownDays gives false.
        val isCloseToExpire = campaign.countdownDays?.toInt()?.let { countdownDays ->
            countdownDays >= 0 &&
                remainingMillis > 0 &&
                remainingMillis <= countdownDays * MILLIS_PER_DAY
        } ?: false
        if (isCloseToExpire) endTime else null
    } else {
        null
    }
}

/**
 * Shows the countdown as a platform TextView handed to DetailsScreenDiscountCounter. It is built
 * once in factory with no update block, so a different campaignEndTime does not reach a view that
 * already exists.
 */
@Composable
private fun CampaignBanner(campaignEndTime: Long) {
    val context = LocalContext.current
    val density = context.resources.displayMetrics.density
    // Pixel sizes come from density and are truncated by toInt. At density 2.75, 16dp becomes 44px
    // and 50dp becomes 137.5, which truncates to 137px.
    val horizontalPaddingPx = (16 * density).toInt()
    val minimumHeightPx = (50 * density).toInt()
    val campaignTextColor = getThemeColor(com.fendebex.commons.R.attr.SBTextColor).toArgb()
    val fallbackBackgroundColor = getThemeColor(com.fendebex.commons.R.attr.bg_shop_main_list).toArgb()

    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            // Adds the section spacing below the banner only while it takes up space.
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // The spacing is 28dp rounded to pixels. A GONE view measures 0 high, so a hidden
                // banner leaves no gap above the header.
                val extraBottomPadding = if (placeable.height > 0) {
                    COLLECTION_LIST_SECTION_SPACING.roundToPx()
                } else {
                    0
                }
                layout(placeable.width, placeable.height + extraBottomPadding) {
                    placeable.placeRelative(0, 0)
                }
            },
        factory = {
            TextView(context).apply {
                // The banner starts hidden. Among the calls made here, only startCounter receives
                // the view, so it is the one that can show it.
                visibility = View.GONE
                minimumHeight = minimumHeightPx
                gravity = Gravity.CENTER
                setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0)
                // The text size is given in pixels from the dimension resource, so it is not
                // scaled a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_small))
                setTextColor(campaignTextColor)
                // The theme color is set first, then replaced by the campaign's half-opacity color
                // whenever a campaign is active.
                setBackgroundColor(fallbackBackgroundColor)
                MarketingCampaign.activeCampaign?.let { campaign ->
                    setBackgroundColor(campaign.getHalfOpacityColor())
                }
                DetailsScreenDiscountCounter.startCounter(this, campaignEndTime)
            }
        },
    )
}

/**
 * Known collection ids map to local string resources, and any other id keeps the server title. The
 * same id set appears in collectionDrawableById and localizedCollectionDescription, so adding a
 * collection means updating all three.
 */
@Composable
internal fun localizedCollectionTitle(id: String, defaultTitle: String): String {
    return when (id) {
        "gid://shopify/Collection/442358825211" -> stringResource(R.string.SHOP_COLLECTION_WAVE_TITLE)
        "gid://shopify/Collection/442358857979" -> stringResource(R.string.SHOP_COLLECTION_PULSE_TITLE)
        "gid://shopify/Collection/442358923515" -> stringResource(R.string.SHOP_COLLECTION_CORE2_TITLE)
        "gid://shopify/Collection/442358989051" -> stringResource(R.string.SHOP_COLLECTION_SPARK_TITLE)
        "gid://shopify/Collection/442359087355" -> stringResource(R.string.SHOP_COLLECTION_MINUENDO_TITLE)
        "gid://shopify/Collection/442359120123" -> stringResource(R.string.SHOP_COLLECTION_MUSIC_TECH_TITLE)
        "gid://shopify/Collection/442359185659" -> stringResource(R.string.SHOP_COLLECTION_PLAYTRONICA_TITLE)
        "gid://shopify/Collection/442359218427" -> stringResource(R.string.SHOP_COLLECTION_MERCH_TITLE)
        "gid://shopify/Collection/448291733755" -> stringResource(R.string.SHOP_COLLECTION_WAVE_PRO_TITLE)
        else -> defaultTitle
    }
}

/**
 * Uses the same ids as the title lookup. For other ids the server description passes through, and
 * a null stays null, so CollectionRow hides the line.
 */
@Composable
internal fun localizedCollectionDescription(id: String, defaultDescription: String?): String? {
    return when (id) {
        "gid://shopify/Collection/442358825211" -> stringResource(R.string.SHOP_COLLECTION_WAVE_SUBTITLE)
        "gid://shopify/Collection/442358857979" -> stringResource(R.string.SHOP_COLLECTION_PULSE_SUBTITLE)
        "gid://shopify/Collection/442358923515" -> stringResource(R.string.SHOP_COLLECTION_CORE2_SUBTITLE)
        "gid://shopify/Collection/442358989051" -> stringResource(R.string.SHOP_COLLECTION_SPARK_SUBTITLE)
        "gid://shopify/Collection/442359087355" -> stringResource(R.string.SHOP_COLLECTION_MINUENDO_SUBTITLE)
        "gid://shopify/Collection/442359120123" -> stringResource(R.string.SHOP_COLLECTION_MUSIC_TECH_SUBTITLE)
        "gid://shopify/Collection/442359185659" -> stringResource(R.string.SHOP_COLLECTION_PLAYTRONICA_SUBTITLE)
        "gid://shopify/Collection/442359218427" -> stringResource(R.string.SHOP_COLLECTION_MERCH_SUBTITLE)
        "gid://shopify/Collection/448291733755" -> stringResource(R.string.SHOP_COLLECTION_WAVE_PRO_SUBTITLE)
        else -> defaultDescription
    }
}

/**
 * Only the outer ends of the list get 16dp corners; inner edges get 4dp. With count 3, index 0 is
 * 16 on top and 4 below, index 1 is 4 and 4, and index 2 is 4 on top and 16 below. With count 1,
 * the single row gets 16 on all corners.
 */
private fun collectionRowShape(index: Int, count: Int): RoundedCornerShape {
    val topRadius = if (index == 0) COLLECTION_LIST_OUTER_RADIUS else COLLECTION_LIST_INNER_RADIUS
    val bottomRadius = if (index == count - 1) COLLECTION_LIST_OUTER_RADIUS else COLLECTION_LIST_INNER_RADIUS
    return RoundedCornerShape(
        topStart = topRadius,
        topEnd = topRadius,
        bottomEnd = bottomRadius,
        bottomStart = bottomRadius,
    )
}
