/*
 * Value type for one accessory entry; only strapImage must be supplied.
 */
package com.fendebex.discover.ui.details.accessory.model

data class AccessoryModel(
    val title: String? = null,
    val strapImage: Int,
    val accessoryShopCode: String? = "",
    val inShopTitle: String? = ""
)
