package com.fendebex.bluetooth.bledevices.profile

import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleCharacteristic
import com.fendebex.bluetooth.bledevices.profile.interfaces.SbBleService
import com.fendebex.bluetooth.gatt.utils.toUuid
import java.util.UUID

/**
 * The profile for the Bluetooth of the Pulse device.
 *
 */
object PulseProfile {

    /**
     * The service that actually controls the Pulse device.
     *
     */
    object PulseService : SbBleService {
        override val name: String = "Pulse Service"
        override val uuid: UUID = "CCB2986E-1B2D-4C29-9CF8-25CDF8FE44FC".toUuid()
        override val tag: String = "Pulse"

        /**
         * TxData and RxData are plain characteristics with no BleNotify, unlike the notifiable
         * characteristics of the Spark profile.
         */
        object TxData : SbBleCharacteristic {

            override val name: String = "TxData"
            override val uuid: UUID = "15A08173-AC6B-4804-853A-7AF4D795A8AD".toUuid()
        }

        object RxData : SbBleCharacteristic {

            override val name: String = "RxData"
            override val uuid: UUID = "FBAF40A5-CCD9-4E41-88F6-EF56C0BA299D".toUuid()
        }
    }

    /**
     * The service that gives information about the Pulse device.
     *
     */
    object GeneralInformationService : SbBleService {
        override val name: String = "General Information Service"
        /**
         * 0x1800 is a 16-bit Bluetooth SIG assigned number rather than a full 128-bit string like
         * the Pulse Service UUID.
         */
        override val uuid: UUID = 0x1800.toUuid()
        override val tag: String = "Pulse"
    }
}
