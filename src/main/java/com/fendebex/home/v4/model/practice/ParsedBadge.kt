/*
 * Holds one badge's identifier, optional object id, localized names and percentage.
 */
package com.fendebex.home.v4.model.practice

internal data class ParsedBadge(
    val objectId: String?,
    val identifier: String,
    val localizedNames: Map<String, String>,
    val percentage: Double?,
)
