package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

// Content of the "skip" outlined button
internal val skipButtonContent: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(id = R.string.LOGIN_SELECTION_SKIP), style =
          TextStyle(color = getThemeColor(R.attr.neutral900), fontSize = 14.sp, fontFamily =
          getMyCustomFontFamily(), fontWeight = FontWeight.Normal))
}
