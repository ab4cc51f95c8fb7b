/*
 * Pairs an Int tag with a payload typed Any, so a reader must check or cast detailObject before
 * use.
 */
package com.fendebex.home.ui.details.minuendo.model

data class  MinuendoDetailsModel(val tag: Int, val detailObject: Any)
