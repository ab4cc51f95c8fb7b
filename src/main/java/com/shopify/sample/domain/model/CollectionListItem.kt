/*
 * Describes a collection by id and title; description and image URL default to null.
 */
package com.shopify.sample.domain.model

data class CollectionListItem(
    val id: String,
    val title: String,
    val description: String? = null,
    val imageUrl: String? = null
)
