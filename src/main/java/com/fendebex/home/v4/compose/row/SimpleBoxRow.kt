/*
 * Draws a fixed-height, full-width card that shows only the title of a SimpleBoxRowModel on a dark
 * gray background.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fendebex.home.v4.model.SimpleBoxRowModel
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun SimpleBoxRow(model: SimpleBoxRowModel) {
    // Clip comes before background so the dark gray is cut to homeCardShape; padding comes last so
    // the title sits 16dp inside the colored 80dp card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .clip(homeCardShape)
            .background(Color.DarkGray)
            .padding(16.dp)
    ) {
        Text(text = model.title)
    }
}
