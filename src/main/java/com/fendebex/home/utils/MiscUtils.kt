package com.fendebex.home.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.parse.ParseFile
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.home.R

object MiscUtils {

    /**
     * Fetch image from cloud and apply it to [imageView]. If there is any error occur in fetching image then
     * apply default [R.drawable.sb_pulsetopview] image.
     */
    fun loadImage(data: ParseFile?, imageView: ImageView?) {
        // A null ParseFile starts no fetch and leaves the view as it is. A null imageView is only
        // checked when the callback runs.
        data?.getDataInBackground { byteArray, parseException ->
            imageView?.let { imageView ->
                if (parseException != null) {
                    SbLog.log(parseException)
                    imageView.setImageResource(R.drawable.sb_pulsetopview)
                } else {
                    // A null byte array or a bitmap that can't be decoded both fall back to the
                    // default image.
                    val image = byteArray?.let {
                        BitmapUtils.decodeSampledBitmapFromByteArray(it)
                    }
                    if (image != null) {
                        imageView.setImageBitmap(image)
                    } else {
                        imageView.setImageResource(R.drawable.sb_pulsetopview)
                    }
                }
            }
        }
    }

    /**
     * Gets local image location from resources[drawable folder] and apply it on [imageView].
     * If [imageView] is null then method do nothing, if [context] is null then apply default
     * [R.drawable.sb_pulsetopview] image to [imageView] and if the image can't be decoded
     * then apply default [R.drawable.sb_pulsetopview] image to [imageView]
     */
    fun loadLocalImage(context: Context?, drawableRes: Int, imageView: ImageView?) {
        // A null view does nothing. A null context still shows the default image.
        imageView?.let { view ->
            context?.let {
                // Returns null when the resource isn't a decodable bitmap, such as a vector
                // drawable.
                val bitmap = BitmapFactory.decodeResource(it.resources, drawableRes)
                if (bitmap != null) {
                    view.setImageBitmap(bitmap)
                } else {
                    view.setImageResource(R.drawable.sb_pulsetopview)
                }
            } ?: run {
                view.setImageResource(R.drawable.sb_pulsetopview)
            }
        }
    }
}
