/*
 * Base contract that gives a device a mutable name; most device interfaces in this package extend
 * it.
 */
package com.fendebex.devices.arch

interface NameableDevice {
    var name: String
}
