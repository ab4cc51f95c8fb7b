/*
 * Builds the newsletter promotion row by passing the model's text and a fixed pattern drawable to
 * HomePromotionCard, with one rounded button as the card's column content. All colors come from
 * the surrounding home palette, the optional backgroundPattern composable is forwarded as the
 * card's header action, and the button's click goes straight to the model's onActionClick. A
 * preview renders the row with sample text.
 */
package com.fendebex.home.v4.compose.row

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.home.R
import com.fendebex.home.v4.compose.components.RoundedMaterialButton
import com.fendebex.home.v4.model.newsletter.NewsletterRowModel
import com.fendebex.home.v4.utils.LocalHomeColors

@Composable
fun NewsletterRow(
    model: NewsletterRowModel,
    backgroundPattern: (@Composable () -> Unit)? = null
) {
    // Colors come from the LocalHomeColors composition local, so this row takes whatever palette
    // the surrounding composition provides.
    val colors = LocalHomeColors.current
    // One highlight color fills three roles: the container uses it at half alpha, while the border
    // and image tint use it at full strength, so a palette change moves all three together.
    // FIT_END scales the pattern to fit whole and aligns it to the end edge.
    HomePromotionCard(
        title = model.title,
        description = model.description,
        imageRes = R.drawable.ic_newsletter_card_pattern,
        containerColor = colors.defaultHighlightColor.copy(alpha = 0.5f),
        borderColor = colors.defaultHighlightColor,
        imageTint = colors.defaultHighlightColor,
        scaleType = ImageView.ScaleType.FIT_END,
        headerAction = backgroundPattern,
        columnContent = {
            RoundedMaterialButton(
                text = model.actionText,
                onClick = model.onActionClick,
                contentColor = colors.sbTextColor,
                containerColor = colors.neutral100
            )
        }
    )
}

@Preview
@Composable
private fun NewsletterRowPreview() {
    // Only the title, description and actionText are set, so the click handler comes from the
    // model's defaults and backgroundPattern stays null, leaving the card with no header action.
    NewsletterRow(
        model = NewsletterRowModel(
            title = "Join our newsletter?",
            description = "For early launch access, news and insider giveaways.",
            actionText = "Get emails",
        )
    )
}
