/*
 * Extension functions that find products in a list of ListItemViewModel<Product> and report
 * whether one carries the pre-order tag. Pulse, Core and Core Steel are found by id through
 * findProduct, while Minuendo and Wave use the first case-insensitive title match. Each pre-order
 * check returns false when no item matches or when the payload or tags are null.
 */
package com.shopify.sample.view.base

import com.shopify.sample.domain.model.Product
import com.shopify.sample.util.constants.SbShopConstants

private fun List<ListItemViewModel<Product>>.findProduct(id: String) = find { it.payload().id == id }

fun List<ListItemViewModel<Product>>.pulse() = findProduct("")
fun List<ListItemViewModel<Product>>.core() = findProduct("")
fun List<ListItemViewModel<Product>>.coreSteel() = findProduct("")

private fun ListItemViewModel<Product>.isInPreOrder() = payload()?.tags?.contains(SbShopConstants.PRODUCT_PRE_ORDER_TAG) == true

fun List<ListItemViewModel<Product>>.isPulseInPreOrder() = pulse()?.isInPreOrder() == true

/**
 * Because || short-circuits, coreSteel is searched only when the core result is not true.
 */
fun List<ListItemViewModel<Product>>.isAnyCoreInPreOrder() = core()?.isInPreOrder() == true || coreSteel()?.isInPreOrder() == true

fun List<ListItemViewModel<Product>>.isMinuendoInPreOrder() = find { it.payload().title.contains("Minuendo", ignoreCase = true) }?.isInPreOrder() == true

fun List<ListItemViewModel<Product>>.isWaveInEarInPreOrder() = find { it.payload().title.contains("Wave", ignoreCase = true) }?.isInPreOrder() == true

/**
 * Returns null, not zero, when the payload, price or amount is missing.
 */
fun ListItemViewModel<Product>.priceAsDoubleOrNull(): Double? = payload()?.price?.amount?.toDouble()
