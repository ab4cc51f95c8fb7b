/*
 * Holds one bitmap and a crop window in that bitmap's pixels. It draws the bitmap fitted and
 * centred in the view with everything outside the window dimmed, and it crops and saves the window
 * on request. onDraw builds imageMatrix from bitmap to view pixels, together with its inverse.
 * onTouchEvent uses that inverse to turn finger movement into bitmap pixels, so touches act
 * through the matrix of the last draw. Loading and cropping share one single-thread executor, so a
 * crop queued after a load runs after it, while their results are posted back to the main looper,
 * where bitmap and the window change.
 */
package com.fendebex.camera.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.exifinterface.media.ExifInterface
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

/**
 * Shows an image with a crop window on top. One finger moves the window, two fingers resize it
 * (when multi-touch is enabled). Loading and cropping run off the main thread; the listeners are
 * called on the main thread.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    enum class CropShape {
        RECTANGLE,
        OVAL,
    }

    enum class RequestSizeOptions {
        /**
         * Scales the cropped image down so it fits inside the requested width and height, keeping
         * its aspect ratio. A smaller image is left as it is.
         */
        RESIZE_INSIDE,
    }

    /**
     * [uriContent] is where the cropped image was written; [error] is set when the crop failed.
     */
    class CropResult(val uriContent: Uri?, val error: Exception?)

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    fun interface OnSetImageUriCompleteListener {
        fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?)
    }

    var cropShape: CropShape = CropShape.RECTANGLE
        set(value) {
            field = value
            invalidate()
        }

    private var multiTouchEnabled = false
    private var fixedAspectRatio = false
    /**
     * Used only while fixedAspectRatio is true; resetCropWindow divides X by Y, and setAspectRatio
     * rejects zero and negative values.
     */
    private var aspectRatioX = 1
    private var aspectRatioY = 1

    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null
    private var onSetImageUriCompleteListener: OnSetImageUriCompleteListener? = null

    /**
     * Replaced only on the main thread, by a finished load or a flip; every gesture and drawing
     * path returns early while it is null.
     */
    private var bitmap: Bitmap? = null

    /** The crop window in bitmap pixels. */
    private val cropRect = RectF()

    /**
     * Rebuilt on each onDraw from the current view and bitmap size; inverseMatrix is inverted from
     * it right after, so both always describe the same draw.
     */
    private val imageMatrix = Matrix()
    private val inverseMatrix = Matrix()
    /**
     * A single thread runs loads and crops strictly in the order they were requested, one at a
     * time.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Black at alpha 140 of 255, laid over the part of the image outside the window.
     */
    private val dimPaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // Three density-independent pixels, converted to screen pixels once, when the view is
        // built.
        strokeWidth = 3f * resources.displayMetrics.density
    }

    /**
     * View coordinates of the previous touch, kept so that each move applies only the distance
     * travelled since then.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales the window about its own centre by the gesture's factor for this step, e.g.
            // 1.05 grows it by five percent.
            scaleCropWindow(detector.scaleFactor)
            return true
        }
    })

    fun setMultiTouchEnabled(multiTouchEnabled: Boolean) {
        this.multiTouchEnabled = multiTouchEnabled
    }

    fun setFixedAspectRatio(fixAspectRatio: Boolean) {
        fixedAspectRatio = fixAspectRatio
        // Recentres the window for the new setting; before an image is loaded, this returns
        // without doing anything.
        resetCropWindow()
    }

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        require(aspectRatioX > 0 && aspectRatioY > 0) { "Aspect ratio values must be above 0" }
        this.aspectRatioX = aspectRatioX
        this.aspectRatioY = aspectRatioY
        // Giving a ratio also turns fixing on, so the window keeps this shape right away.
        fixedAspectRatio = true
        resetCropWindow()
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        onCropImageCompleteListener = listener
    }

    fun setOnSetImageUriCompleteListener(listener: OnSetImageUriCompleteListener?) {
        onSetImageUriCompleteListener = listener
    }

    /**
     * Loads the image at [uri], turned upright by its EXIF orientation and scaled down to at
     * most twice the screen's longer edge.
     */
    fun setImageUriAsync(uri: Uri) {
        // Read on the calling thread, before the work moves to the executor; e.g. a 1080 x 2400
        // screen gives 4800.
        val maxEdge = 2 * max(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        executor.execute {
            val loaded = try {
                Result.success(decodeUpright(uri, maxEdge))
            } catch (e: Exception) {
                Result.failure(e)
            }
            mainHandler.post {
                // If the load fails, the previous bitmap and window stay as they were.
                loaded.onSuccess {
                    bitmap = it
                    resetCropWindow()
                }
                // The listener runs on success too, with a null error.
                onSetImageUriCompleteListener?.onSetImageUriComplete(this, uri, loaded.exceptionOrNull() as Exception?)
            }
        }
    }

    /**
     * Mirrors the image left to right; the crop window is mirrored with it, so it keeps covering
     * the same part of the picture.
     */
    fun flipImageHorizontally() {
        val source = bitmap ?: return
        val flip = Matrix().apply { preScale(-1f, 1f) }
        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, flip, true)
        // Mirrors the window's edges about the image width: with a width of 1000, left 100 and
        // right 400 become left 600 and right 900.
        val left = source.width - cropRect.right
        val right = source.width - cropRect.left
        cropRect.left = left
        cropRect.right = right
        invalidate()
    }

    /**
     * Crops the part of the image under the crop window, resizes it by [options] to fit
     * [reqWidth] x [reqHeight], and writes it to [saveUri] in [saveCompressFormat].
     */
    fun croppedImageAsync(
        saveCompressFormat: Bitmap.CompressFormat,
        saveCompressQuality: Int,
        reqWidth: Int,
        reqHeight: Int,
        options: RequestSizeOptions,
        saveUri: Uri?
    ) {
        // The bitmap and a copy of the window are taken on the calling thread, so gestures made
        // later do not change a crop that is in progress.
        val source = bitmap
        val rect = RectF(cropRect)
        executor.execute {
            val result = try {
                checkNotNull(source) { "No image loaded" }
                checkNotNull(saveUri) { "No uri to save the cropped image to" }
                // The window's edges are truncated to whole pixels, and each size is kept at 1 or
                // more.
                var cropped = Bitmap.createBitmap(
                    source,
                    rect.left.toInt(),
                    rect.top.toInt(),
                    rect.width().toInt().coerceAtLeast(1),
                    rect.height().toInt().coerceAtLeast(1)
                )
                if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0 &&
                    (cropped.width > reqWidth || cropped.height > reqHeight)
                ) {
                    // The smaller of the two ratios makes both sides fit: a crop of 3000 x 2000
                    // asked to fit 1500 x 1500 gives min(0.5, 0.75) = 0.5, which is 1500 x 1000.
                    val scale = min(reqWidth.toFloat() / cropped.width, reqHeight.toFloat() / cropped.height)
                    cropped = Bitmap.createScaledBitmap(
                        cropped,
                        (cropped.width * scale).toInt().coerceAtLeast(1),
                        (cropped.height * scale).toInt().coerceAtLeast(1),
                        true
                    )
                }
                val stream = checkNotNull(context.contentResolver.openOutputStream(saveUri)) {
                    "Cannot write to $saveUri"
                }
                // use closes the stream even when compress throws.
                stream.use { cropped.compress(saveCompressFormat, saveCompressQuality, it) }
                CropResult(saveUri, null)
            } catch (e: Exception) {
                // Any failure, including a missing image or a missing uri, reaches the listener as
                // an error, with no uri.
                CropResult(null, e)
            }
            mainHandler.post { onCropImageCompleteListener?.onCropImageComplete(this, result) }
        }
    }

    private fun decodeUpright(uri: Uri, maxEdge: Int): Bitmap {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The first pass reads only the image size; the uri is opened three times in all, for the
        // size, the pixels and the EXIF data.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        // The sample size doubles while half the sampled size still reaches maxEdge: 12000 x 9000
        // with maxEdge 4800 gives 2, which decodes as 6000 x 4500.
        while (bounds.outWidth / (sampleSize * 2) >= maxEdge || bounds.outHeight / (sampleSize * 2) >= maxEdge) {
            sampleSize *= 2
        }
        val decoded = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        } ?: throw IllegalArgumentException("Cannot decode image $uri")

        // rotationDegrees is 0, 90, 180 or 270, and a uri that cannot be opened counts as 0.
        val degrees = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (degrees == 0) return decoded
        val rotate = Matrix().apply { postRotate(degrees.toFloat()) }
        // A turn of 90 or 270 degrees swaps the width and height of the result.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, rotate, true)
    }

    /** Puts the largest window of the wanted aspect ratio in the middle of the image. */
    private fun resetCropWindow() {
        val image = bitmap ?: return
        var width = image.width.toFloat()
        var height = image.height.toFloat()
        if (fixedAspectRatio) {
            val ratio = aspectRatioX.toFloat() / aspectRatioY
            // Cuts the side that is too long: a 4000 x 3000 image with a ratio of 1:1 gives 3000 x
            // 3000, which is then placed at left 500, top 0.
            if (width / height > ratio) width = height * ratio else height = width / ratio
        }
        val left = (image.width - width) / 2f
        val top = (image.height - height) / 2f
        cropRect.set(left, top, left + width, top + height)
        invalidate()
    }

    private fun scaleCropWindow(factor: Float) {
        val image = bitmap ?: return
        val minEdge = 40f
        var width = cropRect.width() * factor
        var height = cropRect.height() * factor
        // Shrinks the window back to the image size while keeping its shape: a 1000 x 1000 window
        // in a 4000 x 3000 image with factor 4 becomes 3000 x 3000.
        val shrink = min(1f, min(image.width / width, image.height / height))
        width *= shrink
        height *= shrink
        // A step that would make either side smaller than 40 bitmap pixels is ignored, and the
        // window keeps its old size.
        if (width < minEdge || height < minEdge) return
        val centerX = cropRect.centerX()
        val centerY = cropRect.centerY()
        cropRect.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2)
        // A move of zero only clamps the grown window back inside the image.
        moveCropWindow(0f, 0f)
    }

    /** Moves the window by (dx, dy) bitmap pixels, keeping it inside the image. */
    private fun moveCropWindow(dx: Float, dy: Float) {
        val image = bitmap ?: return
        // The left edge is held between 0 and the image width minus the window width, so the
        // window slides along the border instead of leaving it.
        val x = (cropRect.left + dx).coerceIn(0f, image.width - cropRect.width())
        val y = (cropRect.top + dy).coerceIn(0f, image.height - cropRect.height())
        cropRect.offsetTo(x, y)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        // The detector sees every event, but only while multi-touch is enabled; otherwise two
        // fingers do nothing.
        if (multiTouchEnabled) scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            // Only one-finger moves shift the window; moves with two fingers are left to the scale
            // detector.
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1) {
                val points = floatArrayOf(lastTouchX, lastTouchY, event.x, event.y)
                // Both points are mapped into bitmap pixels, so the window follows the finger
                // whatever the display scale is.
                inverseMatrix.mapPoints(points)
                moveCropWindow(points[2] - points[0], points[3] - points[1])
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // With two fingers down, this picks the index of the finger that stays, so the
                // next move does not jump to where the lifted finger was.
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastTouchX = event.getX(remaining)
                lastTouchY = event.getY(remaining)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = bitmap ?: return
        // Fit-centre scaling: a 2000 x 1000 image in a 1000 x 1000 view gets scale 0.5 and is
        // moved down by 250.
        val scale = min(width.toFloat() / image.width, height.toFloat() / image.height)
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate((width - image.width * scale) / 2f, (height - image.height * scale) / 2f)
        imageMatrix.invert(inverseMatrix)
        canvas.drawBitmap(image, imageMatrix, null)

        val window = RectF()
        imageMatrix.mapRect(window, cropRect)
        val outside = Path().apply {
            // With even-odd filling, the window inside the view rectangle becomes a hole, so only
            // the area outside it is dimmed.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            if (cropShape == CropShape.OVAL) {
                addOval(window, Path.Direction.CW)
            } else {
                addRect(window, Path.Direction.CW)
            }
        }
        canvas.drawPath(outside, dimPaint)
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint)
        } else {
            canvas.drawRect(window, borderPaint)
        }
    }
}
