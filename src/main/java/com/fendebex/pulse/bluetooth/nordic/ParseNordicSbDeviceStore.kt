/*
 * Stores wearable device profiles and settings as rows in the Parse local datastore and rebuilds
 * SbDevice objects from them. Each public operation first maps the product to a row class and
 * address column. It then takes the mutex for the identity's address and finds the first matching
 * row with a local-only query. From there it either maps the row into a PulseDevice or CoreDevice,
 * or writes fields into it and pins it. Writes consult the pin fence before querying and again
 * when starting the pin. Mapping, query, pin and timeout errors come back as a Failure tagged with
 * the operation rather than as thrown exceptions.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.devices.utilities.ColorUtilities
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Local-only Parse row store for the Nordic [SbDevice] adapter.
 * Callers go through [NordicSbDeviceStore] with an identity and a concrete [WearableProduct].
 *
 * A per-address mutex serializes in-process load/upsert/apply operations.
 *
 * [pinFence] marks each attempted local pin in-flight until its callback finishes.
 * If a pin times out or its caller is cancelled, the Parse callback may complete late;
 * a later upsert or apply for the same address then returns a typed failure instead of
 * starting an overlapping pin for the same Parse object.
 */
class ParseNordicSbDeviceStore : NordicSbDeviceStore {

    /**
     * One Mutex per address string. ConcurrentHashMap.getOrPut goes through putIfAbsent, so
     * concurrent callers for the same address end up sharing one lock. Keys are the address
     * exactly as passed, with no case folding.
     */
    private val addressLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Each write consults this twice: isInFlight under the lock before querying, and tryStart in
     * awaitPin just before pinning. complete is called from the pin callback, or when
     * pinInBackground throws.
     */
    private val pinFence = NordicParsePinFence()

    override suspend fun load(
        identity: WearableIdentity,
        product: WearableProduct,
    ): NordicSbDeviceStoreResult<SbDevice?> {
        // UNKNOWN has no row class, so load fails before taking any lock.
        val rowSpec = rowSpec(product)
            ?: return invalidInputFailure(NordicSbDeviceStoreOperation.LOAD_MAPPING)

        // withLock is inline and releases the mutex in a finally block, so returns inside the
        // lambda leave load and still unlock.
        return addressLocks
            .getOrPut(identity.address) { Mutex() }
            .withLock {
                when (
                    val findResult = findRow(identity, rowSpec, NordicSbDeviceStoreOperation.LOAD_QUERY)
                ) {
                    is NordicSbDeviceStoreResult.Failure -> findResult
                    is NordicSbDeviceStoreResult.Success -> {
                        // No matching row yields Success(null), which is distinct from a Failure.
                        val row = findResult.value ?: return NordicSbDeviceStoreResult.Success(null)
                        // Any Exception thrown while mapping, including error() for UNKNOWN,
                        // becomes a LOAD_MAPPING failure instead of escaping.
                        try {
                            NordicSbDeviceStoreResult.Success(
                                buildDevice(row, product),
                            )
                        } catch (exception: Exception) {
                            storeFailure(NordicSbDeviceStoreOperation.LOAD_MAPPING, exception)
                        }
                    }
                }
            }
    }

