package com.fendebex.home.v4.model.newsletter

import com.fendebex.home.v4.model.DismissibleRowModel
import com.fendebex.home.v4.model.HomeRowModel

/**
 * Model for Newsletter Signup row.
 * Invites the user to subscribe to the newsletter.
 *
 * @property title Card title
 * @property description Card description
 * @property actionText CTA button text
 * @property onActionClick Lambda invoked when the CTA button is tapped
 */
data class NewsletterRowModel(
    override val id: String = "newsletter_signup",
    val title: String,
    val description: String,
    val actionText: String,
    val onActionClick: () -> Unit = {},
    override val isDismissible: Boolean = true,
) : HomeRowModel, DismissibleRowModel
