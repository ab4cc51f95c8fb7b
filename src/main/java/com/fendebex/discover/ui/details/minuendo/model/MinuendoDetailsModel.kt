/*
 * Pairs an integer tag with an untyped payload, which callers must cast before use.
 */
package com.fendebex.discover.ui.details.minuendo.model

data class MinuendoDetailsModel(val tag : Int,val detailObject :Any)
