/*
 * Tests that a read/write event succeeded and was a read.
 */
package com.fendebex.bluetooth.gatt.utils

import com.cyritro.sweetblue.ReadWriteListener

fun ReadWriteListener.ReadWriteEvent.wasSuccessfulRead(): Boolean = wasSuccess() && type() == ReadWriteListener.Type.READ
