/*
 * Shows the most played songs as a titled card: a full-width column places a fixed title above a
 * 100dp box shaped by homeCardShape, and the box prints every entry of model.songs as one string.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.fendebex.home.v4.model.songs.MostPlayedSongsRowModel
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun MostPlayedSongsRow(model: MostPlayedSongsRowModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        RowTitle(
            "Most Played Songs",
        )
        // Clip comes before background so the primaryContainer fill is drawn inside homeCardShape;
        // in the reverse order the fill would paint the full rectangle.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .clip(homeCardShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.TopStart,

            ) {
            // joinToString uses its default ", " separator, so songs A and B show as "A, B" and an
            // empty list shows blank text; align(Center) overrides the box's TopStart alignment
            // for this child.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = model.songs.joinToString()
            )
        }
    }

}
