/*
 * Holds one dock entry; only sectionType and isDeletable can change after creation.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.model.app_dock

data class AppDockModel(
    val id: Int = 1,
    val title: String = "",
    val subtitle: String = "",
    val actionTitle: String = "",
    var sectionType: Int = 1,
    var isDeletable: Boolean = true
)
