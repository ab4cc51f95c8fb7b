/*
 * Extensions that test a notification event for success together with its type, telling
 * indications apart from plain notifications.
 */
package com.fendebex.bluetooth.gatt.utils

import com.cyritro.sweetblue.NotificationListener

fun NotificationListener.NotificationEvent.wasSuccessfulIndication(): Boolean = wasSuccess() && type() == NotificationListener.Type.INDICATION

fun NotificationListener.NotificationEvent.wasSuccessfulNotification(): Boolean =
    wasSuccess() && type() == NotificationListener.Type.NOTIFICATION
