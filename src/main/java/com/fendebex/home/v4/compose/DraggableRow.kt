/*
 * Draws one fixed-height customization row with an add or remove button at the start, a title
 * filling the middle and a drag-handle icon at the end. Its corner shape depends on its place in a
 * group, so stacked rows read as one block with large outer corners and small inner ones. Colors
 * default to theme attributes, and the handle takes its own iconModifier so callers can apply
 * modifiers to the handle alone.
 */
package com.fendebex.home.v4.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.utils.getThemeColor

import kotlin.NoWhenBranchMatchedException

@Composable
fun DraggableRow(
    title: String,
    action: DraggableRowAction,
    onAction: () -> Unit,
    position: RowPosition? = RowPosition.Middle,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
    containerColor: Color = getThemeColor(R.attr.neutral200),
    titleColor: Color = getThemeColor(R.attr.neutral900),
    iconColor: Color = getThemeColor(R.attr.neutral800)
) {
    // Keyed on position, so the shape is rebuilt only when the row's position changes.
    val shape = remember(position) {
        when (position) {
            // A top row gets 16dp top corners and 4dp bottom corners where it meets the row below.
            RowPosition.Top -> RoundedCornerShape(
                topStart = 16.dp, topEnd = 16.dp, bottomStart = 4.dp, bottomEnd = 4.dp
            )

            RowPosition.Bottom -> RoundedCornerShape(
                topStart = 4.dp, topEnd = 4.dp, bottomStart = 16.dp, bottomEnd = 16.dp
            )

            RowPosition.Middle -> RoundedCornerShape(4.dp)
            RowPosition.Single -> RoundedCornerShape(16.dp)
            // position is nullable but defaults to Middle, and an explicit null throws during
            // composition.
            null -> throw NoWhenBranchMatchedException()
        }
    }

    // Any action other than Add, which here means Remove, gets the remove drawable.
    val iconRes = painterResource(
        if (action == DraggableRowAction.Add) com.fendebex.home.R.drawable.ic_home_customization_add
        else com.fendebex.home.R.drawable.ic_home_customization_remove
    )
    val dragRes = painterResource(R.drawable.ic_mover)

    // The 56dp height minus 16dp vertical padding on each side leaves 24dp for content, matching
    // both 24dp icons.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(shape)
            .background(containerColor)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this button calls onAction, because the row itself has no click handler.
        IconButton(
            onClick = onAction,
            modifier = Modifier.size(24.dp)
        ) {
            // The label from the action serves for accessibility, and Unspecified tint keeps the
            // drawable's own colors.
            Icon(
                painter = iconRes,
                contentDescription = action.contentDescription,
                tint = Color.Unspecified
            )
        }

        Spacer(Modifier.width(16.dp))

        // weight(1f) takes all remaining width, which pushes the drag icon to the end edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = titleColor,
            style = FendebexTypography.titleLargeNormal,
        )

        // A null contentDescription makes the handle decorative, and the size is applied after the
        // caller's iconModifier.
        Icon(
            painter = dragRes,
            contentDescription = null,
            modifier = iconModifier.size(24.dp),
            tint = iconColor
        )
    }
}
