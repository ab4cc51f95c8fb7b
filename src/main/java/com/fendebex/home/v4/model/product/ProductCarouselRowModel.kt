/*
 * Groups product cards under a titled home row, which may be dismissible and may carry a
 * learn-more callback taking a String.
 */
package com.fendebex.home.v4.model.product

import com.fendebex.home.v4.model.DismissibleRowModel
import com.fendebex.home.v4.model.HomeRowModel

data class ProductCarouselRowModel(
    override val id: String,
    val title: String,
    val products: List<ProductCardModel>,
    override val isDismissible: Boolean = false,
    val onLearnMoreClick: ((String) -> Unit)? = null,
) : HomeRowModel, DismissibleRowModel
