package com.fendebex.home.v4.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.home.v4.utils.LocalHomeColors
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Size of each edge fade region, expressed as a fraction of the canvas width or height. */
private const val EDGE_FRACTION = 0.2f

/** Height of the banner image area, in density-independent pixels. */
private val BANNER_IMAGE_HEIGHT = 200.dp

/**
 * Composable that displays a banner image on the right side, vertically centered, 200dp high
 *
 * - The image is always converted to grayscale
 * - Opacity is 30% in light mode and 70% in dark mode
 * - The banner is right-aligned with a width of 50% of the available width
 *   Left side uses linear gradient fade-out mask (width 20%)
 *   Top and bottom use linear gradient fade-out masks (height 20%)
 *
 * @param path Absolute path to the banner image
 * @param cacheKey Cache invalidation key, defaults to 0
 * @param modifier Compose Modifier for customization
 */
@Composable
fun HomeBannerBackground(
    path: String?,
    cacheKey: Long = 0L,
    modifier: Modifier = Modifier
) {
    // A null path shows nothing at all, not even the gradient masks.
    if (path == null) return // If path is null, return directly without displaying anything

    val context = LocalContext.current
    val homeColors = LocalHomeColors.current

    // Get system light/dark mode
    val isLight = ColorsUtil.isSystemLight(context)

    // Calculate opacity
    val computedOpacity = if (isLight) 0.3f else 0.7f

    // Fade color; the gradients run between neutral100 and its fully transparent copy
    val endColor = homeColors.neutral100
    // Both names refer to the same colour.
    val startColor = endColor

    // The File object is rebuilt only when the path changes. A changed cacheKey reuses it but
    // still triggers a reload below.
    val bannerFile = remember(path) { File(path) }

    // Use produceState to asynchronously load Bitmap and convert to ImageBitmap.
    val imageBitmap by produceState<ImageBitmap?>(initialValue = null, path, cacheKey) {
        // Decoding runs off the main thread. It reruns when path or cacheKey changes, so the same
        // path can be reloaded after the file is rewritten. The previous bitmap stays visible
        // until the new decode finishes.
        value = withContext(Dispatchers.IO) {
            // A missing file, or one BitmapFactory cannot decode, yields null, and then no image
            // is drawn.
            val file = bannerFile.takeIf { it.exists() }
            val bmp = file?.let { BitmapFactory.decodeFile(it.absolutePath) }
            bmp?.asImageBitmap()
        }
    }

    // Children draw in order, so the mask box must stay after the image box to paint over it.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Banner container: align to right, half width, height 200dp
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxWidth(0.5f) // Half of the available width
                .height(BANNER_IMAGE_HEIGHT),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The delegated state is copied to a local so the null check smart-casts.
            val bitmap = imageBitmap
            if (bitmap != null) {
                // Create grayscale ColorFilter (full desaturation)
                val grayscaleFilter = ColorFilter.colorMatrix(
                    ColorMatrix().apply {
                        // Saturation 0 removes all colour and keeps luminance.
                        setToSaturation(0f)
                    }
                )

                // Crop fills the half-width, 200dp box and cuts off whatever overflows it.
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = computedOpacity,
                    colorFilter = grayscaleFilter
                )
            }
        }
        // Gradient masks over the banner area: left, top and bottom edges fade into the neutral color
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxWidth(0.5f) // Half of the available width
                .height(BANNER_IMAGE_HEIGHT),
            contentAlignment = Alignment.TopStart
        ) {
            // The masks are drawn even while the bitmap is still loading.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val w = size.width
                val h = size.height
                // For example, a 400px-wide, 400px-high area gives edgeW = 80 and edgeH = 80.
                val edgeW = w * EDGE_FRACTION   // Left-to-right fade width
                // Top and bottom bands never meet while EDGE_FRACTION is below 0.5. The left band
                // overlaps them at the corners, so those corners get darker.
                val edgeH = h * EDGE_FRACTION   // Top-to-bottom and bottom-to-top fade height

                // Left → transparent (left edge is pure opaque color,
                // at edgeW it becomes pure transparent)
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            startColor,
                            startColor.copy(alpha = 0f)
                        ),
                        startX = 0f,
                        endX = edgeW
                    ),
                    topLeft = Offset(0f, 0f),
                    size = Size(edgeW, h)
                )

                // Top → transparent (top edge is pure opaque color,
                // at edgeH it becomes pure transparent)
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            startColor,
                            startColor.copy(alpha = 0f)
                        ),
                        startY = 0f,
                        endY = edgeH
                    ),
                    topLeft = Offset(0f, 0f),
                    size = Size(w, edgeH)
                )

                // Bottom → fade (From bottom edge to upper edgeH height,
                // bottom edge pure opaque color, upper edgeH point becomes pure transparent)
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            endColor.copy(alpha = 0f),
                            endColor
                        ),
                        startY = h - edgeH,
                        endY = h
                    ),
                    topLeft = Offset(0f, h - edgeH),
                    size = Size(w, edgeH)
                )
            }
        }
    }
}
