package com.shopify.sample.domain.model

import java.math.BigDecimal

/**
 * One product as its details screen shows it: images, and variants with their price, image and
 * option values.
 */
data class ProductDetails(
    val id: String,
    val title: String,
    val images: List<String>,
    val variants: List<Variant>
) {
    data class Variant(
        val id: String,
        val title: String,
        val price: BigDecimal,
        val currencyCode: String?,
        val imageUrl: String?,
        val metafieldImages: List<String>,
        val selectedOptions: List<SelectedOption>
    )

    data class SelectedOption(
        val name: String,
        val value: String
    )
}
