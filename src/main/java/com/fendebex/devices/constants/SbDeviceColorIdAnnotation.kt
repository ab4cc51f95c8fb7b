package com.fendebex.devices.constants

/**
 * The annotation used for specifying device-specific color IDs
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class SbDeviceColorIdAnnotation
