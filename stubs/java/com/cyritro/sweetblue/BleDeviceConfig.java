// Stand-in for SweetBlue's BleDeviceConfig (renamed SweetBlue copy, not served by any registry): how a BleDevice
// connects and bonds. The fields the app sets are here; the ones this stand-in acts on say how.
package com.cyritro.sweetblue;

import android.bluetooth.BluetoothDevice;

public class BleDeviceConfig
{
    public enum RefreshOption
    {
        /** Clear Android's GATT cache of the device each time before its services are discovered. */
        BEFORE_SERVICE_DISCOVERY,
        /** Clear it when the link drops. */
        AFTER_DISCONNECTING
    }

    /** Passed as connectGatt's autoConnect. */
    public boolean alwaysUseAutoConnect = false;
    /** Reconnect the device when Bluetooth turns back on, if it was connected when it turned off. */
    public boolean autoReconnectDeviceWhenBleTurnsBackOn = false;
    /** Kept for the app's configs; this stand-in makes no automatic bond fixes. */
    public boolean autoBondFixes = true;
    /** Ask again for the last MTU granted once the device reconnects. */
    public boolean autoNegotiateMtuOnReconnect = true;
    /** Kept for the app's configs; this stand-in bonds only while connected. */
    public boolean tryBondingWhileDisconnected = false;
    /** Kept for the app's configs. */
    public boolean tryBondingWhileDisconnected_manageOnDisk = false;
    /** A failed bond while connecting disconnects the device and fails the connect. */
    public boolean bondingFailFailsConnection = false;
    /** DefaultBondFilter bonds an unbonded device as soon as it connects. */
    public boolean alwaysBondOnConnect = false;
    /** Kept for the app's configs; the pairing dialog is Android's own. */
    public boolean forceBondDialog = false;
    /** Kept for the app's configs; bonding uses BluetoothDevice.createBond(). */
    public boolean useLeTransportForBonding = false;
    /** Clear Android's GATT cache of the device at the point gattRefreshOption names. */
    public boolean useGattRefresh = false;
    public RefreshOption gattRefreshOption = RefreshOption.BEFORE_SERVICE_DISCOVERY;
    public BondFilter bondFilter = new DefaultBondFilter();

    public BleDeviceConfig() {}

    /** Bonds when alwaysBondOnConnect is set and an unbonded device enters CONNECTED. */
    public static class DefaultBondFilter implements BondFilter
    {
        @Override public Please onEvent(StateChangeEvent e)
        {
            if (e != null && e.didEnter(BleDeviceState.CONNECTED) && e.device().getConfig().alwaysBondOnConnect
                && !e.device().is(BleDeviceState.BONDED) && !e.device().is(BleDeviceState.BONDING))
            {
                return Please.bond();
            }
            return Please.doNothing();
        }

        @Override public ConnectionBugEvent.Please onEvent(ConnectionBugEvent e)
        {
            return ConnectionBugEvent.Please.doNothing();
        }

        /** True once a bond attempt has failed on this phone since the app started. */
        public boolean phoneHasBondingIssues()
        {
            return BleManager.bondFailedOnThisPhone;
        }
    }
}
