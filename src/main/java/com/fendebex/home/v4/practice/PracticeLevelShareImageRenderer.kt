/*
 * Draws a fixed 500-pixel square share card for a practice level and returns it as a bitmap.
 * render fills the background black, loads the three typefaces once and passes them down, then
 * paints the logo, the title, the level card and the footer in that order. Each helper draws
 * straight onto the one shared canvas at fixed pixel positions. The footer's avatar comes from the
 * current user's profile file, read from its cached data or fetched over HTTP, with a bundled
 * default image when neither works. Temporary bitmaps are recycled as soon as they have been
 * drawn.
 */
package com.fendebex.home.v4.practice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.withTranslation
import com.parse.ParseFile
import com.parse.ParseUser
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.fonts.R
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.user.utils.ParseUserUtils
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object PracticeLevelShareImageRenderer {

    /**
     * Width and height of the output in pixels; horizontal centering below is computed from it,
     * e.g. (500 - 205) / 2 = 147.5 for the logo.
     */
    private const val CARD_SIZE = 500

    /**
     * The caller owns the returned ARGB_8888 bitmap. Layers are painted in call order, so later
     * draws cover earlier ones.
     */
    fun render(context: Context, model: PracticeLevelRowModel): Bitmap {
        val bitmap = Bitmap.createBitmap(CARD_SIZE, CARD_SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)

        // Each font falls back to a system typeface when the resource can't be loaded, so the
        // paints always get a non-null typeface.
        val interFont =
            ResourcesCompat.getFont(context, R.font.inter_regular)
                ?: Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        val interSemibold =
            ResourcesCompat.getFont(context, R.font.inter_semibold)
                ?: Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        val merriweatherFont =
            ResourcesCompat.getFont(context, R.font.merriweather_bold)
                ?: Typeface.create(Typeface.SERIF, Typeface.BOLD)

        drawTopLogo(context, canvas)
        drawTitle(context, canvas, model, interFont, interSemibold)
        drawPracticeLevelCard(context, canvas, model, interFont, interSemibold, merriweatherFont)
        drawFooter(context, canvas, interFont)

        return bitmap
    }

    /**
     * If the logo can't be decoded, the card is drawn without it.
     */
    private fun drawTopLogo(context: Context, canvas: Canvas) {
        val original =
            BitmapFactory.decodeResource(
                context.resources,
                com.fendebex.home.R.drawable.ic_logo_fendebex
            )
                ?: return
        val scaled = Bitmap.createScaledBitmap(original, 205, 66, true)
        // createScaledBitmap can return the same instance when the size already matches; recycling
        // it then would leave nothing to draw.
        if (scaled !== original) original.recycle()
        canvas.drawBitmap(scaled, (CARD_SIZE - 205) / 2f, 26f, null)
        scaled.recycle()
    }

    private fun drawTitle(
        context: Context,
        canvas: Canvas,
        model: PracticeLevelRowModel,
        interFont: Typeface,
        interSemibold: Typeface
    ) {
        val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = 30f
            typeface = interSemibold
        }
        val percentageText =
            PracticeLevelCalculator.getMusicianPercentageTextForLevel(context, model.level)
        canvas.drawText(
            context.getString(com.fendebex.commons.R.string.MUSIC_PRACTICE_LEVEL),
            CARD_SIZE / 2f,
            132f,
            titlePaint
        )

        // The subtitle is only drawn when the calculator returns non-blank text, wrapped in
        // parentheses and centered within 420 px (40 px margin on each side).
        if (!percentageText.isNullOrBlank()) {
            val percentagePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                textSize = 19f
                typeface = interFont
            }
            drawCenteredStaticText(
                canvas,
                "($percentageText)",
                percentagePaint,
                y = 144f,
                width = CARD_SIZE - 80,
                lineSpacingExtra = 3f
            )
        }
    }

    /**
     * The card spans x 48 to 452 and y 190 to 402. Text starts at x = 72, so it sits 24 px inside
     * the left edge. The icon (354 to 428) and the progress track both end 24 px inside the right
     * edge.
     */
    private fun drawPracticeLevelCard(
        context: Context,
        canvas: Canvas,
        model: PracticeLevelRowModel,
        interFont: Typeface,
        interSemibold: Typeface,
        merriweatherFont: Typeface
    ) {
        val left = 48f
        val top = 190f
        val right = (CARD_SIZE - 48).toFloat()
        val bottom = 402f
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(30, 30, 30) }
        canvas.drawRoundRect(left, top, right, bottom, 22f, 22f, cardPaint)

        val levelNamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 17f
            typeface = interSemibold
        }
        // The level name wraps at 235 px from x = 72, so it ends by x = 307, before the icon
        // starts at 354.
        drawStaticText(canvas, model.levelName, levelNamePaint, 72f, 212f, 235, lineSpacingExtra = 2f)

        val hoursPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 42f
            typeface = merriweatherFont
        }
        canvas.drawText(model.totalPracticeHours, 72f, 288f, hoursPaint)

        val hoursTitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 16f
            typeface = interFont
        }
        canvas.drawText(model.totalPracticeHoursTitle, 72f, 316f, hoursTitlePaint)

        drawLevelIcon(context, canvas, model, right - 98f, 214f)

        val progressLeft = 72f
        val progressRight = right - 24f
        val trackY = 344f
        drawProgress(canvas, model, progressLeft, trackY, progressRight)
        canvas.drawText(model.nextLevelText, 72f, 378f, hoursTitlePaint)
    }

    /**
     * The icon is scaled to fit 74 by 74 with its aspect ratio kept. It is skipped when the
     * resource id resolves to no drawable.
     */
    private fun drawLevelIcon(
        context: Context,
        canvas: Canvas,
        model: PracticeLevelRowModel,
        left: Float,
        top: Float
    ) {
        val drawable = AppCompatResources.getDrawable(context, model.iconResId) ?: return
        val size = 74
        val icon = drawableToBitmap(drawable, size, size)
        canvas.drawBitmap(icon, left, top, null)
        icon.recycle()
    }

    /**
     * The track is a 5-px-high bar centered on centerY, and the accent-colored fill covers the
     * progress fraction of it. The glow comes from a shadow layer in the same accent color.
     */
    private fun drawProgress(
        canvas: Canvas,
        model: PracticeLevelRowModel,
        left: Float,
        centerY: Float,
        right: Float
    ) {
        val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(75, 75, 75) }
        val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = model.accentColor
            setShadowLayer(4f, 0f, 0f, model.accentColor)
        }
        val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

        val top = centerY - 2.5f
        val bottom = centerY + 2.5f
        canvas.drawRoundRect(left, top, right, bottom, 5f, 5f, trackPaint)
        // Progress is clamped to 0..1, so 1.3 draws a full bar. Example: 0.5 with left 72 and
        // right 428 ends the fill at 72 + 356 * 0.5 = 250.
        val progressRight = left + (right - left) * model.progress.coerceIn(0f, 1f)
        canvas.drawRoundRect(left, top, progressRight, bottom, 5f, 5f, progressPaint)

        // The black dot marks where the fill ends, so at 0 it sits on the track's left end.
        val thumbX = progressRight
        canvas.drawCircle(thumbX, centerY, 4f, thumbPaint)
    }

    private fun drawFooter(context: Context, canvas: Canvas, interFont: Typeface) {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 22f
            typeface = interFont
        }

        val avatarSize = 32
        val avatarTop = 438f

        // The avatar tries the profile file first and then the bundled default image, rendered at
        // up to 128 by 128. If both fail, only the text is drawn.
        var rawAvatar = loadProfilePhotoBitmap(context, ParseUser.getCurrentUser())
        if (rawAvatar == null) {
            AppCompatResources.getDrawable(
                context,
                com.fendebex.commons.R.drawable.ic_default_profile_photo
            )?.let { drawable ->
                rawAvatar = drawableToBitmap(drawable, 128, 128)
            }
        }
        // The source bitmap is recycled right after cropping, because only the 32-px circle is
        // drawn.
        rawAvatar?.let { raw ->
            val avatar = bitmapToCircleAvatar(raw, avatarSize)
            raw.recycle()
            canvas.drawBitmap(avatar, 32f, avatarTop, null)
            avatar.recycle()
        }

        val userUtils = ParseUserUtils()
        val displayName = displayNameForShare(userUtils)
        // Ascent is negative and descent positive, so subtracting their half-sum centers the
        // glyphs on the avatar's middle at y = 454. For example, ascent -20 and descent 5 give a
        // baseline of 454 + 7.5 = 461.5.
        val centerY = avatarTop + avatarSize / 2f - (paint.descent() + paint.ascent()) / 2f
        // The name starts 9 px right of the avatar, which spans x 32 to 64.
        canvas.drawText(displayName, 73f, centerY, paint)
        // The paint is switched to right alignment, so the second label ends 32 px from the right
        // edge, mirroring the avatar's left margin.
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("metronome.example", CARD_SIZE - 32f, centerY, paint)
    }

    /**
     * Fits the drawable into maxWidth by maxHeight while keeping its aspect ratio. A drawable with
     * no intrinsic size (reported as -1) uses the max size and a scale of 1. Example: 48x24 into
     * 128x128 gives scale min(2.67, 5.33) = 2.67 and a 128x64 bitmap.
     */
    private fun drawableToBitmap(drawable: Drawable, maxWidth: Int, maxHeight: Int): Bitmap {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val sourceWidth = if (drawableWidth > 0) drawableWidth.toFloat() else maxWidth.toFloat()
        val sourceHeight = if (drawableHeight > 0) drawableHeight.toFloat() else maxHeight.toFloat()
        val scale = min(maxWidth / sourceWidth, maxHeight / sourceHeight)
        // Rounding is floored at 1 px, because createBitmap rejects a zero dimension.
        val width = (sourceWidth * scale).roundToInt().coerceAtLeast(1)
        val height = (sourceHeight * scale).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        return bitmap.applyCanvas {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(this)
        }
    }

    /**
     * Wraps text at width and draws the layout with its top-left corner at (x, y).
     * lineSpacingExtra adds pixels between lines, with a multiplier of 1.
     */
    private fun drawStaticText(
        canvas: Canvas,
        text: String,
        paint: TextPaint,
        x: Float,
        y: Float,
        width: Int,
        lineSpacingExtra: Float = 0f
    ) {
        val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(lineSpacingExtra, 1f)
            .setIncludePad(true)
            .build()

        canvas.withTranslation(x, y) {
            staticLayout.draw(this)
        }
    }

    private fun drawCenteredStaticText(
        canvas: Canvas,
        text: String,
        paint: TextPaint,
        y: Float,
        width: Int,
        lineSpacingExtra: Float = 0f
    ) {
        val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(lineSpacingExtra, 1f)
            .setIncludePad(true)
            .build()

        // The wrapped block is centered horizontally on the card, and each line is also centered
        // within the block.
        canvas.withTranslation((CARD_SIZE - width) / 2f, y) {
            staticLayout.draw(this)
        }
    }

    // First word of the full name, or the trimmed username when no name is set.
    private fun displayNameForShare(utils: ParseUserUtils): String {
        val complete = utils.getUserCompleteName()?.trim().orEmpty()
        if (complete.isNotEmpty()) {
            return complete.split("\\s+".toRegex()).firstOrNull()
                ?: complete
        }
        return utils.getCurrentUser()?.username?.trim().orEmpty()
    }

    private fun loadProfilePhotoBitmap(context: Context, user: ParseUser?): Bitmap? {
        // Returns null when there is no signed-in user or the user has no imageFile. An exception
        // from reading the cached data is treated the same as missing data.
        val parseFile = user?.getParseFile("imageFile") ?: return null
        // Falls back to downloading from the file URL when the cached data isn't available.
        val data = try {
            parseFile.data
        } catch (e: Exception) {
            null
        } ?: loadParseFileBytesFromUrl(parseFile)
        if (data == null) return null

        // The sampled decode caps the work at about 512 px. The plain decode is tried only if the
        // sampled one returns null.
        return BitmapUtils.decodeSampledBitmapFromByteArray(data, 512, 512)
            ?: BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    /**
     * Any failure, including an unreadable URL, a connection error or a timeout, yields null
     * rather than an exception. The connection is closed whether or not the read succeeds.
     */
    private fun loadParseFileBytesFromUrl(file: ParseFile): ByteArray? {
        val urlString = try {
            file.url
        } catch (e: Exception) {
            null
        } ?: return null
        return try {
            val connection = URL(urlString).openConnection() as HttpURLConnection
            // Connect and read are each limited to 15 seconds.
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.requestMethod = "GET"
            try {
                connection.inputStream.buffered().use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Scales the source so it covers the circle and centers it, cropping the overflow. Example:
     * 128x64 into 32 gives scale max(0.25, 0.5) = 0.5, so 64x32, shifted dx = -16 and dy = 0.
     */
    private fun bitmapToCircleAvatar(source: Bitmap, diameter: Int): Bitmap {
        val output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // CLAMP stretches edge pixels outward, but because the scale covers the whole circle no
        // clamped area shows.
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val scale = max(diameter / source.width.toFloat(), diameter / source.height.toFloat())
        val scaledWidth = source.width * scale
        val scaledHeight = source.height * scale
        val dx = (diameter - scaledWidth) / 2f
        val dy = (diameter - scaledHeight) / 2f
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(dx, dy)
        }
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.shader = shader
        }
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint)
        return output
    }
}