    override suspend fun upsertProfile(
        identity: WearableIdentity,
        product: WearableProduct,
        device: SbDevice,
    ): NordicSbDeviceStoreResult<Unit> {
        val rowSpec = rowSpec(product)
            ?: return invalidInputFailure(NordicSbDeviceStoreOperation.UPSERT_MAPPING)
        // The device's MAC must equal the identity address ignoring case, so AA:BB matches aa:bb.
        // Its class must also fit the product family, and that check is what lets
        // initializeNewRowSettings and applyProfileFields cast to PulseDevice or CoreDevice.
        if (!device.macAddress.equals(identity.address, ignoreCase = true) ||
            !deviceMatchesProductFamily(device, product)
        ) {
            return invalidInputFailure(NordicSbDeviceStoreOperation.UPSERT_MAPPING)
        }

        return addressLocks
            .getOrPut(identity.address) { Mutex() }
            .withLock {
                // Fails fast, before any query, while an earlier pin for this address has not yet
                // reported back. That includes a pin that already timed out.
                if (pinFence.isInFlight(identity.address)) {
                    return storeFailure(
                        NordicSbDeviceStoreOperation.UPSERT_PIN,
                        IllegalStateException("A previous local Parse pin is still completing for this address."),
                    )
                }
                when (
                    val findResult = findRow(
                        identity = identity,
                        rowSpec = rowSpec,
                        operation = NordicSbDeviceStoreOperation.UPSERT_QUERY,
                    )
                ) {
                    is NordicSbDeviceStoreResult.Failure -> findResult
                    is NordicSbDeviceStoreResult.Success -> {
                        // Whether the row existed decides seeding. A new row gets settings columns
                        // plus profile fields, while an existing row only has its profile fields
                        // overwritten, so stored colours, haptics and lock flags survive an
                        // upsert.
                        val isNewRow = findResult.value == null
                        val row = findResult.value ?: ParseObject(rowSpec.className)
                        // Mapping errors, including the casts and error() calls in the helpers,
                        // return an UPSERT_MAPPING failure before anything is pinned.
                        try {
                            if (isNewRow) {
                                initializeNewRowSettings(row, device, product)
                            }
                            applyProfileFields(row, identity, device, product)
                        } catch (exception: Exception) {
                            return storeFailure(NordicSbDeviceStoreOperation.UPSERT_MAPPING, exception)
                        }
                        // Runs inside the lock, so the next operation for this address waits until
                        // this pin succeeds, fails or times out after PIN_TIMEOUT_MILLIS.
                        awaitPin(identity.address, row)
                    }
                }
            }
    }

    override suspend fun applySettingsCommand(
        identity: WearableIdentity,
        product: WearableProduct,
        command: WearableSettingsCommand,
    ): NordicSbDeviceStoreResult<Unit> {
        // CoreAppDock writes nothing to the row, so it is answered before any lookup or lock. It
        // succeeds for products in CORE_FAMILY_PRODUCTS and is invalid input otherwise.
        if (command is WearableSettingsCommand.CoreAppDock) {
            if (product !in CORE_FAMILY_PRODUCTS) {
                return invalidInputFailure(NordicSbDeviceStoreOperation.SETTINGS_MAPPING)
            }
            return NordicSbDeviceStoreResult.Success(Unit)
        }
        val rowSpec = rowSpec(product)
            ?: return invalidInputFailure(NordicSbDeviceStoreOperation.SETTINGS_MAPPING)
        // supports pairs each command with the products it may touch. For example,
        // PulseStatusLight with CORE is rejected here before any query.
        if (!supports(command, product)) {
            return invalidInputFailure(NordicSbDeviceStoreOperation.SETTINGS_MAPPING)
        }

        return addressLocks
            .getOrPut(identity.address) { Mutex() }
            .withLock {
                // Same fence check as in upsertProfile, tagged SETTINGS_PIN.
                if (pinFence.isInFlight(identity.address)) {
                    return storeFailure(
                        NordicSbDeviceStoreOperation.SETTINGS_PIN,
                        IllegalStateException("A previous local Parse pin is still completing for this address."),
                    )
                }
                when (
                    val findResult = findRow(
                        identity = identity,
                        rowSpec = rowSpec,
                        operation = NordicSbDeviceStoreOperation.SETTINGS_QUERY,
                    )
                ) {
                    is NordicSbDeviceStoreResult.Failure -> findResult
                    is NordicSbDeviceStoreResult.Success -> {
                        // Settings commands only edit an existing row. With no row for the address
                        // the command is reported as invalid input, and no row is created.
                        val row = findResult.value
                            ?: return invalidInputFailure(NordicSbDeviceStoreOperation.SETTINGS_MAPPING)
                        try {
                            applySettingsCommand(row, product, command)
                        } catch (exception: Exception) {
                            return storeFailure(NordicSbDeviceStoreOperation.SETTINGS_MAPPING, exception)
                        }
                        // operation is passed explicitly because awaitPin defaults to UPSERT_PIN.
                        awaitPin(
                            identity.address,
                            row,
                            operation = NordicSbDeviceStoreOperation.SETTINGS_PIN,
                        )
                    }
                }
            }
    }

