/*
 * Lists the two row actions, each carrying the accessibility label its button announces.
 */
package com.fendebex.home.v4.compose

enum class DraggableRowAction(val contentDescription: String) {
    Add("Add"),
    Remove("Remove")
}
