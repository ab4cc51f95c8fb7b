/*
 * The four states a firmware update screen can be in.
 */
package com.fendebex.pulse.ui.dfu.compose

enum class FirmwareUpdateScreenMode {
    UpToDate,
    UpdateAvailable,
    Updating,
    Updated
}
