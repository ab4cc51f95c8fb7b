/*
 * Declares a fixed catalogue of GATT services and characteristics. Each object carries a display
 * name and a UUID parsed with toUuid, and each service also carries the tag "Core".
 * Characteristics are nested inside the service object they belong to. Those implementing
 * SbBleNotifiableCharacteristic build a BleNotify from their parent service's UUID plus their own.
 * Length and sentinel constants sit beside the characteristics they describe, and one helper reads
 * integer fields from string maps.
 */
package com.fendebex.bluetooth.bledevices.profile

import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleNotifiableCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleService
import com.fendebex.bluetooth.gatt.utils.toUuid
import com.fendebex.commons.util.SbLog

/**
 * Kotlin objects initialise on first access, so each UUID is parsed only when its object is first
 * touched. A nested characteristic reading its service's uuid initialises that service first.
 */
object CoreProfile {
    /**
     * Compile-time constant, so every use site inlines the 32.
     */
    const val CORE_MTU = 32

    object OperationService : SbBleService {
        override val name = "Operation Service"
        override val uuid = "77EF8BB5-7D4D-4A66-BD64-3F93CC01CCDA".toUuid()
        /**
         * All four services in this profile use the same tag "Core".
         */
        override val tag = "Core"

        object AnalyticsData : SbBleNotifiableCharacteristic {
            override val name = "Analytics Data"
            override val uuid = "1389066E-9E11-4A76-86B1-FEFF3718866C".toUuid()
            /**
             * The notify pair is (OperationService.uuid, uuid). Every notifiable characteristic
             * below repeats this, so moving one to another service means changing the first
             * argument too.
             */
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        /**
         * Implements only SbBleCharacteristic, so it carries no notify pair.
         */
        object AdvertisementColor : SbBleCharacteristic {
            override val name = "Advertisement Color"
            override val uuid = "BFADD75B-8C90-427F-87F2-E49477871FE4".toUuid()
        }

