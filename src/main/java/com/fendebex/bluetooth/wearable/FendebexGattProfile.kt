/*
 * Central catalogue of the GATT service and characteristic UUIDs for the wearable products, plus
 * helpers that turn a WearableProduct or a set of advertised service UUIDs into BleCharacteristic
 * service/characteristic pairs. Core, Core Two and Spark each have their own operation service but
 * share characteristic UUIDs, so the helpers choose the service by product and reuse the
 * characteristic UUID. Pulse and UNKNOWN are turned away by the Core-family helpers, either with
 * null or with an exception depending on the helper. The UUID sets sort advertisements into
 * normal, Core-family and recovery devices for scanning and connection.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import java.util.UUID

object FendebexGattProfile {
    /**
     * The 16-bit Bluetooth UUIDs here and in the battery and Core DFU entries are written out in
     * full on the Bluetooth base UUID, 0000xxxx-0000-1000-8000-00805F9B34FB.
     */
    val DEVICE_INFORMATION_SERVICE: UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB")
    val MANUFACTURER_NAME_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB")
    val MODEL_NUMBER_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
    val FIRMWARE_REVISION_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB")
    val HARDWARE_REVISION_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB")
    val SOFTWARE_REVISION_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB")

    val PULSE_SERVICE: UUID = UUID.fromString("CCB2986E-1B2D-4C29-9CF8-25CDF8FE44FC")
    val PULSE_TX_CHARACTERISTIC: UUID = UUID.fromString("15A08173-AC6B-4804-853A-7AF4D795A8AD")
    val PULSE_RX_CHARACTERISTIC: UUID = UUID.fromString("FBAF40A5-CCD9-4E41-88F6-EF56C0BA299D")

    /**
     * Core, Core Two and Spark each get a separate operation service, while the metronome service
     * below is one UUID shared by all three products.
     */
    val CORE_OPERATION_SERVICE: UUID = UUID.fromString("77EF8BB5-7D4D-4A66-BD64-3F93CC01CCDA")
    val CORE_TWO_OPERATION_SERVICE: UUID = UUID.fromString("C2000AB3-2547-0915-BF66-F6D82D11E8F1")
    val SPARK_OPERATION_SERVICE: UUID = UUID.fromString("5AAA5DC8-2FB6-0ED9-6C71-E25A9F8734AB")
    val CORE_METRONOME_SERVICE: UUID = UUID.fromString("F3F6CE01-B257-4336-ACD8-3010817837E4")

    /**
     * These characteristic UUIDs are bound to a service only through the helper functions further
     * down, so one UUID serves under whichever Core-family service the product uses.
     */
    val CORE_SETTINGS_CHARACTERISTIC_UUID: UUID = UUID.fromString("D14C26A9-59FE-4D31-BE8F-77606116CC5C")
    val CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID: UUID = UUID.fromString("252AEB30-C6EC-43EC-8072-5B08F13DAE36")
    val CORE_ADVERTISEMENT_COLOR_CHARACTERISTIC_UUID: UUID = UUID.fromString("BFADD75B-8C90-427F-87F2-E49477871FE4")
    val CORE_MULTILINK_AWARENESS_CHARACTERISTIC_UUID: UUID = UUID.fromString("659CADD6-BCC6-4F12-A470-FE351E4DE17D")
    val CORE_CHARGER_STATE_CHARACTERISTIC_UUID: UUID = UUID.fromString("71DFBAF3-BF90-4316-8836-BB11F1038FAB")
    val CORE_USER_INSTALLATION_ID_CHARACTERISTIC_UUID: UUID = UUID.fromString("7160779B-6FB5-4252-BA14-FA8ABDFAA276")
    val CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID: UUID = UUID.fromString("920475B8-17EE-4474-A500-35037152B860")
    val CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID: UUID = UUID.fromString("5AE0BA81-1053-4183-826E-7A6BE885C142")
    val CORE_METRONOME_SYNC_CHARACTERISTIC_UUID: UUID = UUID.fromString("05094F38-7D29-450D-8F23-C9D784923668")
    val CORE_METRONOME_SETTINGS_CHARACTERISTIC_UUID: UUID = UUID.fromString("203B9729-4D3F-4898-8FB1-1ED1E6759229")
    val CORE_METRONOME_SETLIST_CONTROL_CHARACTERISTIC_UUID: UUID = UUID.fromString("061A5B49-8C3A-561E-9F34-DAE895A3477A")
    val CORE_LED_AND_HAPTIC_EFFECT_PREVIEW_CHARACTERISTIC_UUID: UUID = UUID.fromString("FFB5C754-BD9C-439E-822C-F676806B1331")
    val CORE_PRACTICE_TRACKING_CHARACTERISTIC_UUID: UUID = UUID.fromString("FAFAFAF9-3AB6-5611-4545-D6712F5221FE")
    val CORE_ANDROID_NOTIFICATION_CHARACTERISTIC_UUID: UUID = UUID.fromString("FA231229-45A6-1244-6708-C7601C75A13D")
    val CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID: UUID = UUID.fromString("0DEEDBC0-5461-AB78-FBC9-483693580FD1")
    /**
     * Pairs the Pulse service with the RX characteristic, not the TX one.
     */
    val PULSE_COMMAND_CHARACTERISTIC: BleCharacteristic = BleCharacteristic(
        serviceUuid = PULSE_SERVICE,
        characteristicUuid = PULSE_RX_CHARACTERISTIC,
    )
    val CORE_TWO_STEP_COUNTER_CHARACTERISTIC_UUID: UUID = UUID.fromString("7ED07ED0-1125-4B01-0E7F-F7E0393B905A")
    /**
     * Internal, and in this object reached only through coreUiNavigationCharacteristic, which
     * picks its service from discovered UUIDs rather than from a product.
     */
    internal val CORE_UI_NAVIGATION_CHARACTERISTIC_UUID: UUID = UUID.fromString("F88E020C-7D7A-4745-8351-D5A32EA27B31")

    val BATTERY_SERVICE: UUID = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB")
    val BATTERY_LEVEL_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB")

    val CORE_DFU_SERVICE: UUID = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")
    val PULSE_DFU_SERVICE: UUID = UUID.fromString("00060000-F8CE-11E4-ABF4-0002A5D5C51B")
    /**
     * Unlike the Core-family set below, this also holds PULSE_SERVICE, and neither set holds the
     * DFU services.
     */
    val NORMAL_CONNECTION_SERVICE_UUIDS: Set<UUID> = setOf(
        PULSE_SERVICE,
        CORE_OPERATION_SERVICE,
        CORE_TWO_OPERATION_SERVICE,
        SPARK_OPERATION_SERVICE,
    )
    /**
     * setOf keeps declaration order, which decides which service wins in
     * coreUiNavigationCharacteristic when more than one is present.
     */
    val CORE_FAMILY_OPERATION_SERVICE_UUIDS: Set<UUID> = setOf(
        CORE_OPERATION_SERVICE,
        CORE_TWO_OPERATION_SERVICE,
        SPARK_OPERATION_SERVICE,
    )
    val BATTERY_LEVEL_CHARACTERISTIC: BleCharacteristic = BleCharacteristic(
        serviceUuid = BATTERY_SERVICE,
        characteristicUuid = BATTERY_LEVEL_CHARACTERISTIC_UUID,
    )

    // Advertised service UUIDs used to discover nearby Fendebex wearables.
    val DEFAULT_SCAN_SERVICE_UUIDS: Set<UUID> = linkedSetOf(
        PULSE_SERVICE,
        CORE_OPERATION_SERVICE,
        CORE_TWO_OPERATION_SERVICE,
        SPARK_OPERATION_SERVICE,
        CORE_DFU_SERVICE,
        PULSE_DFU_SERVICE,
    )

    /**
     * Every entry here is also in DEFAULT_SCAN_SERVICE_UUIDS, so a scan can find devices in
     * recovery mode.
     */
    val RECOVERY_SERVICE_UUIDS: Set<UUID> = setOf(
        CORE_DFU_SERVICE,
        PULSE_DFU_SERVICE,
    )

    /**
     * Returns null for Pulse and UNKNOWN rather than throwing, so callers can treat settings as
     * optional; the when has no else, so adding a WearableProduct entry stops this compiling until
     * it is handled.
     */
    fun coreSettingsCharacteristic(product: WearableProduct): BleCharacteristic? {
        val serviceUuid = when (product) {
            WearableProduct.CORE -> CORE_OPERATION_SERVICE
            WearableProduct.CORE_TWO -> CORE_TWO_OPERATION_SERVICE
            WearableProduct.SPARK -> SPARK_OPERATION_SERVICE
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> return null
        }
        return BleCharacteristic(serviceUuid = serviceUuid, characteristicUuid = CORE_SETTINGS_CHARACTERISTIC_UUID)
    }

    /**
     * All three Core-family products map to the single shared metronome service;
     * characteristicUuid is passed through unchecked, and Pulse or UNKNOWN throw
     * IllegalArgumentException.
     */
    fun coreMetronomeCharacteristic(
        product: WearableProduct,
        characteristicUuid: UUID,
    ): BleCharacteristic {
        return when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
            -> BleCharacteristic(
                serviceUuid = CORE_METRONOME_SERVICE,
                characteristicUuid = characteristicUuid,
            )

            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> throw IllegalArgumentException("$product does not expose a Core-family metronome service.")
        }
    }

    /**
     * Throws IllegalArgumentException for Pulse and UNKNOWN instead of returning null as
     * coreSettingsCharacteristic does.
     */
    fun corePracticeTrackingCharacteristic(product: WearableProduct): BleCharacteristic {
        val serviceUuid = when (product) {
            WearableProduct.CORE -> CORE_OPERATION_SERVICE
            WearableProduct.CORE_TWO -> CORE_TWO_OPERATION_SERVICE
            WearableProduct.SPARK -> SPARK_OPERATION_SERVICE
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> throw IllegalArgumentException("$product does not expose Core practice tracking.")
        }
        return BleCharacteristic(
            serviceUuid = serviceUuid,
            characteristicUuid = CORE_PRACTICE_TRACKING_CHARACTERISTIC_UUID,
        )
    }

    /**
     * Plain Core is rejected here as well, and error() throws IllegalStateException, not the
     * IllegalArgumentException the sibling helpers throw.
     */
    fun coreStepCounterCharacteristic(product: WearableProduct): BleCharacteristic {
        val serviceUuid = when (product) {
            WearableProduct.CORE_TWO -> CORE_TWO_OPERATION_SERVICE
            WearableProduct.SPARK -> SPARK_OPERATION_SERVICE
            WearableProduct.CORE,
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> error("Step-counter communication is only defined for Core 2 and Spark.")
        }
        return BleCharacteristic(
            serviceUuid = serviceUuid,
            characteristicUuid = CORE_TWO_STEP_COUNTER_CHARACTERISTIC_UUID,
        )
    }

    /**
     * Any characteristic UUID is accepted and attached to the product's operation service; only
     * the product is checked.
     */
    fun coreOperationCharacteristic(
        product: WearableProduct,
        characteristicUuid: UUID,
    ): BleCharacteristic {
        val serviceUuid = when (product) {
            WearableProduct.CORE -> CORE_OPERATION_SERVICE
            WearableProduct.CORE_TWO -> CORE_TWO_OPERATION_SERVICE
            WearableProduct.SPARK -> SPARK_OPERATION_SERVICE
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> throw IllegalArgumentException("$product does not expose Core-family Android communication.")
        }
        return BleCharacteristic(
            serviceUuid = serviceUuid,
            characteristicUuid = characteristicUuid,
        )
    }

    /**
     * Scans the Core-family set in order and takes the first present, so serviceUuids holding both
     * CORE_OPERATION_SERVICE and SPARK_OPERATION_SERVICE yields the Core service; a set holding
     * only PULSE_SERVICE, or an empty set, gives null.
     */
    internal fun coreUiNavigationCharacteristic(
        serviceUuids: Set<UUID>,
    ): BleCharacteristic? {
        val serviceUuid = CORE_FAMILY_OPERATION_SERVICE_UUIDS.firstOrNull { it in serviceUuids }
            ?: return null
        return BleCharacteristic(
            serviceUuid = serviceUuid,
            characteristicUuid = CORE_UI_NAVIGATION_CHARACTERISTIC_UUID,
        )
    }

    /**
     * True as soon as one UUID matches; an empty set gives false.
     */
    fun isRecoveryAdvertisement(serviceUuids: Set<UUID>): Boolean {
        return serviceUuids.any { it in RECOVERY_SERVICE_UUIDS }
    }

    /**
     * A set can satisfy both this and isRecoveryAdvertisement at once, since the checks are
     * independent.
     */
    fun isCoreFamilyAdvertisement(serviceUuids: Set<UUID>): Boolean {
        return serviceUuids.any { it in CORE_FAMILY_OPERATION_SERVICE_UUIDS }
    }

    /**
     * These are compile-time constants, so their values are inlined where used and dependent code
     * must be rebuilt after a change.
     */
    const val CORE_REQUIRED_ATT_MTU: Int = 35
    const val CORE_DFU_BOOTLOADER_ADV_NAME: String = "Fendebex Update"
}
