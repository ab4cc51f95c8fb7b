// Stand-in for SweetBlue's ManagerStateListener (renamed SweetBlue copy, not served by any registry): the
// Bluetooth adapter turning on or off.
package com.cyritro.sweetblue;

public interface ManagerStateListener
{
    class StateEvent
    {
        private final BleManagerState entered;

        StateEvent(BleManagerState entered)
        {
            this.entered = entered;
        }

        public boolean didEnter(BleManagerState state) { return entered == state; }

        @Override public String toString()
        {
            return entered.name();
        }
    }

    void onEvent(StateEvent e);
}
