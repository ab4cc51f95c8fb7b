/*
 * Home row model for the top area: optional image URLs, a greeting and a customize-button flag.
 */
package com.fendebex.home.v4.model.top

import com.fendebex.home.v4.model.HomeRowModel

/**
 * Greeting has no default, so every caller must supply it.
 */
data class TopAreaRowModel(
  override val id: String = "top_area",
  val profileImageUrl: String? = null,
  val bannerImageUrl: String? = null,
  val bannerImageVersion: Long = 0L,
  val instrumentImageUrl: String? = null,
  val greeting: String,
  val showCustomizeButton: Boolean = false
) : HomeRowModel
