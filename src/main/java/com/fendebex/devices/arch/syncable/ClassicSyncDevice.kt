/*
 * Extends SyncableDevice with a mutable float latency and classic-sync skew state.
 */
package com.fendebex.devices.arch.syncable

import com.fendebex.devices.arch.SyncableDevice

interface ClassicSyncDevice : SyncableDevice {

  var latency: Float

  var sync: SbClassicSync
}
