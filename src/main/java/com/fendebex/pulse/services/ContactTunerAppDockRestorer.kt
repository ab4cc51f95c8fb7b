/*
 * Checks and repairs an app dock ID list so that the contact tuner ID sits before the first
 * delimiter ID, which isIncluded treats as the included section. moveToIncluded returns a new
 * configuration, or null when nothing can or needs to move.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration

object ContactTunerAppDockRestorer {
    private const val APP_DOCK_DELIMITER_ID = 0
    private const val APP_DOCK_CONTACT_TUNER_ID = 3
    private const val APP_DOCK_MICROPHONE_TUNER_ID = 10
    private const val APP_DOCK_SETTINGS_ID = 9

    fun isIncluded(configuration: AppDockConfiguration): Boolean {
        val delimiterIndex = configuration.appIds.indexOf(APP_DOCK_DELIMITER_ID)
        val contactTunerIndex = configuration.appIds.indexOf(APP_DOCK_CONTACT_TUNER_ID)

        return delimiterIndex >= 0 &&
            contactTunerIndex >= 0 &&
            contactTunerIndex < delimiterIndex
    }

    fun moveToIncluded(configuration: AppDockConfiguration): AppDockConfiguration? {
        val delimiterIndex = configuration.appIds.indexOf(APP_DOCK_DELIMITER_ID)
        if (delimiterIndex < 0) return null

        val contactTunerIndex = configuration.appIds.indexOf(APP_DOCK_CONTACT_TUNER_ID)
        // The tuner is already before the delimiter, so no change is needed. A missing tuner gives
        // -1 and falls through.
        if (contactTunerIndex in 0 until delimiterIndex) return null

        val firmwareContactTunerIndex = if (contactTunerIndex > delimiterIndex) {
            contactTunerIndex
        } else {
            // With no contact tuner ID, a later second delimiter is taken as its slot. A single
            // delimiter makes this equal delimiterIndex and returns null below.
            configuration.appIds.lastIndexOf(APP_DOCK_DELIMITER_ID)
        }
        if (firmwareContactTunerIndex <= delimiterIndex) return null

        val appIds = configuration.appIds.toMutableList()
        appIds.removeAt(firmwareContactTunerIndex)

        val updatedDelimiterIndex = appIds.indexOf(APP_DOCK_DELIMITER_ID)
        val microphoneTunerIndex = appIds.indexOf(APP_DOCK_MICROPHONE_TUNER_ID)
        val settingsIndex = appIds.indexOf(APP_DOCK_SETTINGS_ID)
        // The tuner goes right after an included microphone tuner, else just before an included
        // settings entry, else at the end of the included section. For example, with the delimiter
        // at 2 and the microphone tuner at 0, the target is 1.
        val targetIndex = when {
            microphoneTunerIndex in 0 until updatedDelimiterIndex ->
                microphoneTunerIndex + 1
            settingsIndex in 0 until updatedDelimiterIndex ->
                settingsIndex
            else ->
                updatedDelimiterIndex
        }
        appIds.add(targetIndex, APP_DOCK_CONTACT_TUNER_ID)

        return AppDockConfiguration(appIds)
    }
}
