/*
 * Declares the two drag-and-drop categories, APPS and CARDS.
 */
package com.fendebex.home.v4.compose

enum class DragDropCategory { APPS, CARDS }
