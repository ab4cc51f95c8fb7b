/*
 * A SweetBlue device configuration that always auto-connects, bonds on every connect and refreshes
 * the GATT cache before service discovery. Its inner bond filter handles the library's
 * connection-bug event once: it unbonds, disconnects, undiscovers and reconnects the device. It
 * then ignores further bug events, using the shared fixingDisconnectionBug flag, until a state
 * event shows the device entering both CONNECTED and BONDED.
 */
package com.fendebex.bluetooth

import com.cyritro.sweetblue.BleDeviceConfig
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BondFilter
import com.fendebex.commons.util.SbLog

class SbBleDeviceConfigWithBondingAndAutoconnect : BleDeviceConfig() {
    init {
        alwaysUseAutoConnect = true
        autoReconnectDeviceWhenBleTurnsBackOn = true
        autoBondFixes = false
        autoNegotiateMtuOnReconnect = false
        tryBondingWhileDisconnected = false
        bondingFailFailsConnection = true
        alwaysBondOnConnect = true
        forceBondDialog = true
        useLeTransportForBonding = false
        useGattRefresh = true
        gattRefreshOption = RefreshOption.BEFORE_SERVICE_DISCOVERY
        bondFilter = SbBondFilter()
    }

    /**
     * Shared by both onEvent overloads of SbBondFilter. It is true while a repair cycle is
     * underway, and it starts false for each new config instance.
     */
    var fixingDisconnectionBug = false

    inner class SbBondFilter : DefaultBondFilter() {
        override fun onEvent(e: BondFilter.ConnectionBugEvent): BondFilter.ConnectionBugEvent.Please {
            return if (!fixingDisconnectionBug) {
                fixingDisconnectionBug = true
                SbLog.logw("SbBondFilter", "Trying to fix the (dis)connection bug. phoneHasBondingIssues(): " + phoneHasBondingIssues())
                // The old bond is removed and the device undiscovered before connect runs again,
                // so with alwaysBondOnConnect set in init the new connection bonds afresh.
                e.device().unbond();
                e.device().disconnect();
                e.device().undiscover();
                e.device().connect();
                // The repair is done directly here, so the filter asks the library to do nothing
                // in both branches.
                BondFilter.ConnectionBugEvent.Please.doNothing();
            } else {
                BondFilter.ConnectionBugEvent.Please.doNothing()
            }
        }

        override fun onEvent(e: BondFilter.StateChangeEvent?): BondFilter.Please {
            e?.run {
                // Both states must be entered in the same event to clear the flag. A null event
                // leaves it unchanged.
                if (didEnter(BleDeviceState.CONNECTED) && didEnter(BleDeviceState.BONDED)) {
                    fixingDisconnectionBug = false
                }
            }

            return super.onEvent(e)
        }
    }
}