    /**
     * Writes one command's fields into the in-memory row; persisting is left to awaitPin.
     */
    private fun applySettingsCommand(
        row: ParseObject,
        product: WearableProduct,
        command: WearableSettingsCommand,
    ) {
        when (command) {
            is WearableSettingsCommand.PulseStatusLight -> {
                // Stored under interactionLights, the same key buildPulse reads into
                // interactionLightsOffSettings.
                row.put("interactionLights", command.enabled)
            }

            is WearableSettingsCommand.PulseDeviceName -> {
                // Names are trimmed before storing, so "  Stage " is saved as "Stage".
                row.put("name", command.value.trim())
            }

            is WearableSettingsCommand.PulseInteraction -> {
                // supports already limits this command to PULSE. If the check fails it throws
                // IllegalStateException, which the caller turns into a SETTINGS_MAPPING failure.
                check(product == WearableProduct.PULSE)
                val access = command.access
                val tapLocked = InteractionLockAccess.isTapTempoLocked(access.capabilityMask)
                val playPauseLocked = InteractionLockAccess.isPlayPauseLocked(access.capabilityMask)
                val wheelLocked = InteractionLockAccess.isWheelLocked(access.wheelAccess)
                // The overall flag is the OR of the three. Tap locked with play/pause and wheel
                // unlocked stores lockDeviceActive true, lockTapActive true and the other two
                // false.
                row.put("lockDeviceActive", tapLocked || playPauseLocked || wheelLocked)
                row.put("lockTapActive", tapLocked)
                row.put("lockPlayPauseActive", playPauseLocked)
                row.put("lockWheelActive", wheelLocked)
            }

            is WearableSettingsCommand.CoreDeviceName -> {
                // Same trimming as the other name command; both write the shared name key.
                row.put("name", command.value.trim())
            }

            is WearableSettingsCommand.CoreAppDock -> {
                // Nothing is stored in the Parse row for this command.
            }
        }
    }

    /**
     * PULSE commands need product PULSE, and the Core commands need a member of
     * CORE_FAMILY_PRODUCTS. UNKNOWN matches none of them.
     */
    private fun supports(
        command: WearableSettingsCommand,
        product: WearableProduct,
    ): Boolean {
        return when (command) {
            is WearableSettingsCommand.PulseStatusLight,
            is WearableSettingsCommand.PulseDeviceName,
            is WearableSettingsCommand.PulseInteraction,
            -> product == WearableProduct.PULSE

            is WearableSettingsCommand.CoreDeviceName ->
                product in CORE_FAMILY_PRODUCTS

            is WearableSettingsCommand.CoreAppDock ->
                product in CORE_FAMILY_PRODUCTS
        }
    }

    /**
     * PULSE rows live in class devices, keyed by uuid. SPARK, CORE and CORE_TWO share class Core,
     * keyed by macAddress, so the product is not part of the lookup. null means the product has no
     * row.
     */
    private fun rowSpec(product: WearableProduct): ParseRowSpec? {
        return when (product) {
            WearableProduct.PULSE -> ParseRowSpec("devices", "uuid")
            WearableProduct.SPARK,
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            -> ParseRowSpec("Core", "macAddress")
            WearableProduct.UNKNOWN -> null
        }
    }

