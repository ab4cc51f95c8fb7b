/*
 * Holds a composable sample that stacks five CustomTextField variants in a column on the
 * neutral100 theme background, padded and spaced by the 16dp dimension. The first two fields keep
 * their text in remembered state, so typing updates them. The last two are grouped as top and
 * bottom with large corners, and the bottom one hides its text as a password.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R

internal object ComposableSingletonsCustomTextFieldKt {
  /**
   * value starts as "Alex" and value2 as empty, so the first field renders empty and the second
   * prefilled. Both keep their text across recomposition through remember.
   */
  internal val customTextFieldSamples: @Composable () -> Unit = {
      var value by remember { mutableStateOf("Alex") }
      var value2 by remember { mutableStateOf("") }
      val spacing = dimensionResource(id = R.dimen.spacing_16dp)
      Column(modifier = Modifier.background(color = fendebexThemeColor(attr =
          R.attr.neutral100)).padding(all = spacing),
          verticalArrangement =
          Arrangement.spacedBy(space = spacing),
          horizontalAlignment = Alignment.Start) { CustomTextField(value = value2, onValueChange
          = { value2 = it }, label = "First name", modifier =
          Modifier.width(width = 370.dp)); CustomTextField(value = value, onValueChange = { value =
          it }, label = "First name", modifier = Modifier.width(width = 370.dp));
          // These three fields take a literal value and a handler that does nothing, so typed text
          // never shows. Email and Password get no width modifier, unlike the 370.dp fields above.
          CustomTextField(value = "Alex", onValueChange = {  }, label = "First name",
          modifier = Modifier.width(width = 370.dp)); CustomTextField(value = "", onValueChange =
          {  }, label = "Email", fieldPosition = CustomTextFieldPosition.TOP,
          fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE); CustomTextField(value = "",
          onValueChange = {  }, label = "Password", fieldPosition = CustomTextFieldPosition.BOTTOM,
          fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE, isPassword = true) }
  }
}
