/*
 * Renders a learning article as a Compose screen with a collapsing-style top bar, a thumbnail,
 * title and author details, the article body in an embedded WebView, a share button and an
 * optional unlock card. The HTML body is wrapped with injected CSS, loaded into a WebView sized to
 * its content, and the Compose column does all the scrolling. The WebView's height comes from
 * JavaScript measurements sent back into the `contentHeight` state. Those measurements are
 * triggered by a page-side observer script, by timed re-checks after load, and by width changes.
 * Link taps leave the WebView through an external view intent whenever the link has a non-file
 * scheme.
 */
package com.fendebex.pulse.ui.learn.compose

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.pulse.ui.learn.learnStringResource
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.ceil

/**
 * Stacks the thumbnail, header texts, HTML body, share button and unlock card in one vertically
 * scrolling column. The scroll state also drives the top bar's container color.
 */
@Composable
fun LearnArticleScreen(
    title: String,
    metadata: String,
    featuredDescription: String,
    authorName: String,
    authorDescription: String,
    thumbnailUrl: String?,
    authorBio: String?,
    html: String,
    isLocked: Boolean,
    isLoggedIn: Boolean,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
    onAuthorClick: () -> Unit,
    onUnlockClick: () -> Unit,
    onLoginClick: () -> Unit,
    hasBottomNavigation: Boolean = false
) {
    // Theme colors are resolved once per composition and passed down explicitly, so the child
    // composables do not read theme attributes themselves.
    val pageBackground = themeColor(R.attr.neutral200)
    val unlockCardBackground = themeColor(R.attr.neutral100)
    val mutedText = themeColor(R.attr.neutral800)
    val primaryText = themeColor(R.attr.neutral900)
    val strongDivider = themeColor(R.attr.neutral300)
    val fixedControlText = Color.White
    val articleLinkText = themeColor(R.attr.defaultHighlightColor)
    val scrollState = rememberScrollState()
    // `derivedStateOf` makes this flag change only when the scroll offset crosses zero, so the top
    // bar recomposes on that transition rather than on every scrolled pixel.
    val topBarIsScrolled by remember { derivedStateOf { scrollState.value > 0 } }
    val scrollableTopAppBarState = rememberTopAppBarState()
    // The pinned behavior keeps the bar in place. Its nested scroll connection, attached to the
    // Scaffold, only reports scrolling so the bar can switch to its scrolled color.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(scrollableTopAppBarState)

    Scaffold(
        modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = "",
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    containerColor = if (topBarIsScrolled) strongDivider else pageBackground,
                    scrolledContainerColor = strongDivider,
                    titleColor = primaryText,
                    navigationIconColor = primaryText,
                    actionColor = primaryText,
                    iconContainerColor = Color.Transparent,
                    shadowColor = themeColor(R.attr.toolBarShadowBackgroundColor)
                ),
                scrollBehavior = topAppBarScrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onBackClick,
                actionIcon = R.drawable.ic_share,
                actionDescription = learnStringResource(R.string.GENERAL_ACTION_SHARE),
                onActionClick = onShareClick
            )
        },
        containerColor = pageBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(
                    bottom = if (hasBottomNavigation) {
                        // With a bottom navigation bar present, the shared main-navigation spacing
                        // keeps the last content above that bar.
                        learnMainNavigationBottomContentSpacing
                    } else {
                        // Without bottom navigation, the screen's own 16.dp edge padding ends the
                        // scroll content.
                        LearnArticleScreenPadding
                    }
                ),
            verticalArrangement = Arrangement.spacedBy(LearnArticleSectionSpacing)
        ) {
            // The thumbnail applies its own horizontal padding, so it sits outside the padded
            // inner column.
            LearnArticleThumbnail(thumbnailUrl = thumbnailUrl)

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LearnArticleScreenPadding),
                verticalArrangement = Arrangement.spacedBy(LearnArticleSectionSpacing)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(LearnArticleSectionSpacing)) {
                    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Title, metadata, description and author are spaced 16.dp apart, tighter
                        // than the 28.dp spacing between sections.
                        Text(
                            text = title,
                            style = FendebexTypography.headlineMediumMerriweatherBold,
                            color = primaryText
                        )
                        LearnContentMeta(
                            metadataText = metadata,
                            iconRes = com.fendebex.pulse.R.drawable.ic_article,
                            color = mutedText,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // A blank description is skipped entirely, so it leaves no empty gap from
                        // the spacedBy arrangement.
                        if (featuredDescription.isNotBlank()) {
                            Text(
                                text = featuredDescription,
                                style = FendebexTypography.bodyLarge.copy(
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                ),
                                color = primaryText
                            )
                        }
                        // The author row appears when at least one of name or description has
                        // text. `authorBio` is passed through as the image url.
                        if (authorName.isNotBlank() || authorDescription.isNotBlank()) {
                            LearnDetailAuthor(
                                name = authorName,
                                description = authorDescription,
                                imageUrl = authorBio,
                                nameColor = primaryText,
                                descriptionColor = mutedText,
                                onClick = onAuthorClick,
                                style = FendebexTypography.bodyLarge.copy(
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            )
                        }
                    }

                    // Blank HTML creates no WebView at all.
                    if (html.isNotBlank()) {
                        LearnArticleHtml(
                            html = html,
                            textColor = primaryText,
                            subtitleColor = mutedText,
                            linkColor = articleLinkText
                        )
                    }
                }

                // The share button reuses `onShareClick`, the same callback as the top bar action.
                LearnShareButton(
                    backgroundColor = fixedControlText,
                    contentColor = articleLinkText,
                    onClick = onShareClick
                )
            }

            // The card is hidden only when the article is both locked and the user is logged in.
            // In every other combination it is shown, and it receives `isLocked` to pick its
            // content.
            if (!isLocked || !isLoggedIn) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = LearnArticleScreenPadding),
                    contentAlignment = Alignment.Center
                ) {
                    // The max width stops the card from stretching on wide screens. `fillMaxWidth`
                    // still fills narrower ones.
                    LearnUnlockCard(
                        isLocked = isLocked,
                        titleColor = primaryText,
                        textColor = mutedText,
                        cardColor = unlockCardBackground,
                        onUnlockClick = onUnlockClick,
                        onLoginClick = onLoginClick,
                        modifier = Modifier
                            .widthIn(max = LearnArticleUnlockMaxWidth)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Shows a rounded, fixed-ratio thumbnail box with a centered placeholder icon that is covered once
 * the remote image reports it has loaded.
 */
@Composable
private fun LearnArticleThumbnail(thumbnailUrl: String?) {
    // Keyed on the url, so a new url resets the flag to false and the placeholder returns until
    // the new image loads.
    var thumbnailLoaded by remember(thumbnailUrl) { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LearnArticleScreenPadding)
            .clip(LearnArticleThumbnailShape)
            .background(themeColor(R.attr.neutral600))
            .aspectRatio(LearnArticleThumbnailAspectRatio),
        contentAlignment = Alignment.TopStart
    ) {
        // The image is drawn first and the placeholder after it, so while the placeholder is
        // visible it paints on top.
        LearnRemoteImage(
            url = thumbnailUrl,
            modifier = Modifier.fillMaxSize(),
            onLoadStateChanged = { thumbnailLoaded = it }
        )
        // Placeholder stays visible until the remote image has loaded.
        if (!thumbnailLoaded) {
            Image(
                painter = painterResource(com.fendebex.pulse.R.drawable.ic_learn_thumbnail_placeholder),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(104.dp)
            )
        }
    }
}

/**
 * Hosts the article HTML in a WebView whose Compose height follows JavaScript measurements of the
 * rendered body. Loads, reloads and cleanup are all tied to the composable's lifecycle.
 */
@Composable
private fun LearnArticleHtml(
    html: String,
    textColor: Color,
    subtitleColor: Color,
    linkColor: Color,
    modifier: Modifier = Modifier
) {
    // In inspection mode, as in Compose previews, only a fixed line of text is drawn and no
    // WebView is created.
    if (LocalInspectionMode.current) {
        Text(
            text = "Article body preview",
            modifier = modifier,
            style = FendebexTypography.bodyLarge.copy(fontSize = 16.sp),
            color = textColor
        )
        return
    }

    val context = LocalContext.current
    // The height starts at 1 rather than 0 so the AndroidView has a non-empty size and gets laid
    // out. It resets whenever the HTML changes.
    var contentHeight by remember(html) { mutableIntStateOf(1) }
    // The full document is rebuilt only when the HTML or one of the colors changes. A new string
    // is what makes `update` reload the page.
    val articleDocument = remember(html, textColor, subtitleColor, linkColor) {
        buildLearnArticleDocument(
            html = html,
            textColor = textColor,
            subtitleColor = subtitleColor,
            linkColor = linkColor
        )
    }

    // Shared between the scheduler, `runScheduledMeasurement` and `onRelease`, this list holds
    // only the delayed checks that have not yet run, so all of them can be cancelled together.
    val pendingHeightChecks = remember {
        ArrayList<Runnable>()
    }
    // Measures the bottom of the body's contents plus the current scroll offset, in CSS pixels,
    // using the same formula as the observer script.
    val measureContentHeight = { webView: WebView ->
        webView.evaluateJavascript(
            "(function() { var r = document.createRange(); r.selectNodeContents(document.body); return r.getBoundingClientRect().bottom + window.scrollY; })();"
        ) { result ->
            val measuredHeight = result
                ?.trim()
                ?.trim('"')
                ?.toFloatOrNull()
                ?.let { ceil(it).toInt() }
                ?: 0

            // A missing or non-numeric result becomes 0 and is ignored, and an unchanged value is
            // skipped to avoid needless recomposition. For example, a result of "812.3" is
            // unquoted, parsed, and rounded up to 813, which then becomes the view height in dp.
            if (measuredHeight > 0 && measuredHeight != contentHeight) {
                contentHeight = measuredHeight
            }
        }
    }
    // The factory, client and bridge are created once, so they read the lambda through this state
    // to always call the latest one.
    val currentMeasureContentHeight = rememberUpdatedState(measureContentHeight)
    // Re-measures a few times after load, since fonts and images can change the height late.
    val heightCheckScheduler = rememberUpdatedState { view: WebView ->
        pendingHeightChecks.forEach(view::removeCallbacks)
        // Cancelling and clearing the earlier checks first means a new load or width change
        // restarts the whole schedule instead of stacking a second set.
        pendingHeightChecks.clear()
        // With the configured delays, each trigger queues six measurements spread from immediately
        // up to three seconds later.
        LearnArticleInitialHeightCheckDelays.forEach { delayMillis ->
            lateinit var measurement: Runnable
            // `lateinit` lets the runnable refer to itself, so it can remove its own entry from
            // the pending list when it runs.
            measurement = Runnable {
                runScheduledMeasurement(pendingHeightChecks, measurement, view, currentMeasureContentHeight)
            }
            pendingHeightChecks += measurement
            // `postDelayed` runs the check on the WebView's UI thread, and `onRelease` can cancel
            // it with `removeCallbacks`.
            view.postDelayed(measurement, delayMillis)
        }
    }
    // Remembered once so that `onRelease` removes exactly the same listener instance that the
    // factory added.
    val layoutChangeListener = remember {
        View.OnLayoutChangeListener { view, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) {
                // Only a width change reflows the text. Changing only the view's height, which
                // happens whenever `contentHeight` is applied, does not start another round of
                // checks.
                heightCheckScheduler.value((view as WebView))
            }
        }
    }

    AndroidView(
        modifier = modifier.height(contentHeight.coerceAtLeast(1).dp),
        factory = {
            WebView(context).apply {
                // The bridge keeps only a weak reference, so the JavaScript interface object does
                // not itself keep the WebView alive.
                val webViewReference = WeakReference(this)
                // The page script calls this bridge whenever the document height changes.
                addJavascriptInterface(
                    LearnArticleHeightBridge {
                        webViewReference.get()?.let { webView ->
                            webView.post {
                                // The attached check skips callbacks that arrive after the view
                                // has left the window.
                                if (webView.isAttachedToWindow) {
                                    currentMeasureContentHeight.value(webView)
                                }
                            }
                        }
                    },
                    LearnArticleHeightBridgeName
                )
                // `WRAP_CONTENT` is only the initial request. The AndroidView modifier's explicit
                // height is what fixes the final size.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // A transparent background lets the page color show through, matching the
                // `background: transparent` rule in the injected CSS.
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                overScrollMode = WebView.OVER_SCROLL_NEVER
                // All scrolling is left to the surrounding Compose column, so the WebView never
                // scrolls on its own or takes part in nested scrolling.
                isNestedScrollingEnabled = false
                // JavaScript is required both for the height measurement and for the observer
                // script.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                addOnLayoutChangeListener(layoutChangeListener)
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        view?.let {
                            // The observer is injected after every finished load. The script's
                            // window flag prevents a second install within the same page.
                            it.evaluateJavascript(LearnArticleHeightObserverScript, null)
                            // Timed checks also run after load, since fonts and images can change
                            // the height late.
                            heightCheckScheduler.value(it)
                        }
                    }

                    // Returning true means the link was handed to another app. Returning false
                    // lets the WebView load it itself.
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean = context.openArticleLink(request.url)

                    // This overload is kept for older platform versions that still call the
                    // url-string variant.
                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean = context.openArticleLink(Uri.parse(url))
                }
            }
        },
        onRelease = { webView ->
            webView.removeOnLayoutChangeListener(layoutChangeListener)
            pendingHeightChecks.forEach(webView::removeCallbacks)
            pendingHeightChecks.clear()
            webView.removeJavascriptInterface(LearnArticleHeightBridgeName)
            webView.stopLoading()
            webView.destroy()
        },
        update = { webView ->
            if (webView.tag != articleDocument) {
                // The tag remembers which document is loaded, so recompositions with the same
                // document do not reload the page.
                webView.tag = articleDocument
                // The old height is dropped before loading new content, so the previous article's
                // height is not shown for the new one.
                contentHeight = 1
                // The asset base URL lets the relative font urls in the injected CSS, such as
                // `inter_w400.ttf`, resolve against the app's assets folder.
                webView.loadDataWithBaseURL(
                    "file:///android_asset/",
                    articleDocument,
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        }
    )
}

