/*
 * Pairs image views with drawable ids by index, calling visible() and setting the image where an
 * id exists, and gone() otherwise.
 */
package com.fendebex.commons.util

import android.widget.ImageView

fun Array<ImageView>.setImageResourcesOrHide(drawableIds: Array<Int>) {

    indices.forEach {

        // Example: three views and two ids set the first two views and hide the third; ids past
        // the last view are ignored.
        if (it < drawableIds.size) {
            val imageView = this[it]
            imageView.visible()
            imageView.setImageResource(drawableIds[it])
        } else {
            this[it].gone()
        }
    }
}
