/*
 * Declares the calls used to create a GATT manager and tear it down.
 */
package com.fendebex.pulse.services

interface GattServiceContract {
    fun setupGattManagerIfNeeded()
    fun destroyGattManager()
}
