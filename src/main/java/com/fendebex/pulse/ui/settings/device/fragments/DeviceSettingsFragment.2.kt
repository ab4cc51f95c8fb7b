package com.fendebex.pulse.ui.settings.device.fragments

/**
 * Tag under which the find-my-device dialog is shown and looked up.
 */
private const val FIND_MY_DEVICE_DIALOG_TAG = "findMyDeviceDialog"