    /**
     * Bridges Parse's callback-based findInBackground into a suspend call. It resumes with the
     * first matching row, or Success(null) when the result list is empty or null, or a Failure
     * tagged with operation.
     */
    private suspend fun findRow(
        identity: WearableIdentity,
        rowSpec: ParseRowSpec,
        operation: NordicSbDeviceStoreOperation,
    ): NordicSbDeviceStoreResult<ParseObject?> {
        return suspendCancellableCoroutine { continuation ->
            val query = try {
                ParseQuery.getQuery<ParseObject>(rowSpec.className).apply {
                    // Queries only the on-device datastore, matching rows by exact equality on the
                    // address column.
                    fromLocalDatastore()
                    whereEqualTo(rowSpec.addressKey, identity.address)
                }
            } catch (exception: Exception) {
                // If building the query throws, the continuation is resumed at once, and no
                // cancellation hook or background work is registered.
                continuation.resume(storeFailure(operation, exception))
                return@suspendCancellableCoroutine
            }
            // Cancelling the coroutine also cancels the Parse query.
            continuation.invokeOnCancellation {
                query.cancel()
            }
            try {
                query.findInBackground(object : FindCallback<ParseObject> {
                    override fun done(objects: MutableList<ParseObject>?, e: ParseException?) {
                        // After cancellation the continuation is no longer active, so the callback
                        // returns without resuming it.
                        if (!continuation.isActive) {
                            return
                        }
                        if (e != null) {
                            continuation.resume(storeFailure(operation, e))
                            return
                        }
                        continuation.resume(NordicSbDeviceStoreResult.Success(objects?.firstOrNull()))
                    }
                })
            } catch (exception: Exception) {
                // findInBackground threw synchronously. The continuation is resumed only if
                // nothing has already resumed or cancelled it.
                if (continuation.isActive) {
                    continuation.resume(storeFailure(operation, exception))
                }
            }
        }
    }

    /**
     * Pins the row to the local datastore and waits for the callback, bounded by
     * PIN_TIMEOUT_MILLIS. The fence slot is taken before pinning and released only by the callback
     * or a synchronous throw, never by the timeout. After a timeout the address stays blocked
     * until Parse reports back.
     */
    private suspend fun awaitPin(
        address: String,
        row: ParseObject,
        operation: NordicSbDeviceStoreOperation = NordicSbDeviceStoreOperation.UPSERT_PIN,
    ): NordicSbDeviceStoreResult<Unit> {
        // A caller cancelled before this point leaves here by exception, before any fence slot is
        // taken or pin started.
        currentCoroutineContext().ensureActive()
        // tryStart returns null while a pin for the address is outstanding, which gives the same
        // failure as the check made under the lock.
        val pinAttempt = pinFence.tryStart(address)
            ?: return storeFailure(
                operation,
                IllegalStateException("A previous local Parse pin is still completing for this address."),
            )
        // NonCancellable keeps a cancelled caller waiting for the pin outcome instead of leaving
        // early. The timeout is then the only exit before the callback arrives.
        return withContext(NonCancellable) {
            // On timeout the inner continuation is cancelled and withTimeoutOrNull yields null,
            // which is mapped below to a TimeoutException failure. The late callback still calls
            // complete but resumes nothing.
            withTimeoutOrNull(PIN_TIMEOUT_MILLIS) {
                suspendCancellableCoroutine<NordicSbDeviceStoreResult<Unit>> { continuation ->
                    try {
                        row.pinInBackground(object : SaveCallback {
                            override fun done(e: ParseException?) {
                                // complete runs before the isActive check, so the slot is released
                                // even when nobody is waiting any more.
                                pinFence.complete(pinAttempt)
                                if (!continuation.isActive) {
                                    return
                                }
                                if (e == null) {
                                    continuation.resume(NordicSbDeviceStoreResult.Success(Unit))
                                    return
                                }
                                continuation.resume(storeFailure(operation, e))
                            }
                        })
                    } catch (exception: Exception) {
                        // pinInBackground threw, so no callback will arrive and the slot is
                        // released here instead.
                        pinFence.complete(pinAttempt)
                        if (continuation.isActive) {
                            continuation.resume(storeFailure(operation, exception))
                        }
                    }
                }
            }
                ?: storeFailure(
                    operation,
                    TimeoutException("Local Parse pin did not complete within the profile timeout."),
                )
        }
    }

