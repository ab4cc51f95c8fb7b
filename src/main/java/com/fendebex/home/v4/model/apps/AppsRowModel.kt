/*
 * Home row holding the shortcut list, with the default id "apps".
 */
package com.fendebex.home.v4.model.apps

import com.fendebex.home.v4.model.HomeRowModel

data class AppsRowModel(
    override val id: String = "apps",
    val apps: List<AppShortcutModel>
) : HomeRowModel
