/*
 * Adds a readable and writable OpenGattManagerApi property to the GATT setup and teardown
 * contract.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi

interface KGattServiceContract : GattServiceContract {

    var gattManager: OpenGattManagerApi
}
