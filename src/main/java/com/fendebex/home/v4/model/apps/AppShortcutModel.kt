/*
 * Display data for one shortcut: a fixed id, a localized title and an icon.
 */
package com.fendebex.home.v4.model.apps

data class AppShortcutModel(
    val id: String,
    val title: String,
    val icon: AppIcon
)
