/*
 * Shows a remote image in Compose by hosting a classic ImageView and leaving loading to Glide. The
 * view's tag holds a key built from the inputs, and the update step starts a new request only when
 * that key changes. Reset and release both clear the Glide request and the tag. Only reset also
 * removes the drawable, so a reused view starts blank and its next update always loads again. Load
 * results go to the optional callback, which is set to false before each load and on failure, and
 * set to true on success.
 */
package com.fendebex.pulse.ui.learn.compose

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fendebex.pulse.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Compose wrapper around an [ImageView] that keeps Glide responsible for remote
 * loading while exposing a smaller Compose API surface.
 */
@Composable
internal fun LearnRemoteImage(
    url: String?,
    modifier: Modifier = Modifier,
    circular: Boolean = false,
    @DrawableRes placeholderRes: Int? = R.drawable.ic_instruments_no_image_place_holder,
    onLoadStateChanged: ((Boolean) -> Unit)? = null,
) {
    // Previews cannot run Glide, so they show only a solid theme-colored box.
    if (LocalInspectionMode.current) {
        Box(
            modifier = modifier.background(
                getThemeColor(com.fendebex.commons.R.attr.neutral600),
            ),
        )
        return
    }

    val context = LocalContext.current
    // A null url and an empty url give the same key.
    val imageKey = "${url.orEmpty()}|$circular|$placeholderRes"
    val onResetImage: (ImageView) -> Unit = remember(onLoadStateChanged) {
        { imageView: ImageView ->
            Glide.with(imageView.context.applicationContext).clear(imageView)
            // Clearing the tag makes the next update treat the view as new and start a fresh
            // request.
            imageView.tag = null
            imageView.setImageDrawable(null)
            onLoadStateChanged?.invoke(false)
        }
    }
    val onReleaseImage: (ImageView) -> Unit = remember(onLoadStateChanged) {
        { imageView: ImageView ->
            Glide.with(imageView.context.applicationContext).clear(imageView)
            imageView.tag = null
            onLoadStateChanged?.invoke(false)
        }
    }
    // The lambda's context argument is ignored; the view uses the composition's context.
    val imageFactory = remember(context) {
        { _: Context ->
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
    }
    val imageUpdater = remember(url, circular, placeholderRes, onLoadStateChanged, imageKey) {
        { imageView: ImageView ->
            if (imageView.tag != imageKey) {
                imageView.tag = imageKey
                onLoadStateChanged?.invoke(false)
                // Without a placeholder, the old image would stay visible while the new one loads,
                // so it is cleared here.
                if (placeholderRes == null) {
                    imageView.setImageDrawable(null)
                }

                val requestBuilder = Glide.with(imageView.context.applicationContext)
                    .load(url)
                // The same resource is used both while loading and when loading fails.
                placeholderRes?.let { placeholder ->
                    requestBuilder
                        .placeholder(placeholder)
                        .error(placeholder)
                }
                if (onLoadStateChanged != null) {
                    requestBuilder.listener(
                        object : RequestListener<Drawable> {
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                onLoadStateChanged.invoke(true)
                                // Returning false lets Glide still set the drawable on the view
                                // itself; the listener only observes the result.
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                onLoadStateChanged.invoke(false)
                                return false
                            }
                        },
                    )
                }
                // Circular images use a circle crop transform; all others use a center crop.
                if (circular) {
                    requestBuilder.apply(RequestOptions.circleCropTransform()).into(imageView)
                } else {
                    requestBuilder.centerCrop().into(imageView)
                }
            }
        }
    }

    // Compose creates the view once with the factory, and reset is used when the view is reused in
    // lazy layouts.
    AndroidView(
        factory = imageFactory,
        modifier = modifier,
        onRelease = onReleaseImage,
        onReset = onResetImage,
        update = imageUpdater,
    )
}
