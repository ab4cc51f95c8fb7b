/*
 * Adds and removes BleNotify entries by returning arrays rather than editing the receiver.
 */
package com.fendebex.bluetooth.gatt.utils

import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify


/**
 * Returns the receiver itself when an equal entry is already present.
 */
fun Array<BleNotify>.add(notify: BleNotify): Array<BleNotify> {
	var result: Array<BleNotify> = this
	if (!result.contains(notify)) {
		val list: MutableList<BleNotify> = result.toMutableList()
		list.add(notify)
		result = list.toTypedArray()
	}

	return result
}


fun Array<BleNotify>.remove(notify: BleNotify): Array<BleNotify> {
	val list = this.toMutableList()
	list.remove(notify)
	return list.toTypedArray()
}
