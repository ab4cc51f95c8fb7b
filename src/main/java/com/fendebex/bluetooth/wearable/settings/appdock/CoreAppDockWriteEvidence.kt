/*
 * Kinds of proof that an app dock write took effect on the device.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

enum class CoreAppDockWriteEvidence {
    READBACK_CONFIRMED,
}
