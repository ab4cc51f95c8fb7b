/*
 * Provides two reusable composable lambdas that each draw one localized text label.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fendebex.commons.R

internal object ComposableSingletonsUserBirthdayScreenKt {
    /**
     * The RowScope receiver lets this label fill a row-based content slot, such as a Material3
     * button's content.
     */
    val acknowledgeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.GENERAL_ACKNOWLEDGE))
    }

    /**
     * This label has the same shape as the acknowledge label, but it reads a different string
     * resource.
     */
    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(
            R.string.LEAVE_FEEDBACK_ACTION_OPTION_CANCEL_TITLE))
    }
}