    /**
     * Dispatches on the expected product, not on anything stored in the row. A Core-class row is
     * read as CoreDevice for SPARK, CORE and CORE_TWO alike.
     */
    private fun buildDevice(row: ParseObject, product: WearableProduct): SbDevice {
        return when (product) {
            WearableProduct.PULSE -> buildPulse(row)
            WearableProduct.SPARK,
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            -> buildCore(row, product)
            WearableProduct.UNKNOWN -> error("Unknown products do not own a Parse device row.")
        }
    }

    /**
     * Optional keys are copied only when present, so absent ones leave the PulseDevice defaults in
     * place. A blank or missing name becomes the fixed default for this product.
     */
    private fun buildPulse(row: ParseObject): PulseDevice {
        val uuid = row.getString("uuid").orEmpty()
        val device = PulseDevice(uuid, row.getString("name").orEmpty().ifBlank { "Pulse" })
        if (row.containsKey("colorCodeOne")) {
            // Stored colours are integer codes converted by getPulseRgbwColors; they are written
            // with getPulseColorCode in initializeNewPulseSettings.
            device.colorAccent1 = ColorUtilities.getPulseRgbwColors(row.getInt("colorCodeOne"), null)
        }
        if (row.containsKey("colorCodeTwo")) {
            device.colorAccent2 = ColorUtilities.getPulseRgbwColors(row.getInt("colorCodeTwo"), null)
        }
        if (row.containsKey("colorCodeThree")) {
            device.colorAccent3 = ColorUtilities.getPulseRgbwColors(row.getInt("colorCodeThree"), null)
        }
        if (row.containsKey("waveform_0")) {
            device.hapticEffectAccent1 = row.getInt("waveform_0")
        }
        if (row.containsKey("waveform_1")) {
            device.hapticEffectAccent2 = row.getInt("waveform_1")
        }
        if (row.containsKey("waveform_2")) {
            device.hapticEffectAccent3 = row.getInt("waveform_2")
        }
        if (row.containsKey("discreetMode")) {
            // discreetMode is stored inverted, so a stored true makes isVisualEnabled false.
            device.isVisualEnabled = !row.getBoolean("discreetMode")
        }
        if (row.containsKey("vibrating")) {
            device.isHapticEnabled = row.getBoolean("vibrating")
        }
        applyPulseLockSettings(row, device)
        if (row.containsKey("retainMetronomeSettings")) {
            device.retainPulseMetronomeSettings = row.getBoolean("retainMetronomeSettings")
        }
        if (row.containsKey("interactionLights")) {
            device.interactionLightsOffSettings = row.getBoolean("interactionLights")
        }
        // Dates are assigned unconditionally. getDate gives null for a missing key, so an absent
        // date sets the field to null.
        device.lastFirmwareUpdateReminderDate = row.getDate("lastFirmwareUpdateReminderDate")
        device.lastSyncedAt = row.getDate("lastSyncedAt")
        device.unlockDate = row.getDate("unlockDate")
        return device
    }

