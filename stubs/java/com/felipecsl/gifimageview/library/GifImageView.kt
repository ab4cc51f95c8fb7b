// Stand-in for GifImageView (com.felipecsl:gifimageview, not served): an ImageView that shows the first frame of the
// GIF bytes it is given (decoded by BitmapFactory); the animation is not played.
package com.felipecsl.gifimageview.library

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class GifImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    var framesDisplayDuration: Long = 0
    var gifWidth = 0
        private set
    var gifHeight = 0
        private set
    var isAnimating = false
        private set

    fun setBytes(bytes: ByteArray?) {
        val frame = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        gifWidth = frame?.width ?: 0
        gifHeight = frame?.height ?: 0
        setImageBitmap(frame)
    }

    fun startAnimation() {
        isAnimating = true
    }

    fun stopAnimation() {
        isAnimating = false
    }
}
