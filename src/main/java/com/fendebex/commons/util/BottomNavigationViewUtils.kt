/*
 * Reports whether a menu item is visible, treating a missing item as hidden.
 */
@file:JvmName("BottomNavigationViewUtils")

package com.fendebex.commons.util

import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.isItemVisible(id: Int) = menu.findItem(id)?.isVisible ?: false
