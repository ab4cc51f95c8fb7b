package com.fendebex.home.v4.model.top

import com.fendebex.home.v4.model.HomeRowModel

/**
 * Image URLs may be null; bannerImageVersion defaults to 0 when not given.
 */
data class TopAreaRowModel(
  override val id: String = "top_area",
  val profileImageUrl: String?,
  val bannerImageUrl: String?,
  val bannerImageVersion: Long = 0L,
  val instrumentImageUrl: String?,
  val greeting: String,
  val showCustomizeButton: Boolean
) : HomeRowModel