    /**
     * Tap and wheel read as false when their keys are absent, because Parse getBoolean returns
     * false for a missing key. The other flags fall back to values derived from these two. With
     * only lockTapActive true, the overall lock is true, play/pause follows tap as locked, and
     * setlist switching follows wheel as unlocked.
     */
    private fun applyPulseLockSettings(
        row: ParseObject,
        device: PulseDevice,
    ) {
        device.isTapLocked = row.getBoolean("lockTapActive")
        device.isWheelLocked = row.getBoolean("lockWheelActive")
        device.isInteractionLockActive = if (row.containsKey("lockDeviceActive")) {
            row.getBoolean("lockDeviceActive")
        } else {
            device.isTapLocked || device.isWheelLocked
        }
        device.isPlayPauseLocked = if (row.containsKey("lockPlayPauseActive")) {
            row.getBoolean("lockPlayPauseActive")
        } else {
            device.isTapLocked
        }
        device.isSwitchingSongsInSetlistLocked = if (row.containsKey("lockSwitchingSongsInASetlistActive")) {
            row.getBoolean("lockSwitchingSongsInASetlistActive")
        } else {
            device.isWheelLocked
        }
    }

    /**
     * The product identifier prefers the stored code and falls back to the expected product, so a
     * row without productIdentifier still yields the matching family member. Optional colour and
     * haptic keys are copied only when present.
     */
    private fun buildCore(row: ParseObject, expectedProduct: WearableProduct): CoreDevice {
        val productIdentifier = storedCoreIdentifier(row) ?: toLegacyProductIdentifier(expectedProduct)
        val macAddress = row.getString("macAddress").orEmpty()
        val device = CoreDevice(
            macAddress,
            row.getString("name").orEmpty().ifBlank { defaultDeviceName(expectedProduct) },
            productIdentifier,
            false,
        )
        if (row.containsKey("productVariant")) {
            // Stored as the enum ordinal by applyCoreProfileFields and turned back into the enum
            // with getValueAt.
            device.productVariant = CoreProductVariant.getValueAt(row.getInt("productVariant"))
        }
        // Runs after the variant is set, so the device passed to DeviceNames.defaultName already
        // carries the stored variant. A blank or family-default name is replaced, and any other
        // name is kept.
        if (
            device.name.isBlank() ||
            DeviceNames.isCoreFamilyDefaultName(device.name)
        ) {
            device.name = DeviceNames.defaultName(device)
        }
        row.getString("serialNumber")?.let { device.serialNumber = it }
        // Revision strings are parsed into SemanticVersion only when present; a missing key leaves
        // the device's own values.
        row.getString("hardwareRevision")?.let { device.hardwareRevision = SemanticVersion(it) }
        row.getString("firmwareRevision")?.let { device.lastFirmwareRevision = SemanticVersion(it) }
        if (row.containsKey("colorAccent1")) {
            device.colorAccent1 = SbDeviceColor(row.getInt("colorAccent1"))
        }
        if (row.containsKey("colorAccent2")) {
            device.colorAccent2 = SbDeviceColor(row.getInt("colorAccent2"))
        }
        if (row.containsKey("colorAccent3")) {
            device.colorAccent3 = SbDeviceColor(row.getInt("colorAccent3"))
        }
        if (row.containsKey("hapticEffectAccent1")) {
            device.hapticEffectAccent1 = row.getInt("hapticEffectAccent1")
        }
        if (row.containsKey("hapticEffectAccent2")) {
            device.hapticEffectAccent2 = row.getInt("hapticEffectAccent2")
        }
        if (row.containsKey("hapticEffectAccent3")) {
            device.hapticEffectAccent3 = row.getInt("hapticEffectAccent3")
        }
        device.lastFirmwareUpdateReminderDate = row.getDate("lastFirmwareUpdateReminderDate")
        device.lastSyncedAt = row.getDate("lastSyncedAt")
        device.unlockDate = row.getDate("unlockDate")
        return device
    }

    /**
     * Trims and uppercases the stored letter, so " x " becomes CORE2. Anything else, or a missing
     * value, gives null and buildCore falls back to the expected product.
     */
    private fun storedCoreIdentifier(row: ParseObject): CoreProductIdentifier? {
        return when (row.getString("productIdentifier")?.trim()?.uppercase()) {
            "S" -> CoreProductIdentifier.SPARK
            "C" -> CoreProductIdentifier.CORE
            "X" -> CoreProductIdentifier.CORE2
            else -> null
        }
    }

