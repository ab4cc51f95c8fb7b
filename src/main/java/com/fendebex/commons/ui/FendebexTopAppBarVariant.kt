/*
 * Names three top app bar sizes, declared largest first.
 */
package com.fendebex.commons.ui

enum class FendebexTopAppBarVariant {
  Large,
  Medium,
  Small
}
