/*
 * Draws a 500×500 black share card for a practice streak and returns it as a bitmap. The card has
 * a centered logo, two centered text lines, an accent-colored streak icon and count row, and a
 * bottom row with a circular avatar, the user's first name and right-aligned text. The four
 * TextPaints are shared object state that render resets on every call before drawing. The avatar
 * comes from the user's file data or an HTTP download, so a render can block on the network. If
 * that photo is missing, undecodable or transparent, a generated default avatar takes its place.
 */
package com.fendebex.home.v4.practice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.parse.ParseFile
import com.parse.ParseUser
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.fonts.R
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.user.utils.ParseUserUtils

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.math.max
import kotlin.math.roundToInt

/** Minimal square share card: logo, two lines, accent streak row, avatar + name, URL. */
object StreakShareImageRenderer {

    /**
     * All hard-coded coordinates and sizes in render assume this 500 px square.
     */
    private const val CARD_SIZE = 500

    /**
     * Only the first locale in the configuration's list is checked.
     */
    private fun isTurkishLocale(context: Context): Boolean {
        val locale = context.resources.configuration.locales.get(0)
        return locale?.language == "tr"
    }

    /**
     * These paints set only color and alignment here, because render assigns typeface and size on
     * each call.
     */
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.LEFT
    }

    /**
     * The color is assigned from the theme's accent attribute on each render.
     */
    private val streakCountPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.LEFT
    }

    private val bottomPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.LEFT
    }

    /**
     * Right alignment makes the x passed to drawText the right edge of the text.
     */
    private val urlPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.RIGHT
    }

    fun render(context: Context, streak: PracticeTrackingStreak): Bitmap {
        val w = CARD_SIZE
        val h = CARD_SIZE
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)

        // If the bundled font can't be loaded, the system sans-serif is used instead.
        val regular = ResourcesCompat.getFont(context, R.font.inter_regular)
            ?: Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        val bold = ResourcesCompat.getFont(context, R.font.inter_bold)
            ?: Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

        val accentColor = ColorsUtil.resolveColorInt(
            context,
            com.fendebex.commons.R.attr.trackingHighlightColor
        )
        streakCountPaint.color = accentColor

        val isTr = isTurkishLocale(context)
        val titleStreakShare = context.getString(com.fendebex.commons.R.string.SHARE_STREAK_TITLE_IN_IMAGE)
        val subtitlePractice = context.getString(com.fendebex.commons.R.string.PRACTICE_STREAK_SHARE_SUBTITLE)
        // In a Turkish locale the subtitle takes the upper slot and the title the lower one;
        // otherwise the title comes first.
        val (line1, line2) = if (isTr) {
            subtitlePractice to titleStreakShare
        } else {
            titleStreakShare to subtitlePractice
        }

        // Font sizes (Inter bold for emphasis; regular for body text)
        val titleTextSize = 34f
        val streakTextSize = 64f
        val bottomTextSize = 22f

        titlePaint.typeface = regular
        titlePaint.textSize = titleTextSize
        streakCountPaint.typeface = bold
        streakCountPaint.textSize = streakTextSize
        bottomPaint.typeface = regular
        bottomPaint.textSize = bottomTextSize
        urlPaint.typeface = regular
        urlPaint.textSize = bottomTextSize

        // The logo is scaled to 167×54 and drawn at y=32, with x = (500 − 167) / 2 = 166.5.
        val logoBitmap = decodeLogoFendebexBitmap(context)
        if (logoBitmap != null) {
            val logoW = 167
            val logoH = 54
            val scaled = Bitmap.createScaledBitmap(logoBitmap, logoW, logoH, true)
            // createScaledBitmap can return the same instance when no scaling is needed, so the
            // original is recycled only when it differs; the drawn copy is recycled right after
            // drawing.
            if (scaled != logoBitmap) logoBitmap.recycle()
            canvas.drawBitmap(scaled, (w - logoW) / 2f, 32f, null)
            scaled.recycle()
        }

        // The first line starts 76 px below the logo's bottom edge (32 + 54), at y=162.
        drawCenteredStaticLayout(canvas, line1, titlePaint, topY = 32f + 54f + 76f)
        drawCenteredStaticLayout(canvas, line2, titlePaint, topY = 308f)

        val valueText = "${streak.currentStreakCount} ${streakShareUnit(context, streak)}"
        // The row's vertical center is the 217 px row top plus half of the 67 px icon box, which
        // gives 250.5.
        val rowCenterY = 217f + 67 / 2f
        val iconWrapSize = 67
        val streakIconDrawable = AppCompatResources.getDrawable(
            context,
            com.fendebex.home.R.drawable.ic_home_streak_unlock
        )
        val streakIconBitmap = streakIconDrawable?.let {
            drawableToArgbBitmapPreservingAspect(it, iconWrapSize, iconWrapSize)
        }
        // When the icon drawable is missing, its width is still reserved, so the text lands where
        // it would beside an icon.
        val iconW = streakIconBitmap?.width ?: iconWrapSize
        val textWidth = streakCountPaint.measureText(valueText)
        val iconTextGapPx = 6f
        // Icon, gap and text are centered as one group; for example 67 + 6 + 120 = 193 gives a
        // start x of (500 − 193) / 2 = 153.5.
        val groupWidth = iconW + iconTextGapPx + textWidth
        var pairX = (w - groupWidth) / 2f
        streakIconBitmap?.let { icon ->
            canvas.drawBitmap(icon, pairX, rowCenterY - icon.height / 2f, null)
            icon.recycle()
        }
        pairX += iconW + iconTextGapPx
        val textCenterY = rowCenterY
        // ascent is negative and descent positive, so subtracting their half-sum puts the middle
        // of the glyph box on rowCenterY.
        val textBaseline = textCenterY - (streakCountPaint.ascent() + streakCountPaint.descent()) / 2f
        canvas.drawText(valueText, pairX, textBaseline, streakCountPaint)

        val displayName = displayNameForShare(ParseUserUtils())
        val user = ParseUser.getCurrentUser()
        val rawAvatar = loadProfilePhotoBitmap(context, user)
        // A fully transparent profile photo falls back to the default avatar.
        val profileSource = rawAvatar?.takeIf {
            val empty = isBitmapVisiblyEmpty(it)
            if (empty) it.recycle()
            !empty
        } ?: decodeDefaultAvatar(context)

        val avatarSize = 32
        // The source is no longer needed after this step, because the avatar is drawn into its own
        // 32 px bitmap.
        val circleAvatar = bitmapToCircleAvatar(profileSource, avatarSize)
        profileSource.recycle()

        // The avatar spans y 438 to 470, which leaves a 30 px margin at the bottom.
        val bottomY = 438f
        canvas.drawBitmap(circleAvatar, 32f, bottomY, null)
        circleAvatar.recycle()

        // The name starts 9 px right of the avatar, at x = 32 + 32 + 9 = 73.
        val nameLeft = 32f + avatarSize + 9f
        val bottomRowCenterY = bottomY + avatarSize / 2f
        // Vertically center the bottom row text on the avatar, like the streak row.
        val bottomRowTextBaseline = bottomRowCenterY - (bottomPaint.descent() + bottomPaint.ascent()) / 2f
        canvas.drawText(displayName, nameLeft, bottomRowTextBaseline, bottomPaint)

        // This text shares the name's baseline and ends 32 px from the right edge.
        canvas.drawText(
            "company.example",
            (w - 32).toFloat(),
            bottomRowTextBaseline,
            urlPaint,
        )

        return bitmap
    }

    /**
     * BitmapFactory returns null when the resource isn't a decodable raster image, and render then
     * skips the logo.
     */
    private fun decodeLogoFendebexBitmap(context: Context): Bitmap? =
        BitmapFactory.decodeResource(context.resources, com.fendebex.home.R.drawable.ic_logo_fendebex)

    private fun drawCenteredStaticLayout(
        canvas: Canvas,
        text: String,
        paint: TextPaint,
        topY: Float,
    ) {
        val width = CARD_SIZE
        // With the layout as wide as the card, ALIGN_CENTER centers each line horizontally, and
        // long text wraps downward from topY.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .build()
        // Save and restore keep the translation from leaking into later draws, even if drawing
        // throws.
        val saveCount = canvas.save()
        canvas.translate(0f, topY)
        try {
            layout.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Rasterizes the drawable from its intrinsic size with a uniform scale so it fits the given
     * bounds without being stretched.
     */
    private fun drawableToArgbBitmapPreservingAspect(
        drawable: Drawable,
        maxWidthPx: Int,
        maxHeightPx: Int,
    ): Bitmap {
        // Drawables that report no intrinsic size are treated as 24×24.
        val iw = drawable.intrinsicWidth.takeIf { it > 0 } ?: 24
        val ih = drawable.intrinsicHeight.takeIf { it > 0 } ?: 24
        // The smaller ratio makes both sides fit; a 48×24 drawable in 67×67 gets min(1.396, 2.79)
        // = 1.396 and becomes 67×34.
        val scale = minOf(
            maxWidthPx.toFloat() / iw,
            maxHeightPx.toFloat() / ih,
        )
        // The output is kept at least 1 px, since createBitmap rejects zero dimensions.
        val outWPx = (iw * scale).roundToInt().coerceAtLeast(1)
        val outHPx = (ih * scale).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(outWPx, outHPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, outWPx, outHPx)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Returns the first whitespace-separated word of the trimmed full name, so "first second"
     * gives "first". It falls back to the trimmed username, and returns an empty string if both
     * are absent.
     */
    private fun displayNameForShare(parseUserUtils: ParseUserUtils): String {
        val fullName = parseUserUtils.getUserCompleteName()?.trim().orEmpty()
        if (fullName.isNotEmpty()) {
            val words = fullName.split(Regex("\\s+"))
            return words.firstOrNull() ?: fullName
        }
        return parseUserUtils.getCurrentUser()?.username?.trim().orEmpty()
    }

    /**
     * Cached or fetched file data is tried first; if that throws or yields null, the file's URL is
     * downloaded directly, and null comes back if all of these fail.
     */
    private fun loadProfilePhotoBitmap(context: Context, user: ParseUser?): Bitmap? {
        if (user == null) return null
        val parseFile = user.getParseFile("imageFile") ?: return null
        val bytes = try {
            parseFile.data
        } catch (_: Exception) {
            null
        } ?: loadParseFileBytesFromUrl(parseFile) ?: return null
        return decodeProfileBitmap(bytes)
    }

    /**
     * Performs a blocking GET with 15 s connect and read timeouts on the caller's thread. Any
     * exception, including an error status surfacing from inputStream, yields null.
     */
    private fun loadParseFileBytesFromUrl(file: ParseFile): ByteArray? {
        val urlString = try {
            file.url
        } catch (_: Exception) {
            null
        } ?: return null
        return try {
            val conn = URL(urlString).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.requestMethod = "GET"
            try {
                BufferedInputStream(conn.inputStream).use { it.readBytes() }
            } finally {
                // The connection is released whether reading succeeds or throws.
                conn.disconnect()
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun decodeProfileBitmap(data: ByteArray): Bitmap? {
        // The BitmapUtils sampled decode with a 512×512 request is tried first; if it returns
        // null, a full ARGB_8888 decode follows.
        val dm = BitmapUtils.decodeSampledBitmapFromByteArray(data, 512, 512)
        if (dm != null) return dm
        return try {
            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            BitmapFactory.decodeByteArray(data, 0, data.size, opts)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Builds a 128 px neutral circle with the tinted silhouette centered inside at 60% of the
     * size, which is 77 px.
     */
    private fun decodeDefaultAvatar(context: Context): Bitmap {
        val size = 128
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ColorsUtil.resolveColorInt(context, com.fendebex.commons.R.attr.neutral200)
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint)
        val inner = decodeDefaultProfilePhotoBitmap(context, (size * 0.6f).roundToInt().coerceAtLeast(1))
        if (inner != null) {
            canvas.drawBitmap(
                inner,
                (size - inner.width) / 2f,
                (size - inner.height) / 2f,
                null,
            )
            inner.recycle()
        }
        return bmp
    }

    /**
     * Decodes the default silhouette at the given size via [ImageDecoder] and tints it with neutral900.
     * Falls back to drawing the drawable when decoding fails or yields an empty bitmap.
     */
    private fun decodeDefaultProfilePhotoBitmap(context: Context, sizePx: Int): Bitmap? {
        val s = sizePx.coerceAtLeast(1)
        val decoded = try {
            // The software allocator matters because this bitmap is later drawn onto a software
            // Canvas, which can't draw hardware bitmaps.
            ImageDecoder.decodeBitmap(
                ImageDecoder.createSource(
                    context.resources,
                    com.fendebex.home.R.drawable.ic_streak_share_default_profile_silhouette
                )
            ) { decoder, _, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                decoder.setTargetSize(s, s)
            }
        } catch (_: Throwable) {
            null
        }
        val source = decoded ?: return decodeDefaultProfilePhotoFromDrawableWithDensity(context, s)
        if (source.width < 1 || source.height < 1) {
            source.recycle()
            return decodeDefaultProfilePhotoFromDrawableWithDensity(context, s)
        }
        val tint = ColorsUtil.resolveColorInt(context, com.fendebex.commons.R.attr.neutral900)
        val out = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // SRC_IN keeps the silhouette's alpha and replaces its color with the tint.
            colorFilter = PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN)
        }
        val canvas = Canvas(out)
        // No scaling is applied here, because the decoder already targeted s×s.
        canvas.drawBitmap(source, 0f, 0f, paint)
        source.recycle()
        return out
    }

    /**
     * Samples a 9×9 grid that includes the edges and reports empty only if no sampled alpha
     * exceeds 8. A 100 px width samples x = 0, 12, 24, …, 99.
     */
    private fun isBitmapVisiblyEmpty(bitmap: Bitmap): Boolean {
        if (bitmap.width < 1 || bitmap.height < 1) return true
        // getPixel can't read hardware bitmaps, so a software copy is made; if copying fails, the
        // photo is treated as not empty and kept.
        val sw = if (bitmap.config == Bitmap.Config.HARDWARE) {
            bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: return false
        } else {
            bitmap
        }
        val copied = sw !== bitmap
        return try {
            val maxX = (sw.width - 1).coerceAtLeast(0)
            val maxY = (sw.height - 1).coerceAtLeast(0)
            var maxAlpha = 0
            for (xi in 0..8) {
                for (yi in 0..8) {
                    val x = (xi * maxX / 8).coerceIn(0, maxX)
                    val y = (yi * maxY / 8).coerceIn(0, maxY)
                    val a = (sw.getPixel(x, y) ushr 24) and 0xFF
                    if (a > maxAlpha) maxAlpha = a
                    if (maxAlpha > 8) return false
                }
            }
            true
        } finally {
            if (copied) sw.recycle()
        }
    }

    /**
     * Fallback that rasterizes the silhouette drawable at sizePx, with bitmap and canvas density
     * set to the display's densityDpi.
     */
    private fun decodeDefaultProfilePhotoFromDrawableWithDensity(context: Context, sizePx: Int): Bitmap? {
        val src = AppCompatResources.getDrawable(
            context,
            com.fendebex.home.R.drawable.ic_streak_share_default_profile_silhouette
        ) ?: return null
        val wrapped = DrawableCompat.wrap(src) ?: return null
        // mutate gives this drawable its own state, so the color filter doesn't reach other users
        // of the same resource.
        val mutable = wrapped.mutate()
        mutable ?: return null
        mutable.clearColorFilter()
        val densityDpi = context.resources.displayMetrics.densityDpi
        val out = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        out.density = densityDpi
        val canvas = Canvas(out)
        canvas.density = densityDpi
        val tint = ColorsUtil.resolveColorInt(context, com.fendebex.commons.R.attr.neutral900)
        mutable.setColorFilter(PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN))
        mutable.setBounds(0, 0, sizePx, sizePx)
        mutable.draw(canvas)
        return out
    }

    /**
     * Center-crops onto a circle by scaling with the larger ratio. A 200×100 source at size 32
     * gets scale 0.32, becomes 64×32 and shifts by tx = −16, so the sides are clipped.
     */
    private fun bitmapToCircleAvatar(source: Bitmap, size: Int): Bitmap {
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val scale = max(size.toFloat() / source.width, size.toFloat() / source.height)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        val tx = (size - source.width * scale) / 2f
        val ty = (size - source.height * scale) / 2f
        matrix.postTranslate(tx, ty)
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.shader = shader
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return bmp
    }

}