    /**
     * Seeds settings columns only for rows created by upsertProfile. The casts rely on
     * deviceMatchesProductFamily having passed earlier.
     */
    private fun initializeNewRowSettings(
        row: ParseObject,
        device: SbDevice,
        product: WearableProduct,
    ) {
        when (product) {
            WearableProduct.PULSE -> initializeNewPulseSettings(row, device as PulseDevice)
            WearableProduct.SPARK,
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            -> initializeNewCoreSettings(row, device as CoreDevice)
            WearableProduct.UNKNOWN -> error("Unknown products cannot initialize a Parse row.")
        }
    }

    private fun initializeNewPulseSettings(row: ParseObject, device: PulseDevice) {
        row.put("colorCodeOne", ColorUtilities.getPulseColorCode(device.colorAccent1))
        row.put("colorCodeTwo", ColorUtilities.getPulseColorCode(device.colorAccent2))
        row.put("colorCodeThree", ColorUtilities.getPulseColorCode(device.colorAccent3))
        row.put("waveform_0", device.hapticEffectAccent1)
        row.put("waveform_1", device.hapticEffectAccent2)
        row.put("waveform_2", device.hapticEffectAccent3)
        // Stored as the inverse of isVisualEnabled, matching how buildPulse reads discreetMode
        // back.
        row.put("discreetMode", !device.isVisualEnabled)
        row.put("vibrating", device.isHapticEnabled)
        row.put("retainMetronomeSettings", device.retainPulseMetronomeSettings)
        row.put("interactionLights", device.interactionLightsOffSettings)
        row.put("lockDeviceActive", device.isInteractionLockActive)
        row.put("lockPlayPauseActive", device.isPlayPauseLocked)
        row.put("lockTapActive", device.isTapLocked)
        row.put("lockWheelActive", device.isWheelLocked)
        row.put(
            "lockSwitchingSongsInASetlistActive",
            device.isSwitchingSongsInSetlistLocked,
        )
        // A new row's reminder date comes from SbTimeUtils.oneWeekAgo() rather than from the
        // device. Later upserts never overwrite it, since seeding runs only for new rows.
        row.put("lastFirmwareUpdateReminderDate", SbTimeUtils.oneWeekAgo())
        putOptionalDates(row, device)
    }

    private fun initializeNewCoreSettings(row: ParseObject, device: CoreDevice) {
        // Core colours are stored as rgbwHex, which buildCore wraps back into SbDeviceColor.
        row.put("colorAccent1", device.colorAccent1.rgbwHex)
        row.put("colorAccent2", device.colorAccent2.rgbwHex)
        row.put("colorAccent3", device.colorAccent3.rgbwHex)
        row.put("hapticEffectAccent1", device.hapticEffectAccent1)
        row.put("hapticEffectAccent2", device.hapticEffectAccent2)
        row.put("hapticEffectAccent3", device.hapticEffectAccent3)
        row.put("lastFirmwareUpdateReminderDate", SbTimeUtils.oneWeekAgo())
        putOptionalDates(row, device)
    }

    /**
     * Null dates are skipped and the key stays absent, so buildPulse and buildCore read them back
     * as null.
     */
    private fun putOptionalDates(row: ParseObject, device: SbDevice) {
        device.lastSyncedAt?.let { row.put("lastSyncedAt", it) }
        device.unlockDate?.let { row.put("unlockDate", it) }
    }

    /**
     * Writes the identity columns on every upsert, for new and existing rows alike. The address
     * column comes from the identity, not from the device object.
     */
    private fun applyProfileFields(
        row: ParseObject,
        identity: WearableIdentity,
        device: SbDevice,
        product: WearableProduct,
    ) {
        when (product) {
            WearableProduct.PULSE -> {
                row.put("uuid", identity.address)
                row.put("name", device.name)
            }
            WearableProduct.SPARK,
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            -> applyCoreProfileFields(row, identity, device as CoreDevice)
            WearableProduct.UNKNOWN -> error("Unknown products do not own profile fields.")
        }
    }

