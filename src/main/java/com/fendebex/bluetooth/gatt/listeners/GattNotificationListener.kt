/*
 * Routes each incoming notification or indication to a handler chosen by its service UUID; a null
 * event is ignored. Pulse data goes to the manager's pulse framer, operation and metronome data to
 * the core framer, and device information to the optional device framer. Battery values go
 * straight to the manager, which is then asked to finish device setup. Events from any other
 * service are only logged.
 */
package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.NotificationListener
import com.fendebex.bluetooth.bledevices.profile.Core2Profile
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.PulseProfile
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.bledevices.profile.SparkProfile
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.utils.wasSuccessfulIndication
import com.fendebex.bluetooth.gatt.utils.wasSuccessfulNotification
import com.fendebex.commons.util.SbLog

class GattNotificationListener(private val gattManager: GattManager) : NotificationListener {

    val TAG: String = javaClass.simpleName

    override fun onEvent(notificationEvent: NotificationListener.NotificationEvent?) {

        notificationEvent?.let {
            when (notificationEvent.serviceUuid()) {
                PulseProfile.PulseService.uuid -> {
                    // Only events that pass wasSuccessfulNotification are parsed here, while the
                    // core branch below also accepts successful indications.
                    if (notificationEvent.wasSuccessfulNotification()) {
                        gattManager.gattPulseFramer.parseData(
                            notificationEvent.macAddress(),
                            notificationEvent.data()
                        )
                    }
                }
                // Four service UUIDs share this branch, so the characteristic UUID is passed along
                // with the data to the one core framer.
                CoreProfile.OperationService.uuid, SparkProfile.OperationService.uuid, Core2Profile.OperationService.uuid,
                CoreProfile.MetronomeService.uuid -> {
                    if (notificationEvent.wasSuccessfulNotification() ||
                        notificationEvent.wasSuccessfulIndication()
                    ) {
                        gattManager.gattCoreFramer.parseData(
                            notificationEvent.macAddress(),
                            notificationEvent.data(),
                            notificationEvent.charUuid()
                        )
                    }
                }
                SbDeviceCommonProfile.BatteryService.uuid -> {
                    if (notificationEvent.wasSuccessfulNotification()) {
                        // The first byte is used as the battery value, so data [0x55] reports 85.
                        // An empty payload is ignored, and setup completion is retried after every
                        // battery update.
                        notificationEvent.data()!!.run {
                            if (isNotEmpty()) {
                                notificationEvent.macAddress()!!.let {
                                    gattManager.processNewBatteryValue(it, this[0].toInt())
                                    gattManager.finishDeviceSetupIfNeeded(it)
                                }
                            }
                        }
                    } else {
                        // A failure while enabling notifications still lets setup finish. A
                        // failure of any other type is only logged with its status.
                        when (notificationEvent.type()) {
                            NotificationListener.Type.ENABLING_NOTIFICATION -> gattManager.finishDeviceSetupIfNeeded(
                                notificationEvent.macAddress()
                            )
                            else -> SbLog.loge(
                                TAG,
                                "battery notification readWriteEvent status: ${notificationEvent.status()}"
                            )
                        }

                        // This check runs regardless of the type check above. A device that
                        // reports the operation as not supported gets a battery value of 0 and
                        // another setup attempt, which is the legacy connection path named in the
                        // log. For a failed enable this means setup completion is requested twice.
                        if (notificationEvent.status() == NotificationListener.Status.OPERATION_NOT_SUPPORTED) {
                            SbLog.logw(
                                TAG,
                                "Executing legacy connection with no battery notifications"
                            )
                            notificationEvent.macAddress()!!.let {
                                gattManager.processNewBatteryValue(it, 0)
                                gattManager.finishDeviceSetupIfNeeded(it)
                            }
                        }
                    }
                }
                SbDeviceCommonProfile.DeviceInformationService.uuid -> {
                    // Device information is parsed only when the payload is non-empty. The framer
                    // is nullable, so without one the data is dropped. Both the service and
                    // characteristic UUIDs are passed on.
                    if (notificationEvent.wasSuccessfulNotification() && notificationEvent.data().isNotEmpty()) {
                        gattManager.gattSbDeviceFramer?.parseData(
                            notificationEvent.macAddress(),
                            notificationEvent.data(),
                            notificationEvent.serviceUuid(),
                            notificationEvent.charUuid()
                        )
                    }
                }
                else -> SbLog.logw(
                    TAG,
                    "Received Notification from unknown service: ${notificationEvent.serviceUuid()}"
                )
            }
        }
    }
}
