/*
 * Radio row data keyed by a non-null T; rows start enabled.
 */
package com.fendebex.commons.ui

data class FendebexRadioRowItem<T : Any>(
    val key: T,
    val title: String,
    val subtitle: String? = null,
    val enabled: Boolean = true
)
