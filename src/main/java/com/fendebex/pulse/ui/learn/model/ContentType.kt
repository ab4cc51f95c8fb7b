/*
 * Distinguishes video items, those with a localized video id, from articles.
 */
package com.fendebex.pulse.ui.learn.model

enum class ContentType {
    VIDEO, ARTICLE
}
