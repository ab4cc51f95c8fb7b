/*
 * Shows a "Recent Practice" title above a card with a fixed height of 100 dp. The card's only
 * content is the model's practicedDays value, centred. Nothing here reacts to clicks.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.background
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
import com.fendebex.home.v4.model.practice.RecentPracticeRowModel
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun RecentPracticeRow(model: RecentPracticeRowModel) {
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitle("Recent Practice")
        // The Box is clipped to homeCardShape before the background is drawn, so the
        // primaryContainer fill takes that shape; putting background first would fill the full
        // rectangle.
        Box(
                modifier =
                        Modifier.fillMaxWidth()
                                .height(100.dp)
                                .clip(shape = homeCardShape)
                                .background(
                                        color = MaterialTheme.colorScheme.primaryContainer,
                                )
        ) { Text(text = model.practicedDays.toString(), modifier = Modifier.align(Alignment.Center)) }
    }
}
