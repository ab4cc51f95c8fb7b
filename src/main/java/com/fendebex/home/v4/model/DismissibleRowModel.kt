package com.fendebex.home.v4.model

/**
 * Implemented by home rows that report whether they can be dismissed.
 */
interface DismissibleRowModel {
    /**
     * This is a property, so each row instance supplies its own value.
     */
    val isDismissible: Boolean
}
