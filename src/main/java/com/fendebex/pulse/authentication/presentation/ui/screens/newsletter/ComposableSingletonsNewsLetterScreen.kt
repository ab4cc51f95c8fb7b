package com.fendebex.pulse.authentication.presentation.ui.screens.newsletter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps.getMyCustomFontFamily

// Content of the "dismiss" outlined button
internal val dismissButtonContent: @Composable RowScope.() -> Unit = {
      Text(text =
          stringResource(id = R.string.SHOULD_REMIND_PRACTICE_OVERLAY_DISSMISS_TITLE), style =
          TextStyle(color = Color.White, fontSize = 14.sp, fontFamily = getMyCustomFontFamily(),
          fontWeight = FontWeight.Normal))
}