    private fun applyCoreProfileFields(
        row: ParseObject,
        identity: WearableIdentity,
        device: CoreDevice,
    ) {
        row.put("macAddress", identity.address)
        row.put("name", device.name)
        // A serial equal to "Invalid" is not written. Any serial already on the row is kept, and a
        // new row simply lacks the key.
        if (device.serialNumber != "Invalid") {
            row.put("serialNumber", device.serialNumber)
        }
        // Ordinal encoding ties the stored number to the declaration order of CoreProductVariant.
        row.put("productVariant", device.productVariant.ordinal)
        row.put("productIdentifier", device.productIdentiferString)
        row.put("hardwareRevision", device.hardwareRevision.toString())
        row.put("softwareRevision", device.softwareRevision.toString())
        row.put("firmwareRevision", device.firmwareRevision.toString())
    }

    /**
     * The casts later in the upsert path depend on this class check.
     */
    private fun deviceMatchesProductFamily(
        device: SbDevice,
        product: WearableProduct,
    ): Boolean {
        return when (product) {
            WearableProduct.PULSE -> device is PulseDevice
            WearableProduct.SPARK,
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            -> device is CoreDevice
            WearableProduct.UNKNOWN -> false
        }
    }

    /**
     * Fallback for buildCore when the row has no recognised identifier. PULSE and UNKNOWN map to
     * INVALID but are never passed in from buildCore.
     */
    private fun toLegacyProductIdentifier(product: WearableProduct): CoreProductIdentifier {
        return when (product) {
            WearableProduct.SPARK -> CoreProductIdentifier.SPARK
            WearableProduct.CORE -> CoreProductIdentifier.CORE
            WearableProduct.CORE_TWO -> CoreProductIdentifier.CORE2
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> CoreProductIdentifier.INVALID
        }
    }

    /**
     * Used only when the stored name is blank, and buildCore may still replace it afterwards with
     * DeviceNames.defaultName.
     */
    private fun defaultDeviceName(product: WearableProduct): String {
        return when (product) {
            WearableProduct.PULSE -> "Pulse"
            WearableProduct.SPARK -> "Spark"
            WearableProduct.CORE_TWO -> "Core 2"
            WearableProduct.CORE -> "Core"
            WearableProduct.UNKNOWN -> "Device"
        }
    }

    /**
     * Shared failure for bad arguments, unsupported product and command pairs, and missing rows
     * for settings commands.
     */
    private fun invalidInputFailure(operation: NordicSbDeviceStoreOperation): NordicSbDeviceStoreResult.Failure {
        return storeFailure(operation, IllegalArgumentException("Invalid Nordic device store input."))
    }

    /**
     * Wraps any exception with the operation. The Parse error code is filled in only for
     * ParseException and is null otherwise.
     */
    private fun storeFailure(
        operation: NordicSbDeviceStoreOperation,
        exception: Exception,
    ): NordicSbDeviceStoreResult.Failure {
        return NordicSbDeviceStoreResult.Failure(
            NordicSbDeviceStoreFailure(
                operation,
                exception,
                (exception as? ParseException)?.code,
            ),
        )
    }

    /**
     * Parse class name, plus the column that stores the device address.
     */
    private data class ParseRowSpec(
        val className: String,
        val addressKey: String,
    )

    private companion object {
        /**
         * Upper bound on waiting for one local pin: 10 seconds.
         */
        private const val PIN_TIMEOUT_MILLIS = 10_000L
        /**
         * Shared by supports and the early CoreAppDock check in applySettingsCommand.
         */
        private val CORE_FAMILY_PRODUCTS = setOf(
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
        )
    }
}
