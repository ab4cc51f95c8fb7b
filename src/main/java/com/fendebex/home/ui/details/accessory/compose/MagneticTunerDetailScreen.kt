/*
 * Builds a product detail screen for magnetic tuning accessories. It has a top app bar that closes
 * the screen, a lazy scrolling body and a purchase bar at the bottom. The caller passes in every
 * value and callback, so the only state held here is the top bar's scroll state. The body shows an
 * optional campaign banner and a video card, then a description and a horizontal gallery for
 * mounts and another pair for clips. Every gallery card and its inner button call the same shop
 * callback, while the bottom bar's button calls the buy callback.
 */
package com.fendebex.home.ui.details.accessory.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsIgnoringVisibility
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.commons.util.snackbar_manager.snackbarBottomControl
import com.fendebex.home.R as HomeR
import com.fendebex.home.ui.details.accessory.data.MagneticTunerCampaign
import com.fendebex.home.ui.details.accessory.model.AccessoryModel

/**
 * Nothing shown changes without new arguments, because all data comes in as parameters and all
 * events go out through the lambdas. A null campaign removes the banner item, and a null priceText
 * removes the middle price column from the bottom bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagneticTunerDetailScreen(
    mounts: List<AccessoryModel>,
    clips: List<AccessoryModel>,
    campaign: MagneticTunerCampaign?,
    isVideoLoading: Boolean,
    priceText: String?,
    onClose: () -> Unit,
    onVideoClick: () -> Unit,
    onShopClick: () -> Unit,
    onBuyClick: () -> Unit,
) {
    // The top bar and the Scaffold container both use this color, so the bar matches the page body
    // behind it.
    val backgroundColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral200)
    // The pinned behavior keeps the bar in place while the list scrolls. The nestedScroll modifier
    // on the Scaffold is what sends the list's scroll events to this behavior; without it the bar
    // never sees them.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // The content padding is applied to the list and also consumed there, so descendants that add
    // window insets padding do not pad a second time for the same system bars.
    Scaffold(
        modifier =
            Modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                stringResource(R.string.TUNING_ACCESSORIES_TITLE),
                FendebexTopAppBarVariant.Small,
                FendebexTopAppBarDefaults.colors(backgroundColor),
                scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onClose,
            )
        },
        bottomBar = {
            MagneticTunerShopBar(priceText, onBuyClick)
        },
        containerColor = backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { padding ->
        LazyColumn(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .consumeWindowInsets(padding),
            contentPadding = PaddingValues(bottom = 40.dp),
        ) {
            // The banner exists only for a non-null campaign, so the list has one item fewer when
            // no campaign is running.
            if (campaign != null) {
                // Stable string keys let the LazyColumn keep each item's state and the scroll
                // position when the banner appears or disappears above the others.
                item(key = "campaign") {
                    // The clip comes before the background so the fill takes the 50.dp rounded
                    // shape. The padding comes after the background so the text sits inset inside
                    // the filled area.
                    Text(
                        text = campaign.text,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .fendebexScreenHorizontalPadding()
                                .clip(RoundedCornerShape(50.dp))
                                // Gradient background when the campaign has one, plain color otherwise
                                .then(
                                    campaign.gradient?.let { Modifier.background(it.brush()) }
                                        ?: Modifier.background(Color(campaign.color)),
                                )
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = FendebexTypography.bodySemiBold,
                    )
                }
            }
            // The loading flag is inverted into enabled, so isVideoLoading = true turns off taps
            // on the video card while it still shows.
            item(key = "video") {
                MagneticTunerVideo(!isVideoLoading, onVideoClick)
            }
            item(key = "intro") {
                MagneticTunerDescription(
                    title = stringResource(R.string.MAGNETIC_TUNING_INTRO_TITLE),
                    body = stringResource(R.string.MAGNETIC_TUNING_INTRO_DESCRIPTION),
                )
            }
            // Each description item is followed by its gallery item. Both galleries get the same
            // onShopClick, so a tap on any card leads to one shop action and not to a per-item
            // one.
            item(key = "mountsDescription") {
                MagneticTunerDescription(
                    title = stringResource(R.string.MAGNETIC_TUNING_MOUNTS_TITLE),
                    body = stringResource(R.string.MAGNETIC_TUNING_MOUNTS_DESCRIPTION),
                )
            }
            item(key = "mountsGallery") {
                MagneticTunerGallery(mounts, onShopClick)
            }
            item(key = "clipsDescription") {
                MagneticTunerDescription(
                    title = stringResource(R.string.MAGNETIC_TUNING_CLIPS_TITLE),
                    body = stringResource(R.string.MAGNETIC_TUNING_CLIPS_DESCRIPTION),
                )
            }
            item(key = "clipsGallery") {
                MagneticTunerGallery(clips, onShopClick)
            }
        }
    }
}

/**
 * Draws a rounded card with a thumbnail and a centered play icon. Both images have null
 * descriptions, so accessibility services read only the Box's own description and expose it as a
 * button. Horizontal padding comes before aspectRatio, so the 16:9 height is taken from the width
 * left after padding. The clip comes before clickable, so the touch ripple stays inside the
 * rounded shape.
 */
@Composable
private fun MagneticTunerVideo(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = GalleryCardShape
    val videoDescription = stringResource(R.string.ONBOARDING_WATCH_VIDEO_BUTTON_TITLE)
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .fendebexScreenHorizontalPadding()
                .padding(top = 16.dp, bottom = 28.dp)
                .aspectRatio(VideoAspectRatio)
                .clip(shape)
                .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                .semantics(mergeDescendants = false) {
                    contentDescription = videoDescription
                },
        contentAlignment = Alignment.Center,
    ) {
        // Fit keeps the whole thumbnail visible. If the image ratio differs from 16:9, the
        // uncovered strips stay transparent, because the Box has no background.
        Image(
            painter = painterResource(id = HomeR.drawable.img_magnetic_video_thumbnail),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
        // The icon stays at 64.dp at any card width and is centered by the Box's contentAlignment.
        Image(
            painter = painterResource(id = R.drawable.ic_android_video_play_button),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
        )
    }
}

