/*
 * Holds one accessory entry as an immutable data class in which only strapImage must be given and
 * every other field has a default.
 */
package com.fendebex.home.ui.details.accessory.model

import com.fendebex.commons.campaigns.shopify.ShopifyProductName

data class AccessoryModel(
  val title: String? = null,
  val strapImage: Int,
  val accessoryShopCode: String = "",
  val inShopTitle: String = "",
  val shopifyProductName: ShopifyProductName? = null,
  val variantTitle: String? = null,
  val parentVariantId: String? = null,
  val shopifyVariantMatchKey: String? = null,
)
