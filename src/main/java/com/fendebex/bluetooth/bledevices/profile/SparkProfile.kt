/*
 * Describes the Spark device's single Operation service and its characteristics as nested
 * singleton objects, each giving a display name and a fixed UUID through the profile interfaces.
 * Characteristics typed as SbBleNotifiableCharacteristic also expose a BleNotify that pairs
 * OperationService.uuid with their own uuid. Those typed only as SbBleCharacteristic carry none.
 * Some objects also hold length limits or marker constants for the data exchanged on that
 * characteristic. All values are set once when each object is first accessed and never change.
 */
package com.fendebex.bluetooth.bledevices.profile

import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleNotifiableCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleService
import com.fendebex.bluetooth.gatt.utils.toUuid
import java.util.UUID

/**
 * The profile for the Bluetooth of the Spark device.
 *
 */
object SparkProfile {

    /**
     * The Operation service.
     *
     */
    object OperationService : SbBleService {

        /**
         * These overrides satisfy SbBleService. The uuid here is the one every notifiable
         * characteristic below copies into its BleNotify as serviceUuid, so changing it changes
         * all of those pairs at once.
         */
        override val name: String = "Operation Service"
        override val uuid: UUID = "5AAA5DC8-2FB6-0ED9-6C71-E25A9F8734AB".toUuid()
        override val tag: String = "Spark"

        /**
         * The Time Setting characteristic.
         *
         */
        object TimeSetting : SbBleCharacteristic {

            /**
             * Implements only SbBleCharacteristic, so it offers no notify value. Code that needs a
             * BleNotify has to use one of the SbBleNotifiableCharacteristic objects instead.
             */
            override val name: String = "Time Setting"
            override val uuid: UUID = "6D869FA1-F69C-418E-9988-E7352744BDA0".toUuid()
        }

        /**
         * The User Installation ID characteristic.
         *
         */
        object UserInstallationId : SbBleCharacteristic {

            override val name: String = "User Installation ID"
            override val uuid: UUID = "7160779B-6FB5-4252-BA14-FA8ABDFAA276".toUuid()

            /**
             * Both marker strings below are compared by text. The complete marker has exactly this
             * many characters (10), while the legacy marker has one. A full-length value can
             * therefore match only the complete marker.
             */
            const val USER_INSTALLATION_ID_LENGTH = 10
            const val NON_ASSIGNED_VALUE_LEGACY = "D"
            const val NON_ASSIGNED_VALUE_COMPLETE = "DEADBEEF66"
        }

        /**
         * The System Operation characteristic.
         *
         */
        object SystemOperation : SbBleNotifiableCharacteristic {

            /**
             * Every notifiable characteristic in this service follows the same pattern: uuid is
             * declared before notify. Because object properties initialize top to bottom,
             * this.uuid is already set when the BleNotify is built.
             */
            override val name: String = "System Operation"
            override val uuid: UUID = "252AEB30-C6EC-43EC-8072-5B08F13DAE36".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )

            /**
             * The limits add up: 8 native characters plus 10 extra characters give the
             * 18-character maximum.
             */
            const val MAXIMUM_DEVICE_NAME_LENGTH = 18
            const val MAXIMUM_NATIVE_DEVICE_NAME_LENGTH = 8
            const val MAXIMUM_EXTRA_DEVICE_NAME_LENGTH = 10
        }

        /**
         * The Analytics Data characteristic.
         *
         */
        object AnalyticsData : SbBleNotifiableCharacteristic {

            override val name: String = "Analytics Data"
            override val uuid: UUID = "1389066E-9E11-4A76-86B1-FEFF3718866C".toUuid()
            /**
             * Reading OperationService.uuid here first initializes OperationService if it has not
             * been touched yet, so this value never depends on access order.
             */
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The Name characteristic.
         *
         */
        object Name : SbBleCharacteristic {

            override val name: String = "Name"
            override val uuid: UUID = "7157F0E4-95FF-443F-B32C-DB8816C2D2FC".toUuid()
        }

        /**
         * The Error characteristic.
         *
         */
        object Error : SbBleNotifiableCharacteristic {

