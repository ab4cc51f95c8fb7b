/*
 * Holds one strap row; both shop fields may also be given null explicitly.
 */
package com.fendebex.app.discover.ui.details.accessory.model

data class StrapModel(
  val title: String,
  val strapImage: Int,
  val accessoryShopCode: String? = "",
  val inShopTitle: String? = ""
)
