/*
 * Marker annotation for transaction-id values. SOURCE retention means it cannot be read at runtime
 * by reflection.
 */
package com.fendebex.bluetooth.constants

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
internal annotation class SbBleTransactionId
