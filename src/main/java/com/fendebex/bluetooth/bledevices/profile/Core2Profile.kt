/*
 * Describes the Core2 device's GATT layout: one operation service and a set of characteristic
 * objects, each with a display name and a UUID parsed from text by toUuid. Characteristics that
 * notify also carry a BleNotify pairing the service UUID with their own UUID. Some characteristics
 * also hold constants for the values they exchange.
 */
package com.fendebex.bluetooth.bledevices.profile

import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleNotifiableCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleService
import com.fendebex.bluetooth.gatt.utils.toUuid

object Core2Profile {

    /**
     * The service UUID is reused by every notifiable characteristic below, so changing it moves
     * all their notify targets too.
     */
    object OperationService : SbBleService {
        override val name = "Operation Service"
        override val uuid = "C2000AB3-2547-0915-BF66-F6D82D11E8F1".toUuid()

        override val tag = "Core2"

        /**
         * Plain SbBleCharacteristic entries such as this one carry no notify entry; only the
         * SbBleNotifiableCharacteristic objects define one.
         */
        object AdvertisementColor : SbBleCharacteristic {
            override val name = "Advertisement Color"
            override val uuid = "BFADD75B-8C90-427F-87F2-E49477871FE4".toUuid()
        }

        object AnalyticsData : SbBleNotifiableCharacteristic {
            override val name = "Analytics Data"
            override val uuid = "1389066E-9E11-4A76-86B1-FEFF3718866C".toUuid()
            /**
             * Keep uuid declared above notify: initializers run in order, so this object's uuid is
             * already set when BleNotify is built. The qualifiers are needed because a bare uuid
             * here means this object's own, not the service's.
             */
            override val notify = BleNotify(OperationService.uuid, this@AnalyticsData.uuid)
        }

        /**
         * Media control, notification, app dock, charger state and error follow the same pattern:
         * each notify entry repeats the service UUID with that object's own UUID.
         */
        object AndroidMediaControl : SbBleNotifiableCharacteristic {
            override val name = "Android Media Control"
            override val uuid = "0DEEDBC0-5461-AB78-FBC9-483693580FD1".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@AndroidMediaControl.uuid)
        }

        object AndroidNotification : SbBleNotifiableCharacteristic {
            override val name = "Android Notification"
            override val uuid = "FA231229-45A6-1244-6708-C7601C75A13D".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@AndroidNotification.uuid)
        }

        object AppDock : SbBleNotifiableCharacteristic {
            override val name = "App dock"
            override val uuid = "FB130939-37B6-5621-4505-D6712D52F13E".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@AppDock.uuid)
        }

        object ChargerState : SbBleNotifiableCharacteristic {
            override val name = "Charger State"
            override val uuid = "71DFBAF3-BF90-4316-8836-BB11F1038FAB".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@ChargerState.uuid)
        }

        object Error : SbBleNotifiableCharacteristic {
            override val name = "Error"
            override val uuid = "6F38750C-A173-4B48-86FB-DE110C36A08F".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@Error.uuid)
        }

        object LedAndHapticEffectPreview : SbBleCharacteristic {
            override val name = "LED and Haptic Effect Preview"
            override val uuid = "FFB5C754-BD9C-439E-822C-F676806B1331".toUuid()
        }

        object MultilinkAwareness : SbBleCharacteristic {
            override val name = "Multilink Awareness"
            override val uuid = "659CADD6-BCC6-4F12-A470-FE351E4DE17D".toUuid()
        }

        object Name : SbBleCharacteristic {
            override val name = "Name"
            override val uuid = "7157F0E4-95FF-443F-B32C-DB8816C2D2FC".toUuid()
        }
        object PracticeTracking : SbBleNotifiableCharacteristic {
            override val name = "Practice Tracking"
            override val uuid = "FAFAFAF9-3AB6-5611-4545-D6712F5221FE".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@PracticeTracking.uuid)
        }
        object RawUserInteraction : SbBleNotifiableCharacteristic {
            override val name = "Raw User Interaction Control"
            override val uuid = "9A43E88E-642A-49B4-8122-9182D6602683".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@RawUserInteraction.uuid)
        }

        object Settings : SbBleNotifiableCharacteristic {
            override val name = "Settings"
            override val uuid = "D14C26A9-59FE-4D31-BE8F-77606116CC5C".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@Settings.uuid)
        }

        object StepCounter : SbBleNotifiableCharacteristic {
            /**
             * The display name Pedometer differs from the object name StepCounter.
             */
            override val name = "Pedometer"
            override val uuid = "7ED07ED0-1125-4B01-0E7F-F7E0393B905A".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@StepCounter.uuid)
        }

        object SystemOperation : SbBleNotifiableCharacteristic {

            /**
             * The full name limit of 18 equals the native 8 plus the extra 10, so the two parts
             * can fill it exactly; changing one limit without the others breaks that sum.
             */
            const val MAXIMUM_DEVICE_NAME_LENGTH = 18
            const val MAXIMUM_NATIVE_DEVICE_NAME_LENGTH = 8
            const val MAXIMUM_EXTRA_DEVICE_NAME_LENGTH = 10

            override val name = "System Operation"
            override val uuid = "252AEB30-C6EC-43EC-8072-5B08F13DAE36".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@SystemOperation.uuid)
        }

        object TimeSetting : SbBleCharacteristic {
            override val name = "Time Setting"
            override val uuid = "6D869FA1-F69C-418E-9988-E7352744BDA0".toUuid()
        }

        /**
         * Like every notifiable entry here, UiNavigation sits under OperationService, so all
         * notify pairs in this profile share that one service UUID.
         */
        object UiNavigation : SbBleNotifiableCharacteristic {
            override val name = "UI Navigation"
            override val uuid = "F88E020C-7D7A-4745-8351-D5A32EA27B31".toUuid()
            override val notify = BleNotify(OperationService.uuid, this@UiNavigation.uuid)
        }

        /**
         * The complete unassigned marker has exactly USER_INSTALLATION_ID_LENGTH (10) characters,
         * so length alone cannot tell it from an assigned ID; the legacy marker is one character
         * long.
         */
        object UserInstallationId : SbBleCharacteristic {
            override val name = "User Installation ID"
            override val uuid = "7160779B-6FB5-4252-BA14-FA8ABDFAA276".toUuid()
            // Full-length value meaning no user installation ID has been assigned
            const val NON_ASSIGNED_VALUE_COMPLETE = "DEADBEEF66"
            // Single-character value meaning no user installation ID has been assigned
            const val NON_ASSIGNED_VALUE_LEGACY = "D"
            // This is the length of the user installation ID when fully filled
            const val USER_INSTALLATION_ID_LENGTH = 10
        }
    }
}