/**
 * Shared by both accessory sections and the intro. The title and body use the same neutral900
 * color with a 28.dp gap between them. Each copy() overrides only the font size and keeps the
 * other attributes of the typography style.
 */
@Composable
internal fun MagneticTunerDescription(
    title: String,
    body: String,
) {
    val textColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral900)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .fendebexScreenHorizontalPadding(),
        verticalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        Text(
            text = title,
            style =
                FendebexTypography.headlineMediumMerriweatherBold.copy(
                    fontSize = 22.sp,
                ),
            color = textColor,
        )
        Text(
            text = body,
            style =
                FendebexTypography.bodyLarge.copy(
                    fontSize = 16.sp,
                ),
            color = textColor,
        )
    }
}

/**
 * A horizontally scrolling row of fixed-size square cards. The safe-area padding limits the row
 * itself, and the 16.dp contentPadding insets the first and last cards while letting the middle
 * cards scroll through that margin. Cards are 20.dp apart.
 */
@Composable
private fun MagneticTunerGallery(
    items: List<AccessoryModel>,
    onShopClick: () -> Unit,
) {
    val buttonContentColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral900)
    val shopText = stringResource(R.string.MAIN_SETTINGS_MENU_ITEM_SHOP)
    LazyRow(
        modifier =
            Modifier
                .fillMaxWidth()
                .fendebexHorizontalSafeAreaPadding()
                .padding(top = 28.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Keys must be unique within one list, so every item in mounts or clips needs a distinct
        // strapImage resource id.
        items(items = items, key = { item -> item.strapImage }) { item ->
            Box(
                modifier =
                    Modifier
                        .size(GalleryCardSize)
                        .clip(GalleryCardShape)
                        .background(Color.White)
                        .clickable(
                            onClickLabel = shopText,
                            role = Role.Button,
                            onClick = onShopClick,
                        ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The content description falls back to inShopTitle when title is null. Crop fills
                // the 280.dp square and trims whatever overflows.
                Image(
                    painter = painterResource(id = item.strapImage),
                    contentDescription = item.title ?: item.inShopTitle,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Clearing this button's semantics leaves one accessibility action per card, the
                // Box click labeled with the shop text. A touch on the visible button still calls
                // onShopClick.
                GeneralTealButton(
                    text = shopText,
                    onClick = onShopClick,
                    modifier =
                        Modifier
                            .align(Alignment.BottomEnd)
                            .padding(12.dp)
                            .height(48.dp)
                            .clearAndSetSemantics {},
                    textColor = buttonContentColor,
                )
            }
        }
    }
}

/**
 * Draws the fixed bottom area with a thin divider, a title, a row of up to three small info texts
 * and a full-width buy button. The background is drawn before the inset padding, so the fill
 * reaches behind the navigation bar while the content sits above it. The
 * navigationBarsIgnoringVisibility variant keeps that bottom padding even when the navigation bar
 * is hidden.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MagneticTunerShopBar(
    originalPriceText: String?,
    onBuyClick: () -> Unit,
) {
    val textColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral900)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .snackbarBottomControl()
                .background(FendebexTopAppBarDefaults.themeColor(R.attr.neutral100))
                .windowInsetsPadding(
                    WindowInsets.navigationBarsIgnoringVisibility.only(WindowInsetsSides.Bottom),
                ),
    ) {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = FendebexTopAppBarDefaults.themeColor(R.attr.neutral600),
        )
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fendebexScreenHorizontalPadding()
                    .padding(top = 12.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.MAGNETIC_TUNING_TITLE),
                color = textColor,
                style = FendebexTypography.bodyMediumSemiBold.copy(fontSize = 16.sp),
            )
            // Every text in this row has weight 1f, so the row splits evenly among the texts that
            // are present, with start, center and end alignment.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.HOME_PRODUCT_ONE_YEAR_WARRANTY),
                    color = textColor,
                    style = FendebexTypography.bodySmall.copy(fontSize = 11.sp),
                )
                // With a price there are three columns, each a third of the row width after the
                // two 12.dp gaps. Without a price the warranty and money-back texts each take
                // half.
                if (originalPriceText != null) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = originalPriceText,
                        color = textColor,
                        style = FendebexTypography.bodySmall.copy(fontSize = 11.sp),
                        textAlign = TextAlign.Center,
                    )
                }
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.HOME_PRODUCT_MONEY_BACK),
                    color = textColor,
                    style = FendebexTypography.bodySmall.copy(fontSize = 11.sp),
                    textAlign = TextAlign.End,
                )
            }
            // This button is the only part of the bar that triggers a purchase. It spans the full
            // padded width of the bar.
            GeneralTealButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.HOME_PRODUCT_BUY_NOW),
                onClick = onBuyClick,
                textColor = textColor,
            )
        }
    }
}

/**
 * Used as both width and height of each gallery card, which makes the cards square.
 */
internal val GalleryCardSize = 280.dp
/**
 * Shared by the video card and the gallery cards, so both have the same corner radius.
 */
private val GalleryCardShape = RoundedCornerShape(16.dp)
/**
 * Height is width divided by this ratio, so a 320.dp wide video card is 180.dp tall.
 */
private const val VideoAspectRatio = 16f / 9f