            /**
             * Because this object is named Error, the bare name Error inside OperationService
             * resolves to it rather than to kotlin.Error. Elsewhere it is reached as
             * OperationService.Error.
             */
            override val name: String = "Error"
            override val uuid: UUID = "6F38750C-A173-4B48-86FB-DE110C36A08F".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The Multilink Awareness characteristic.
         *
         */
        object MultilinkAwareness : SbBleCharacteristic {

            /**
             * A plain characteristic with no notify value, like TimeSetting, Name,
             * AdvertisementColor and LedAndHapticEffectPreview.
             */
            override val name: String = "Multilink Awareness"
            override val uuid: UUID = "659CADD6-BCC6-4F12-A470-FE351E4DE17D".toUuid()
        }

        /**
         * The Settings characteristic.
         *
         */
        object Settings : SbBleNotifiableCharacteristic {

            override val name: String = "Settings"
            override val uuid: UUID = "D14C26A9-59FE-4D31-BE8F-77606116CC5C".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The App Dock characteristic.
         *
         */
        object AppDock : SbBleNotifiableCharacteristic {

            /**
             * The name string is free text and not taken from the object name. Here it reads "App
             * dock", in different case from the object.
             */
            override val name: String = "App dock"
            override val uuid: UUID = "FB130939-37B6-5621-4505-D6712D52F13E".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The Practice Tracking characteristic.
         *
         */
        object PracticeTracking : SbBleNotifiableCharacteristic {

            override val name: String = "Practice Tracking"
            override val uuid: UUID = "FAFAFAF9-3AB6-5611-4545-D6712F5221FE".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The Advertisement Color characteristic.
         *
         */
        object AdvertisementColor : SbBleCharacteristic {

            /**
             * Not notifiable, so only its name and uuid are available to callers.
             */
            override val name: String = "Advertisement Color"
            override val uuid: UUID = "BFADD75B-8C90-427F-87F2-E49477871FE4".toUuid()
        }

        /**
         * The Android Notification characteristic.
         *
         */
        object AndroidNotification : SbBleNotifiableCharacteristic {

            override val name: String = "Android Notification"
            override val uuid: UUID = "FA231229-45A6-1244-6708-C7601C75A13D".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The Android Media Control characteristic.
         *
         */
        object AndroidMediaControl : SbBleNotifiableCharacteristic {

            override val name: String = "Android Media Control"
            /**
             * As with every characteristic here, the uuid is a fixed literal parsed by toUuid when
             * the object is first used. A malformed literal would only fail at that first access.
             */
            override val uuid: UUID = "0DEEDBC0-5461-AB78-FBC9-483693580FD1".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The Charger State characteristic.
         *
         */
        object ChargerState : SbBleNotifiableCharacteristic {

            override val name: String = "Charger State"
            override val uuid: UUID = "71DFBAF3-BF90-4316-8836-BB11F1038FAB".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The LED and Haptic effect Preview characteristic.
         *
         */
        object LedAndHapticEffectPreview : SbBleCharacteristic {

            override val name: String = "LED and Haptic Effect Preview"
            override val uuid: UUID = "FFB5C754-BD9C-439E-822C-F676806B1331".toUuid()
        }

        /**
         * The Raw User Interaction characteristic.
         *
         */
        object RawUserInteraction : SbBleNotifiableCharacteristic {

            /**
             * The display name adds "Control", so code that compares name strings sees this longer
             * text rather than the object's name.
             */
            override val name: String = "Raw User Interaction Control"
            override val uuid: UUID = "9A43E88E-642A-49B4-8122-9182D6602683".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }

        /**
         * The UI Navigation characteristic.
         *
         */
        object UiNavigation : SbBleNotifiableCharacteristic {

            /**
             * The last notifiable characteristic of the service. Its BleNotify pairs
             * OperationService.uuid with this uuid, exactly as the others do.
             */
            override val name: String = "UI Navigation"
            override val uuid: UUID = "F88E020C-7D7A-4745-8351-D5A32EA27B31".toUuid()
            override val notify: BleNotify = BleNotify(
                serviceUuid = OperationService.uuid,
                characteristicUuid = this.uuid
            )
        }
    }
}
