/*
 * Draws the home screen's top row with a circular profile picture on the left, a greeting that
 * fills the middle, and an optional customize button on the right. The profile picture is a
 * classic ImageView hosted through AndroidView. Its instance is stored in Compose state so that an
 * effect can hand it to ParseUtils and the click overlay can pass it to the caller. The greeting
 * text and whether the button appears both come from the TopAreaRowModel.
 */
package com.fendebex.home.v4.compose.row

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.model.top.TopAreaRowModel
import com.fendebex.home.v4.utils.LocalHomeColors

@Composable
fun TopAreaRow(
    model: TopAreaRowModel,
    onCustomizeClicked: () -> Unit,
    onProfileImageClick: ((ImageView) -> Unit)? = null,
    topPadding: Dp = 12.dp,
    modifier: Modifier = Modifier
) {
    val colors = LocalHomeColors.current
    // remember keeps one ParseUtils instance across recompositions instead of building a new one
    // each time.
    val parseUtils = remember { ParseUtils() }
    // Starts as null until the AndroidView update callback stores the real view, so the effect and
    // click handler must tolerate null.
    val profileImageView = remember { mutableStateOf<ImageView?>(null) }

    // Keyed on both the view and the image URL. The effect runs once the view first appears and
    // again whenever the model's URL changes, even though the URL itself is not passed to
    // setUserImage.
    LaunchedEffect(profileImageView.value, model.profileImageUrl) {
        val imageView = profileImageView.value
        imageView?.let { parseUtils.setUserImage(it) }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = topPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Profile Image with transparent clickable overlay
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape),
            contentAlignment = Alignment.TopStart
        ) {
            // update runs on every recomposition, but writing the same view instance again is
            // equal to the stored value and does not retrigger the effect.
            AndroidView(
                factory = { context ->
                    AppCompatImageView(context).apply {
                        // A bundled default photo shows until setUserImage replaces it.
                        setImageResource(com.fendebex.commons.R.drawable.ic_default_profile_photo)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        // The native view is made non-clickable and non-focusable so touches reach
                        // the Compose overlay drawn on top of it.
                        isClickable = false
                        isFocusable = false
                    }
                },
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape),
                update = { imageView -> profileImageView.value = imageView }
            )
            // Invisible clickable overlay
            val interactionSource = remember { MutableInteractionSource() }
            // Declared after the AndroidView so it sits above it and catches taps across the whole
            // 52dp circle, with the ripple indication disabled.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            profileImageView.value?.let { imageView ->
                                imageView.alpha = 0.50f
                                // The view is dimmed to half opacity before the callback runs, so
                                // the dimming happens even when no callback was supplied.
                                onProfileImageClick?.invoke(imageView)
                            }
                        }
                    )
            )
        }

        // weight(1f) lets the greeting take all leftover width, which keeps the customize button
        // pinned to the right edge.
        Text(
            text = model.greeting,
            modifier = Modifier
                .weight(1f)
                .padding(start = 14.dp),
            color = colors.sbTextColor,
            style = FendebexTypography.titleMedium
        )

        // When the flag is false, nothing is drawn after the text and the row ends there.
        if (model.showCustomizeButton) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(colors.neutral200),
                contentAlignment = Alignment.Center
            ) {
                // Matches the 40dp background circle so the touch target and the filled circle
                // coincide, while the icon stays at 20dp.
                IconButton(
                    onClick = onCustomizeClicked,
                    modifier = Modifier.size(40.dp)
                ) {
                    Icon(
                        painter = painterResource(id = com.fendebex.commons.R.drawable.ic_home_customize),
                        contentDescription = "Customize home",
                        modifier = Modifier.size(20.dp),
                        tint = colors.sbTextColor
                    )
                }
            }
        }
    }
}
