/*
 * Groups two string constants in a companion object, used without an instance.
 */
package com.fendebex.bluetooth.gatt.pojos

class AppDockConstants {
    companion object {
        const val DATA_FROM_READ = "AppDockReadData"
        const val DEVICE_ADDRESS = "app_dock_device_address"
    }
}
