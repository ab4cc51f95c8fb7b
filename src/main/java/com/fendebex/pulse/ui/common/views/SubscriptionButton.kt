/*
 * Wraps the commons gradient button as a composable and passes the text, click handler and
 * modifier through unchanged. The preview shows it at full width inside a 16 dp padded column.
 */
package com.fendebex.pulse.ui.common.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.ui.PersonalizeGradientButton

@Composable
fun SubscriptionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
  PersonalizeGradientButton(text, onClick, modifier)
}

@Preview
@Composable
private fun SubscriptionButtonLightPreview() {
  Column(
    modifier = Modifier.padding(16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The empty lambda makes the preview's button do nothing when tapped.
    SubscriptionButton("Redeem free trial", {}, Modifier.fillMaxWidth())
  }
}