        object AppDock : SbBleNotifiableCharacteristic {
            override val name = "App dock"
            override val uuid = "FB130939-37B6-5621-4505-D6712D52F13E".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object Error : SbBleNotifiableCharacteristic {
            override val name = "Error"
            override val uuid = "6F38750C-A173-4B48-86FB-DE110C36A08F".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object TimeSetting : SbBleCharacteristic {
            override val name = "Time Setting"
            override val uuid = "6D869FA1-F69C-418E-9988-E7352744BDA0".toUuid()
        }

        object PracticeTracking : SbBleNotifiableCharacteristic {
            override val name = "Practice Tracking"
            override val uuid = "FAFAFAF9-3AB6-5611-4545-D6712F5221FE".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object Name : SbBleCharacteristic {
            override val name = "Name"
            override val uuid = "7157F0E4-95FF-443F-B32C-DB8816C2D2FC".toUuid()
        }

        object AndroidNotification : SbBleNotifiableCharacteristic {
            override val name = "Android Notification"
            override val uuid = "FA231229-45A6-1244-6708-C7601C75A13D".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object RawUserInteraction : SbBleNotifiableCharacteristic {
            override val name = "Raw User Interaction Control"
            override val uuid = "9A43E88E-642A-49B4-8122-9182D6602683".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object UiNavigation : SbBleNotifiableCharacteristic {
            override val name = "UI Navigation"
            override val uuid = "F88E020C-7D7A-4745-8351-D5A32EA27B31".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object Settings : SbBleNotifiableCharacteristic {
            override val name = "Settings"
            override val uuid = "D14C26A9-59FE-4D31-BE8F-77606116CC5C".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object LedAndHapticEffectPreview : SbBleCharacteristic {
            override val name = "LED and Haptic Effect Preview"
            override val uuid = "FFB5C754-BD9C-439E-822C-F676806B1331".toUuid()
        }

        object SystemOperation : SbBleNotifiableCharacteristic {
            override val name = "System Operation"
            override val uuid = "252AEB30-C6EC-43EC-8072-5B08F13DAE36".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)

            /**
             * The total of 18 is the 8 native characters plus 10 extra ones. It is computed at
             * compile time, so changing either part changes it.
             */
            const val MAXIMUM_NATIVE_DEVICE_NAME_LENGTH = 8
            const val MAXIMUM_EXTRA_DEVICE_NAME_LENGTH = 10
            const val MAXIMUM_DEVICE_NAME_LENGTH = MAXIMUM_NATIVE_DEVICE_NAME_LENGTH + MAXIMUM_EXTRA_DEVICE_NAME_LENGTH
        }

        object UserInstallationId : SbBleCharacteristic {
            override val name = "User Installation ID"
            override val uuid = "7160779B-6FB5-4252-BA14-FA8ABDFAA276".toUuid()

            /**
             * The legacy marker is a single character. The complete marker is 10 characters, equal
             * to USER_INSTALLATION_ID_LENGTH.
             */
            const val NON_ASSIGNED_VALUE_LEGACY = "D"
            const val NON_ASSIGNED_VALUE_COMPLETE = "DEADBEEF66"
            const val USER_INSTALLATION_ID_LENGTH = 10
        }

        object ChargerState : SbBleNotifiableCharacteristic {
            override val name = "Charger State"
            override val uuid = "71DFBAF3-BF90-4316-8836-BB11F1038FAB".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object AndroidMediaControl : SbBleNotifiableCharacteristic {
            override val name = "Android Media Control"
            override val uuid = "0DEEDBC0-5461-AB78-FBC9-483693580FD1".toUuid()
            override val notify = BleNotify(OperationService.uuid, uuid)
        }

        object MultilinkAwareness : SbBleCharacteristic {
            override val name = "Multilink Awareness"
            override val uuid = "659CADD6-BCC6-4F12-A470-FE351E4DE17D".toUuid()
        }
    }

    object DfuService : SbBleService {
        override val name = "DFU Service"
        /**
         * Built from an Int through toUuid rather than from a UUID string, and, unlike the other
         * services, it declares no characteristics.
         */
        override val uuid = 0xFE59.toUuid()
        override val tag = "Core"
    }

    object MetronomeService : SbBleService {
        override val name = "Metronome Service"
        override val uuid = "F3F6CE01-B257-4336-ACD8-3010817837E4".toUuid()
        override val tag = "Core"

        object SetlistControl : SbBleNotifiableCharacteristic {
            override val name = "Setlist Control"
            override val uuid = "061A5B49-8C3A-561E-9F34-DAE895A3477A".toUuid()
            /**
             * Metronome characteristics pair their notify with MetronomeService.uuid, not
             * OperationService.uuid.
             */
            override val notify = BleNotify(MetronomeService.uuid, uuid)
        }

        object Configuration : SbBleCharacteristic {
            override val name = "Configuration"
            override val uuid = "5AE0BA81-1053-4183-826E-7A6BE885C142".toUuid()
            /**
             * Configuration implements only SbBleCharacteristic, so this notify is a plain
             * property, not an override. It is reachable only by naming Configuration itself, not
             * through SbBleNotifiableCharacteristic.
             */
            val notify = BleNotify(MetronomeService.uuid, uuid)
        }

        object PermanentModality : SbBleCharacteristic {
            override val name = "Permanent Modality"
            override val uuid = "203B9729-4D3F-4898-8FB1-1ED1E6759229".toUuid()
        }

        object PlayPause : SbBleNotifiableCharacteristic {
            override val name = "Play/Pause"
            override val uuid = "920475B8-17EE-4474-A500-35037152B860".toUuid()
            override val notify = BleNotify(MetronomeService.uuid, uuid)
        }

        /**
         * Distinct from OperationService.Settings despite the shared simple name, so qualify it
         * with MetronomeService.
         */
        object Settings : SbBleCharacteristic {
            override val name = "Metronome Settings"
            override val uuid = "203B9729-4D3F-4898-8FB1-1ED1E6759229".toUuid()
        }

        object Sync : SbBleNotifiableCharacteristic {
            override val name = "Sync"
            override val uuid = "05094F38-7D29-450D-8F23-C9D784923668".toUuid()
            override val notify = BleNotify(MetronomeService.uuid, uuid)
        }
    }

    object TunerService : SbBleService {
        override val name = "Tuner Service"
        override val uuid = "AF7DA518-F5F6-46D7-8ED1-546C33DAF83B".toUuid()
        override val tag = "Core"

        /**
         * The tuner service's only characteristic, with no notify pair.
         */
        object TuningProfileSetting : SbBleCharacteristic {
            override val name = "Tuning Profile Setting"
            override val uuid = "277356C3-ABAF-457C-A0B2-54B52DB21F97".toUuid()
        }
    }

    /**
     * Looks up name in values. A present entry is logged and parsed with String.toInt, so "12"
     * gives 12, while non-numeric text throws NumberFormatException.
     */
    fun uint8ValueFromStringValue(name: String, values: Map<String, String>): Int? = values[name]?.let {
        SbLog.log("$name has value $it")
        it.toInt()
    } ?: run {
        SbLog.log("$name has no value")
        null
    }
}
