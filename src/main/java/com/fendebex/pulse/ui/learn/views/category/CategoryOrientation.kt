/*
 * Sets whether a category's nested content list scrolls vertically or horizontally.
 */
package com.fendebex.pulse.ui.learn.views.category

enum class CategoryOrientation {
    VERTICAL, HORIZONTAL
}
