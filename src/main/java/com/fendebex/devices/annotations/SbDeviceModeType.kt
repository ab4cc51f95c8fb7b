/*
 * Marker annotation with SOURCE retention, so it is discarded at compile time.
 */
package com.fendebex.devices.annotations

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
annotation class SbDeviceModeType
