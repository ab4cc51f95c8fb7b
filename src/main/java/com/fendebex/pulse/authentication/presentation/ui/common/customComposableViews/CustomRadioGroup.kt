/*
 * Draws a vertical, single-choice list of text options, each in its own rounded row with a radio
 * button at the trailing edge. The composable keeps no selection state of its own. The caller
 * passes selectedIndex in and receives taps through onSelectionChange. A row shows as selected
 * only after the caller recomposes it with the new index. Row backgrounds and text colours switch
 * between light and dark resources according to isLightTheme.
 */
package com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * The default selectedIndex of -1 matches no index, so no radio button starts selected. An empty
 * items list draws an empty Column.
 */
@Composable
fun CustomRadioGroup(
    items: List<String>,
    selectedIndex: Int = -1,
    font: FontFamily,
    modifier: Modifier = Modifier,
    onSelectionChange: (index: Int) -> Unit,
    isLightTheme: Boolean = false
) {
    // The light or dark neutral resource is chosen once per composition and shared by every row.
    val backgroundColor =
        if (isLightTheme) colorResource(R.color.neutral200light) else colorResource(
            R.color.neutral200dark
        )
    val textColor =
        if (isLightTheme) colorResource(R.color.neutral900light) else colorResource(
            R.color.neutral900dark
        )
    val highlightColor = colorResource(R.color.defaultHighlightColorDark)

    Column(
        modifier = modifier
            .wrapContentWidth(Alignment.CenterHorizontally)
            .wrapContentHeight(Alignment.CenterVertically),
    ) {
        items.forEachIndexed { index, item ->
            // Outer corners of the group are rounded, inner ones only slightly
            val boxShape = when (index) {
                // The branches of this when are checked in order. With one item, index 0 is also
                // lastIndex but stops here, so it gets all four corners at 26dp.
                0 -> {
                    if (items.size == 1) {
                        RoundedCornerShape(26.dp)
                    } else {
                        RoundedCornerShape(
                            topStart = 26.dp,
                            topEnd = 26.dp,
                            bottomStart = 4.dp,
                            bottomEnd = 4.dp
                        )
                    }
                }

                // This branch is reached only when index is not 0. With three items, index 0
                // rounds its top, index 1 takes the else branch at 4dp, and index 2 rounds its
                // bottom.
                items.lastIndex -> {
                    RoundedCornerShape(
                        topStart = 4.dp,
                        topEnd = 4.dp,
                        bottomStart = 26.dp,
                        bottomEnd = 26.dp
                    )
                }

                else -> {
                    RoundedCornerShape(4.dp)
                }
            }

            // The spacer goes before every row except the first, so n rows are separated by n-1
            // gaps of 2dp each.
            if (index != 0) Spacer(modifier = Modifier.height(2.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        backgroundColor,
                        shape = boxShape
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onSelectionChange(index) }
                    )
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = item,
                    style = TextStyle(
                        color = textColor,
                        fontSize = FendebexTypography.titleLarge.fontSize,
                        fontWeight = FontWeight.Normal,
                        fontFamily = font
                    )
                )

                // Passing onClick = null leaves the radio button without its own click handling,
                // so taps on it are handled by the row's clickable.
                RadioButton(
                    selected = index == selectedIndex,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(
                        selectedColor = highlightColor,
                        unselectedColor = getThemeColor(R.attr.neutral800)
                    )
                )
            }
        }
    }
}
