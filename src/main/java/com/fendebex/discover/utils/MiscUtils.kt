package com.fendebex.discover.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.parse.ParseFile
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.discover.R

object MiscUtils {
    /**
     * Loads an image in the background from Parse Server and sets it on the specified ImageView.
     * In the case of any failure in loading the image, will set a fallback image.
     *
     * @param data file to be loaded from Parse Server
     * @param imageView ImageView to load image on
     */
    fun loadImage(data: ParseFile?, imageView: ImageView?) {
        // A null file leaves the ImageView untouched. The lambda's data parameter shadows the
        // outer one.
        data?.getDataInBackground { data, e ->
            if (imageView != null) {
                if (e == null) {
                    val bitmap = data?.let {
                        BitmapUtils.decodeSampledBitmapFromByteArray(it)
                    }
                    // Bytes that fail to decode get the same fallback drawable as a load error.
                    bitmap?.let { imageView.setImageBitmap(it) } ?: run {
                        imageView.setImageResource(R.drawable.sb_pulsetopview)
                    }
                } else {
                    SbLog.log(e)
                    imageView.setImageResource(R.drawable.sb_pulsetopview)
                }
            }
        }
    }

    fun loadLocalImage(context: Context?, drawableRes: Int, imageView: ImageView?) {
        // A null view makes this a no-op.
        imageView?.let {
            if (context != null) {
                // BitmapFactory returns null for resources it cannot decode as a bitmap, such as
                // vector drawables. Those show the fallback.
                var bitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, drawableRes)

                // replacing the bitmap with local bitmap
                bitmap?.let { imageView.setImageBitmap(it) } ?: run {
                    imageView.setImageResource(R.drawable.sb_pulsetopview)
                }
            } else {
                imageView.setImageResource(R.drawable.sb_pulsetopview)
            }
        }
    }
}