/**
 * Sends a tapped link to an external handler. It returns false for links without a scheme or with
 * the file scheme, so the WebView keeps those, and for links no installed app can open. An https
 * link with a matching browser returns true.
 */
private fun Context.openArticleLink(uri: Uri): Boolean {
    if (uri.scheme.isNullOrBlank() || uri.scheme.equals("file", ignoreCase = true)) {
        return false
    }

    return try {
        // Called on a non-Activity context, this could require `FLAG_ACTIVITY_NEW_TASK`. Here it
        // relies on the context captured from composition.
        startActivity(Intent(Intent.ACTION_VIEW, uri))
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}

/**
 * Inserts a style block with the theme colors into the HTML. It tries an existing head tag first,
 * then an existing html tag, and otherwise wraps the fragment in a full document.
 */
private fun buildLearnArticleDocument(
    html: String,
    textColor: Color,
    subtitleColor: Color,
    linkColor: Color
): String {
    val textHex = textColor.toCssHex()
    val subtitleHex = subtitleColor.toCssHex()
    val linkHex = linkColor.toCssHex()
    val styles = "<style>" + """
        @font-face { font-family: 'Inter'; src: url('inter_w400.ttf'); font-weight: 400; }
        @font-face { font-family: 'Inter'; src: url('inter_w600.ttf'); font-weight: 600; }
        @font-face { font-family: 'Inter'; src: url('inter_w700.ttf'); font-weight: 700; }
        * { box-sizing: border-box; }
        html, body { margin: 0; padding: 0; overflow-x: hidden; background: transparent; }
        body { color: $textHex; font-family: 'Inter', sans-serif; font-size: 16px; line-height: 1.4; }
        a { color: $linkHex; }
        p { margin: 0 0 16px; font-size: 16px; font-weight: 400; line-height: 1.4; }
        p.first { font-weight: 600; }
        h1 { margin: 28px 0 12px; font-size: 28px; line-height: 1.2; font-weight: 700; }
        h2 { margin: 32px 0 12px; font-size: 22px; line-height: 1.25; font-weight: 700; }
        h3, h4 { margin: 24px 0 12px; font-size: 16px; line-height: 1.4; font-weight: 700; }
        ul, ol { margin: 24px 0; padding-left: 24px; }
        li { margin: 0; padding-left: 0; line-height: 1.4; }
        blockquote { margin: 24px 0; padding: 0 0 0 16px; border-left: 2px solid $linkHex; color: $textHex; font-size: 16px; font-style: italic; line-height: 1.4; }
        img { max-width: 100%; height: auto; border-radius: 8px; margin: 8px 0; }
        table { width: 100%; margin: 24px 0; border-collapse: collapse; table-layout: fixed; }
        th, td { padding: 8px 4px; border-bottom: 1px solid $subtitleHex; text-align: left; font-size: 14px; line-height: 1.35; overflow-wrap: anywhere; }
        th { font-weight: 700; }
        td { font-weight: 400; }
        hr { margin: 24px 0; border: 0; border-top: 1px solid $subtitleHex; }
    """.trimIndent() + "</style>"

    // Trimming keeps leading whitespace out of the wrapped body.
    val trimmedHtml = html.trim()
    // The `\b` keeps `<header>` from matching as a head tag, because no word boundary follows
    // "head" there.
    val headTagRegex = Regex("<head\\b[^>]*>", RegexOption.IGNORE_CASE)
    val htmlTagRegex = Regex("<html\\b[^>]*>", RegexOption.IGNORE_CASE)
    // Inject the styles into an existing head, else into a new head after <html>, else wrap the fragment.
    headTagRegex.find(trimmedHtml)?.let { match ->
        return trimmedHtml.replaceRange(match.range.last + 1, match.range.last + 1, styles)
    }
    // For a document with an html tag but no head, a new head holding only the styles is inserted
    // directly after the html tag.
    htmlTagRegex.find(trimmedHtml)?.let { match ->
        return trimmedHtml.replaceRange(
            match.range.last + 1,
            match.range.last + 1,
            "<head>$styles</head>"
        )
    }
    // Only this fragment case adds the viewport meta tag. For example, "<p>Hi</p>" becomes a full
    // document with that meta tag, the styles in the head, and the paragraph as the body.
    return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + styles +
        "</head><body>" + trimmedHtml + "</body></html>"
}

/**
 * Drops the alpha channel and prints six uppercase hex digits. A `Locale.US` format keeps the
 * digits ASCII on every device. For example, ARGB 0x80FF0000 is masked to 0xFF0000 and becomes
 * "#FF0000".
 */
private fun Color.toCssHex(): String = String.format(
    Locale.US,
    "#%06X",
    toArgb() and 0x00FFFFFF
)

/**
 * The same name registers the Kotlin interface and is referenced inside the observer script, so
 * the two must stay identical.
 */
private const val LearnArticleHeightBridgeName = "LearnArticleHeightBridge"

/**
 * The page-side observer recomputes the body height on resize, DOM mutation and load, and calls
 * the bridge only when the value differs from the last one it reported. The bridge call carries no
 * height, so Kotlin measures again itself. ResizeObserver is used only when the page supports it,
 * while the MutationObserver is always attached, and the observers stored on window double as the
 * install guard.
 */
private val LearnArticleHeightObserverScript = """
    (function() {
        if (window.__fendebexLearnHeightObserver) return;

        var lastHeight = -1;
        var reportHeight = function() {
            var height = 0;
            if (document.body) {
                var r = document.createRange();
                r.selectNodeContents(document.body);
                height = r.getBoundingClientRect().bottom + window.scrollY;
            }
            if (height === lastHeight) return;
            lastHeight = height;
            if (window.$LearnArticleHeightBridgeName &&
                window.$LearnArticleHeightBridgeName.onHeightChanged) {
                window.$LearnArticleHeightBridgeName.onHeightChanged();
            }
        };

        var resizeObserver = null;
        if (window.ResizeObserver) {
            resizeObserver = new ResizeObserver(reportHeight);
            resizeObserver.observe(document.documentElement);
            if (document.body) resizeObserver.observe(document.body);
        }

        var mutationObserver = new MutationObserver(reportHeight);
        mutationObserver.observe(document.documentElement, {
            attributes: true,
            characterData: true,
            childList: true,
            subtree: true
        });
        window.addEventListener('load', reportHeight);
        reportHeight();
        window.__fendebexLearnHeightObserver = {
            resizeObserver: resizeObserver,
            mutationObserver: mutationObserver
        };
    })();
""".trimIndent()

/**
 * Runs one scheduled height check. It first removes its own runnable from the pending list, so the
 * list holds only checks still waiting, and then measures only if the view is still attached.
 */
private fun runScheduledMeasurement(
    pendingMeasurements: MutableList<Runnable>,
    measurement: Runnable,
    webView: WebView,
    measureContentHeight: State<(WebView) -> Unit>
) {
    pendingMeasurements.remove(measurement)
    if (webView.isAttachedToWindow) {
        measureContentHeight.value(webView)
    }
}

/**
 * Resolves a theme color attribute through the shared top bar defaults helper.
 */
@Composable
private fun themeColor(attr: Int): Color = FendebexTopAppBarDefaults.themeColor(attr)

private val LearnArticleThumbnailShape = RoundedCornerShape(16.dp)
private val LearnArticleScreenPadding = 16.dp
private val LearnArticleSectionSpacing = 28.dp
private val LearnArticleUnlockMaxWidth = 648.dp
/**
 * Delays in milliseconds for the re-measurements queued after each load or width change.
 */
private val LearnArticleInitialHeightCheckDelays = longArrayOf(0L, 150L, 400L, 800L, 1_600L, 3_000L)
private const val LearnArticleThumbnailAspectRatio = 1.7788461f
