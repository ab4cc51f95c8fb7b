/*
 * Runs the setup sequence that turns a connected wearable into a stored, initialized device
 * profile. It resolves the product from discovered service UUIDs, bonds and raises the MTU for
 * core-family products, and fills a ProfileDraft from the advertisement and from GATT reads. It
 * then validates and commits the resulting snapshot, initializes local state, enables baseline
 * notifications, syncs settings and enqueues the initial sync. Each stage reports a
 * WearableSetupPhase through the input and returns the first BleResult.Failure it meets, so a
 * stage runs only after every earlier one succeeded. Between stages a generation guard turns a
 * stale input into a retryable CANCELLED failure, and the only state kept across calls is the set
 * of retained notification subscriptions.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest
import com.fendebex.bluetooth.wearable.WearableSetupPhase

/**
 * Reads, validates, and persists the product-profile artifact needed before handoff.
 */
class WearableProfileBootstrapper(
    private val connection: BleConnection,
    private val repository: WearableProfileRepository,
    private val initializationHandoff: WearableInitializationHandoff
) {
    /**
     * Characteristics this instance has already subscribed to for notifications. Entries are only
     * added, and only after a successful subscribe, so a later bootstrap on the same instance
     * skips them instead of subscribing twice.
     */
    private val retainedSubscriptions = mutableSetOf<BleCharacteristic>()

    suspend fun bootstrap(
        input: WearableProfileBootstrapInput
    ): BleResult<WearableProfileBootstrapCompletion> {
        // Checks the generation before any transport work, so a run started for an already stale
        // input fails at once as CANCELLED without bonding or reading.
        input.currentFailure()?.let { return it }

        // The product comes only from the discovered primary service UUIDs; advertisement data is
        // consulted later and cannot change which product is chosen.
        val product = WearableProduct.fromPrimaryServices(
            input.transportSnapshot.discoveredServiceUuids
        )
        // An UNKNOWN product ends the run before any bonding, reading or persisting happens.
        if (product == WearableProduct.UNKNOWN) {
            return failure(
                code = BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
                operation = OPERATION_RESOLVE_PRODUCT,
                input = input,
                message = "Discovered services do not identify one supported wearable profile."
            )
        }

        // Bonding and MTU setup must finish before the profile reads, because core-family reads
        // are issued over the link prepared here; its failure is returned as produced there,
        // without boundary rewrapping.
        val prepared = prepareProductLink(product, input)
        when (prepared) {
            is BleResult.Success -> Unit
            is BleResult.Failure -> return prepared
        }

        input.onPhase(WearableSetupPhase.READING_PROFILE)
        // The draft captures the session and both generation counters now, so the snapshot and the
        // initial-sync request carry the generations that were current when reading began.
        val draft = ProfileDraft(
            product = product,
            handleSessionId = input.handleSessionId,
            connectionGeneration = input.transportSnapshot.connectionGeneration,
            serviceGeneration = input.transportSnapshot.serviceGeneration,
            statuses = initialStatuses(product)
        )
        // Advertisement identity is applied before the GATT reads and only records a status on the
        // draft; it never ends the bootstrap on its own.
        applyAdvertisementIdentity(input.discovery, draft)

        // Policies are read in the order DeviceProfileMatrix returns them, and the first mandatory
        // failure stops the loop, leaving later fields in their initial status.
        for (policy in DeviceProfileMatrix.policiesFor(product)) {
            if (!policy.shouldReadDuringBootstrap()) continue
            val read = readAndDecode(policy, draft, input)
            when (read) {
                is BleResult.Success -> Unit
                is BleResult.Failure -> return read
            }
        }

        // The snapshot is taken once, after all reads, and every later stage works from this same
        // snapshot rather than from the draft.
        val snapshot = draft.snapshot()
        if (!snapshot.hasMandatoryDeviceInformation()) {
            return failure(
                code = BleFailureCode.INVALID_PROFILE_DATA,
                operation = OPERATION_VALIDATE_PROFILE,
                input = input,
                message = "The wearable did not provide every mandatory device-information value."
            )
        }
        // A second guard after validation keeps a profile read under an old generation from being
        // committed.
        input.currentFailure()?.let { return it }

        input.onPhase(WearableSetupPhase.PERSISTING_PROFILE)
        // The guard runs before the commit result is examined, so when the generation changed
        // during the commit the caller sees CANCELLED even if the commit itself failed.
        val commit = repository.commit(input.identity, snapshot)
        input.currentFailure()?.let { return it }
        when (commit) {
            is BleResult.Success -> Unit
            is BleResult.Failure -> {
                // Repository failures are relabelled as PROFILE_PERSISTENCE_FAILED; for example a
                // commit failing with OPERATION_TIMEOUT comes back with operation
                // wearable.profile.persist and detail cause_code=OPERATION_TIMEOUT.
                return commit.boundaryFailure(
                    code = BleFailureCode.PROFILE_PERSISTENCE_FAILED,
                    operation = OPERATION_PERSIST_PROFILE,
                    input = input
                )
            }
        }

        input.onPhase(WearableSetupPhase.INITIALIZING_LOCAL_STATE)
        // Local state is initialized only after a successful commit, from the same identity and
        // snapshot that were persisted.
        val localState = initializationHandoff.initializeLocalState(
            input.identity,
            snapshot
        )
        // As with the commit, a stale generation takes precedence over whatever the local-state
        // initialization returned.
        input.currentFailure()?.let { return it }
        when (localState) {
            is BleResult.Success -> Unit
            is BleResult.Failure -> {
                return localState.boundaryFailure(
                    code = BleFailureCode.PROFILE_INITIALIZATION_FAILED,
                    operation = OPERATION_INITIALIZE_LOCAL_STATE,
                    input = input
                )
            }
        }

        input.onPhase(WearableSetupPhase.ENABLING_NOTIFICATIONS)
        // Subscription failures are returned unchanged; the guard inside
        // installBaselineNotifications already ran before such a failure is returned.
        val notifications = installBaselineNotifications(product, input)
        when (notifications) {
            is BleResult.Success -> Unit
            is BleResult.Failure -> return notifications
        }
        // After all subscriptions succeed, this guard catches a generation change that happened
        // during the last subscribe.
        input.currentFailure()?.let { return it }

        input.onPhase(WearableSetupPhase.SYNCING_DEVICE_SETTINGS)
        // Settings sync is delegated to the input and receives the final snapshot; its outcome is
        // needed below to fill the handoff request.
        val settingsResult = input.synchronizeDeviceSettings(snapshot)
        input.currentFailure()?.let { return it }
        val settingsOutcome = when (settingsResult) {
            is BleResult.Success -> settingsResult.value
            is BleResult.Failure -> {
                // Settings failures share PROFILE_INITIALIZATION_FAILED with local-state and
                // handoff failures; only the operation string tells them apart.
                return settingsResult.boundaryFailure(
                    code = BleFailureCode.PROFILE_INITIALIZATION_FAILED,
                    operation = OPERATION_SYNC_DEVICE_SETTINGS,
                    input = input
                )
            }
        }
        // The generations placed in the request come from the snapshot, so they match the
        // persisted profile rather than any newer transport state.
        val handoffRequest = WearableInitialSyncRequest(
            identity = input.identity,
            connectionGeneration = snapshot.connectionGeneration,
            serviceGeneration = snapshot.serviceGeneration,
            profile = snapshot,
            didPerformFirstUseUnlock = settingsOutcome.didPerformFirstUseUnlock
        )

        input.onPhase(WearableSetupPhase.HANDING_OFF_INITIAL_SYNC)
        // The initial sync is only enqueued here; this method does not wait for it, and the
        // completion carries the same request so the caller can track it.
        val handoff = initializationHandoff.enqueueInitialSync(handoffRequest)
        input.currentFailure()?.let { return it }
        when (handoff) {
            is BleResult.Success -> Unit
            is BleResult.Failure -> {
                return handoff.boundaryFailure(
                    code = BleFailureCode.PROFILE_INITIALIZATION_FAILED,
                    operation = OPERATION_HANDOFF_INITIAL_SYNC,
                    input = input
                )
            }
        }

        return BleResult.Success(
            WearableProfileBootstrapCompletion(
                profile = snapshot,
                initialSyncRequest = handoffRequest
            )
        )
    }

    /**
     * Returns Success without any transport call for products outside the core family. For CORE,
     * CORE_TWO and SPARK it bonds first and then ensures the ATT MTU is at least
     * MINIMUM_CORE_FAMILY_MTU.
     */
    private suspend fun prepareProductLink(
        product: WearableProduct,
        input: WearableProfileBootstrapInput
    ): BleResult<Unit> {
        if (product.isCoreFamily()) {
            // Bonding uses BOND_OPTIONS, a 60-second timeout with no retries, and a bond failure
            // is returned before the generation guard runs.
            when (val bond = connection.bond(BOND_OPTIONS)) {
                is BleResult.Success -> Unit
                is BleResult.Failure -> return bond
            }
            input.currentFailure()?.let { return it }

            // The MTU is requested only when none was negotiated or it is too small; for example
            // 23 triggers a request for 35, while an existing 247 skips the request entirely.
            val negotiatedMtu = connection.state.value.negotiatedMtu
            if (negotiatedMtu == null || negotiatedMtu < MINIMUM_CORE_FAMILY_MTU) {
                val mtu = connection.requestMtu(
                    MINIMUM_CORE_FAMILY_MTU,
                    PROFILE_OPERATION_OPTIONS
                )
                // The guard runs before the MTU result is checked, so a stale generation reports
                // CANCELLED even when the request failed.
                input.currentFailure()?.let { return it }
                when (mtu) {
                    is BleResult.Success -> {
                        // The peer may grant less than requested; a granted value of 23 fails here
                        // as OPERATION_FAILED, while 35 or more passes.
                        if (mtu.value < MINIMUM_CORE_FAMILY_MTU) {
                            return failure(
                                code = BleFailureCode.OPERATION_FAILED,
                                operation = OPERATION_CONFIGURE_MTU,
                                input = input,
                                message = "Core-family profile communication requires ATT MTU " +
                                    "$MINIMUM_CORE_FAMILY_MTU."
                            )
                        }
                    }
                    is BleResult.Failure -> return mtu
                }
            }
        }
        return BleResult.Success(Unit)
    }

    /**
     * Builds the starting status for every field the product's policies name: DEFERRED and
     * UNAVAILABLE are fixed now, while MANDATORY and OPTIONAL start as NOT_REQUESTED until a read
     * updates them. If two policies name the same field, associate keeps the last one.
     */
    private fun initialStatuses(
        product: WearableProduct
    ): MutableMap<DeviceProfileField, DeviceProfileFieldStatus> {
        return DeviceProfileMatrix.policiesFor(product).associate { policy ->
            policy.field to when (policy.requirement) {
                DeviceProfileRequirement.DEFERRED -> DeviceProfileFieldStatus(
                    DeviceProfileFieldState.DEFERRED
                )
                DeviceProfileRequirement.UNAVAILABLE -> DeviceProfileFieldStatus(
                    DeviceProfileFieldState.UNSUPPORTED
                )
                DeviceProfileRequirement.MANDATORY,
                DeviceProfileRequirement.OPTIONAL -> DeviceProfileFieldStatus(
                    DeviceProfileFieldState.NOT_REQUESTED
                )
            }
        }.toMutableMap()
    }

    /**
     * Records the ADVERTISEMENT_IDENTITY status and any display name, serial number and core
     * variant taken from the discovery record. A missing discovery record only marks the field
     * MISSING.
     */
    private fun applyAdvertisementIdentity(
        discovery: DiscoveredWearable?,
        draft: ProfileDraft
    ) {
        val field = DeviceProfileField.ADVERTISEMENT_IDENTITY
        if (discovery == null) {
            draft.statuses[field] = DeviceProfileFieldStatus(DeviceProfileFieldState.MISSING)
            return
        }

        // PULSE uses only the advertised name; a successful decode that yields no name counts as
        // MISSING rather than MALFORMED, and a decode error clears the display name.
        if (draft.product == WearableProduct.PULSE) {
            when (val decoded = DeviceProfileDecoders.decodeAdvertisedName(discovery.advertisedName)) {
                is ProfileDecodeResult.Success -> {
                    draft.displayName = decoded.value
                    draft.statuses[field] = DeviceProfileFieldStatus(
                        if (decoded.value == null) {
                            DeviceProfileFieldState.MISSING
                        } else {
                            DeviceProfileFieldState.AVAILABLE
                        }
                    )
                }
                is ProfileDecodeResult.Failure -> {
                    draft.displayName = null
                    draft.statuses[field] = DeviceProfileFieldStatus(
                        DeviceProfileFieldState.MALFORMED,
                        decodeError = decoded.error
                    )
                }
            }
            return
        }

        // Every product other than PULSE is decoded from manufacturer data together with the
        // advertised name.
        when (
            val parsed = DeviceProfileDecoders.decodeCoreAdvertisement(
                manufacturerData = discovery.manufacturerData,
                advertisedName = discovery.advertisedName
            )
        ) {
            is ProfileDecodeResult.Success -> {
                val value = parsed.value
                // A decoded advertisement naming a different product than the services did is
                // marked MALFORMED with INVALID_VALUE, and none of its values are copied into the
                // draft.
                if (value.product != draft.product) {
                    draft.statuses[field] = DeviceProfileFieldStatus(
                        DeviceProfileFieldState.MALFORMED,
                        decodeError = ProfileDecodeError.INVALID_VALUE
                    )
                    return
                }
                // Name, serial number and variant are copied even when the name had a decode
                // error, so the display name may be set while the status is MALFORMED.
                draft.displayName = value.displayName
                draft.serialNumber = value.serialNumber
                draft.coreVariant = value.variant
                draft.statuses[field] = if (value.displayNameError == null) {
                    DeviceProfileFieldStatus(DeviceProfileFieldState.AVAILABLE)
                } else {
                    DeviceProfileFieldStatus(
                        DeviceProfileFieldState.MALFORMED,
                        decodeError = value.displayNameError
                    )
                }
            }
            is ProfileDecodeResult.Failure -> {
                // When the manufacturer data cannot be decoded, the advertised name alone is tried
                // as a fallback.
                when (val legacyName = DeviceProfileDecoders.decodeAdvertisedName(discovery.advertisedName)) {
                    is ProfileDecodeResult.Success -> {
                        draft.displayName = legacyName.value
                        // The status depends on whether manufacturer data was present: empty data
                        // means MISSING with no error, while non-empty data that failed to parse
                        // is MALFORMED with the core decode error, even though a name was
                        // recovered.
                        draft.statuses[field] = DeviceProfileFieldStatus(
                            if (discovery.manufacturerData.isEmpty()) {
                                DeviceProfileFieldState.MISSING
                            } else {
                                DeviceProfileFieldState.MALFORMED
                            },
                            decodeError = if (discovery.manufacturerData.isEmpty()) {
                                null
                            } else {
                                parsed.error
                            }
                        )
                    }
                    is ProfileDecodeResult.Failure -> {
                        // If the fallback also fails, the legacy name error is recorded, not the
                        // core parse error.
                        draft.displayName = null
                        draft.statuses[field] = DeviceProfileFieldStatus(
                            DeviceProfileFieldState.MALFORMED,
                            decodeError = legacyName.error
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads one policy's characteristic, decodes it and stores the value and status on the draft.
     * Only MANDATORY and OPTIONAL policies reach this method, because shouldReadDuringBootstrap
     * filters out DEFERRED and UNAVAILABLE. It returns Failure only for mandatory problems, for
     * optional reads failing with a code that cannot be skipped, or for a stale generation.
     */
    private suspend fun readAndDecode(
        policy: DeviceProfileFieldPolicy,
        draft: ProfileDraft,
        input: WearableProfileBootstrapInput
    ): BleResult<Unit> {
        // A policy with no characteristic mapping never touches the transport;
        // missingCharacteristic decides between a MISSING status and a failure.
        val characteristic = policy.characteristic
            ?: return missingCharacteristic(policy, draft, input)

        val read = connection.read(characteristic, PROFILE_OPERATION_OPTIONS)
        // The guard comes before the read result is inspected, so a stale generation wins over
        // both success and failure.
        input.currentFailure()?.let { return it }

        when (read) {
            is BleResult.Success -> Unit
            is BleResult.Failure -> {
                // Optional fields absorb only service-not-found, characteristic-not-found,
                // operation-failed and timeout codes; for example a timeout becomes TIMED_OUT and
                // the loop continues.
                if (policy.requirement == DeviceProfileRequirement.OPTIONAL &&
                    read.failure.canBeSkippedForOptionalField()
                ) {
                    draft.statuses[policy.field] = read.failure.toOptionalFieldStatus()
                    return BleResult.Success(Unit)
                }
                // Mandatory read failures keep their transport code and gain profile_field and
                // required_profile_field=true details; these keys replace any existing ones with
                // the same name.
                return if (policy.requirement == DeviceProfileRequirement.MANDATORY) {
                    BleResult.Failure(
                        read.failure.copy(
                            details = read.failure.details + mapOf(
                                DETAIL_PROFILE_FIELD to policy.field.name,
                                DETAIL_REQUIRED_PROFILE_FIELD to "true"
                            )
                        )
                    )
                } else {
                    // An optional field failing with any other code, such as CANCELLED, is
                    // returned unchanged and stops the bootstrap.
                    read
                }
            }
        }

        // Decoded values are typed by field; applyDecoded casts them back, so each decoder must
        // return the type that applyDecoded expects for its field or the cast throws
        // ClassCastException.
        val decoded = decode(policy.field, draft.product, read.value)
        when (decoded) {
            is ProfileDecodeResult.Success -> {
                draft.applyDecoded(policy.field, decoded.value)
                draft.statuses[policy.field] =
                    DeviceProfileFieldStatus(DeviceProfileFieldState.AVAILABLE)
                return BleResult.Success(Unit)
            }
            is ProfileDecodeResult.Failure -> {
                // The MALFORMED status is recorded before deciding whether to fail, so an optional
                // field keeps its decode error while its draft value stays null.
                draft.statuses[policy.field] = DeviceProfileFieldStatus(
                    DeviceProfileFieldState.MALFORMED,
                    decodeError = decoded.error
                )
                return if (policy.requirement == DeviceProfileRequirement.MANDATORY) {
                    failure(
                        code = BleFailureCode.INVALID_PROFILE_DATA,
                        operation = OPERATION_DECODE_PROFILE,
                        input = input,
                        message = "A mandatory wearable profile value is malformed.",
                        details = mapOf(
                            DETAIL_PROFILE_FIELD to policy.field.name,
                            DETAIL_DECODE_ERROR to decoded.error.name
                        )
                    )
                } else {
                    BleResult.Success(Unit)
                }
            }
        }
    }

    /**
     * Routes each readable field to its decoder, passing the product where parsing differs per
     * product. Fields without a GATT decoder always yield UNSUPPORTED_PRODUCT, which makes
     * readAndDecode mark them MALFORMED if a policy ever reads them.
     */
    private fun decode(
        field: DeviceProfileField,
        product: WearableProduct,
        payload: ByteArray
    ): ProfileDecodeResult<Any> = when (field) {
        DeviceProfileField.MANUFACTURER -> DeviceProfileDecoders.decodeManufacturer(payload)
        DeviceProfileField.MODEL -> DeviceProfileDecoders.decodeModel(product, payload)
        DeviceProfileField.FIRMWARE_REVISION -> {
            DeviceProfileDecoders.decodeFirmwareRevision(payload)
        }
        DeviceProfileField.HARDWARE_REVISION -> {
            DeviceProfileDecoders.decodeHardwareRevision(payload)
        }
        DeviceProfileField.SOFTWARE_REVISION -> {
            DeviceProfileDecoders.decodeSoftwareRevision(product, payload)
        }
        DeviceProfileField.BATTERY_LEVEL -> {
            DeviceProfileDecoders.decodeBatteryPercentage(payload)
        }
        DeviceProfileField.CHARGER_STATE -> {
            DeviceProfileDecoders.decodeChargerState(product, payload)
        }
        DeviceProfileField.USER_INSTALLATION_ID -> {
            DeviceProfileDecoders.decodeUserInstallationId(payload)
        }
        DeviceProfileField.ADVERTISEMENT_IDENTITY,
        DeviceProfileField.DEVICE_SETTINGS,
        DeviceProfileField.METRONOME_SETTINGS,
        DeviceProfileField.STEP_DATA -> ProfileDecodeResult.Failure(
            ProfileDecodeError.UNSUPPORTED_PRODUCT
        )
    }

    /**
     * Subscribes to every policy that has a characteristic, a MANDATORY notification requirement
     * and notification-capable access, in matrix order. Subscriptions made before a failure stay
     * retained, so a later retry starts with the ones not yet installed.
     */
    private suspend fun installBaselineNotifications(
        product: WearableProduct,
        input: WearableProfileBootstrapInput
    ): BleResult<Unit> {
        val policies = DeviceProfileMatrix.policiesFor(product).filter { policy ->
            policy.characteristic != null &&
                policy.notificationRequirement == DeviceProfileNotificationRequirement.MANDATORY &&
                policy.access.includesBootstrapNotification()
        }
        for (policy in policies) {
            // The filter above already kept only policies with a characteristic, so this check
            // does not reject any policy that reaches the loop.
            val characteristic = requireNotNull(policy.characteristic)
            if (characteristic in retainedSubscriptions) continue
            when (
                val subscribe = connection.subscribe(
                    characteristic = characteristic,
                    subscriptionType = BleSubscriptionType.NOTIFICATION,
                    options = PROFILE_OPERATION_OPTIONS
                )
            ) {
                is BleResult.Success -> retainedSubscriptions += characteristic
                is BleResult.Failure -> {
                    // A stale generation is reported as CANCELLED in place of the subscribe
                    // failure.
                    input.currentFailure()?.let { return it }
                    return subscribe
                }
            }
            // Checked after each successful subscribe, so a generation change stops the loop
            // before the next characteristic.
            input.currentFailure()?.let { return it }
        }
        return BleResult.Success(Unit)
    }

    /**
     * Returns null while the input reports it is still the current generation; otherwise it
     * returns a CANCELLED failure marked stale_profile_generation=true, which failure() flags as
     * retryable.
     */
    private fun WearableProfileBootstrapInput.currentFailure(): BleResult.Failure? {
        if (isCurrentGeneration()) return null
        return failure(
            code = BleFailureCode.CANCELLED,
            operation = OPERATION_GENERATION_GUARD,
            input = this,
            message = "Wearable services changed while profile initialization was running.",
            details = mapOf(DETAIL_STALE_PROFILE_GENERATION to "true")
        )
    }

    /**
     * An optional field without a mapping becomes MISSING with CHARACTERISTIC_NOT_FOUND and lets
     * the bootstrap continue; a mandatory or any other requirement fails with the field name in
     * the details.
     */
    private fun missingCharacteristic(
        policy: DeviceProfileFieldPolicy,
        draft: ProfileDraft,
        input: WearableProfileBootstrapInput
    ): BleResult<Unit> {
        if (policy.requirement == DeviceProfileRequirement.OPTIONAL) {
            draft.statuses[policy.field] = DeviceProfileFieldStatus(
                DeviceProfileFieldState.MISSING,
                transportFailureCode = BleFailureCode.CHARACTERISTIC_NOT_FOUND
            )
            return BleResult.Success(Unit)
        }
        return failure(
            code = BleFailureCode.CHARACTERISTIC_NOT_FOUND,
            operation = OPERATION_READ_PROFILE,
            input = input,
            message = "A mandatory profile field has no characteristic mapping.",
            details = mapOf(
                DETAIL_PROFILE_FIELD to policy.field.name,
                DETAIL_REQUIRED_PROFILE_FIELD to "true"
            )
        )
    }

    /**
     * Maps a skippable transport code to a field state and keeps the code on the status. Because
     * it is only called after canBeSkippedForOptionalField, the else branch is not reached from
     * readAndDecode.
     */
    private fun BleFailure.toOptionalFieldStatus(): DeviceProfileFieldStatus {
        val state = when (code) {
            BleFailureCode.OPERATION_TIMEOUT -> DeviceProfileFieldState.TIMED_OUT
            BleFailureCode.OPERATION_FAILED -> DeviceProfileFieldState.FAILED
            BleFailureCode.SERVICE_NOT_FOUND,
            BleFailureCode.CHARACTERISTIC_NOT_FOUND -> DeviceProfileFieldState.MISSING
            else -> DeviceProfileFieldState.FAILED
        }
        return DeviceProfileFieldStatus(state, transportFailureCode = code)
    }

    /**
     * Rewrites a downstream failure into this stage's code and operation and stamps the identity
     * address. Other properties of the original failure are kept through copy, and its original
     * code is kept under cause_code.
     */
    private fun BleResult.Failure.boundaryFailure(
        code: BleFailureCode,
        operation: String,
        input: WearableProfileBootstrapInput
    ): BleResult.Failure {
        return BleResult.Failure(
            failure.copy(
                code = code,
                operation = operation,
                identityAddress = input.identity.address,
                details = failure.details + (DETAIL_CAUSE_CODE to failure.code.name)
            )
        )
    }

    /**
     * Builds a failure that originates in this class; only CANCELLED is marked retryable, so
     * unsupported-device, MTU, decode, validation and mapping failures are not.
     */
    private fun failure(
        code: BleFailureCode,
        operation: String,
        input: WearableProfileBootstrapInput,
        message: String,
        details: Map<String, String> = emptyMap()
    ): BleResult.Failure {
        return BleResult.Failure(
            BleFailure(
                code = code,
                operation = operation,
                identityAddress = input.identity.address,
                isRetryable = code == BleFailureCode.CANCELLED,
                diagnosticMessage = message,
                details = details
            )
        )
    }

    /**
     * A field is read during bootstrap only when it is neither deferred nor unavailable and its
     * access includes a GATT read; for example GATT_NOTIFY or PULSE_NOTIFICATION fields are never
     * read here.
     */
    private fun DeviceProfileFieldPolicy.shouldReadDuringBootstrap(): Boolean {
        if (requirement == DeviceProfileRequirement.DEFERRED ||
            requirement == DeviceProfileRequirement.UNAVAILABLE
        ) {
            return false
        }
        return access == DeviceProfileAccess.GATT_READ ||
            access == DeviceProfileAccess.GATT_READ_NOTIFY ||
            access == DeviceProfileAccess.GATT_READ_WRITE ||
            access == DeviceProfileAccess.GATT_READ_WRITE_NOTIFY
    }

    /**
     * Decides which access kinds qualify for baseline notification setup; plain reads and writes
     * do not.
     */
    private fun DeviceProfileAccess.includesBootstrapNotification(): Boolean = when (this) {
        DeviceProfileAccess.GATT_NOTIFY,
        DeviceProfileAccess.GATT_READ_NOTIFY,
        DeviceProfileAccess.GATT_READ_WRITE_NOTIFY,
        DeviceProfileAccess.PULSE_NOTIFICATION -> true
        else -> false
    }

    /**
     * The set of transport codes an optional field may absorb; it must stay consistent with
     * toOptionalFieldStatus, which maps exactly these codes.
     */
    private fun BleFailure.canBeSkippedForOptionalField(): Boolean = when (code) {
        BleFailureCode.SERVICE_NOT_FOUND,
        BleFailureCode.CHARACTERISTIC_NOT_FOUND,
        BleFailureCode.OPERATION_FAILED,
        BleFailureCode.OPERATION_TIMEOUT -> true
        else -> false
    }

    /**
     * Core-family products are the ones that require bonding and the minimum MTU in
     * prepareProductLink.
     */
    private fun WearableProduct.isCoreFamily(): Boolean =
        this == WearableProduct.CORE ||
            this == WearableProduct.CORE_TWO ||
            this == WearableProduct.SPARK

    /**
     * Mutable accumulator for one bootstrap run. Advertisement parsing and GATT decoding write
     * into it, and snapshot() turns it into the immutable result. The statuses map is the one
     * built by initialStatuses, so every status update lands in that single map.
     */
    private class ProfileDraft(
        val product: WearableProduct,
        val handleSessionId: Long,
        val connectionGeneration: Long,
        val serviceGeneration: Long,
        val statuses: MutableMap<DeviceProfileField, DeviceProfileFieldStatus>
    ) {
        var manufacturer: String? = null
        var model: String? = null
        var firmwareRevision: ProfileVersion? = null
        var hardwareRevision: ProfileVersion? = null
        var softwareRevision: ProfileVersion? = null
        var displayName: String? = null
        var serialNumber: String? = null
        var coreVariant: CoreAdvertisementVariant? = null
        var batteryPercentage: Int? = null
        var chargerState: DeviceChargerState? = null
        var userInstallationId: DeviceUserInstallationId? = null

        /**
         * Stores a decoded value in its matching property; fields that decode never succeeds for
         * are ignored.
         */
        fun applyDecoded(field: DeviceProfileField, value: Any) {
            when (field) {
                DeviceProfileField.MANUFACTURER -> manufacturer = value as String
                DeviceProfileField.MODEL -> model = value as String
                DeviceProfileField.FIRMWARE_REVISION ->
                    firmwareRevision = value as ProfileVersion
                DeviceProfileField.HARDWARE_REVISION ->
                    hardwareRevision = value as ProfileVersion
                DeviceProfileField.SOFTWARE_REVISION ->
                    softwareRevision = value as ProfileVersion
                DeviceProfileField.BATTERY_LEVEL -> batteryPercentage = value as Int
                DeviceProfileField.CHARGER_STATE ->
                    chargerState = value as DeviceChargerState
                DeviceProfileField.USER_INSTALLATION_ID ->
                    userInstallationId = value as DeviceUserInstallationId
                DeviceProfileField.ADVERTISEMENT_IDENTITY,
                DeviceProfileField.DEVICE_SETTINGS,
                DeviceProfileField.METRONOME_SETTINGS,
                DeviceProfileField.STEP_DATA -> Unit
            }
        }

        /**
         * Each call builds a new DeviceProfileSnapshot from the current property values, and
         * bootstrap calls it once after all reads.
         */
        fun snapshot(): DeviceProfileSnapshot = DeviceProfileSnapshot(
            product = product,
            handleSessionId = handleSessionId,
            connectionGeneration = connectionGeneration,
            serviceGeneration = serviceGeneration,
            manufacturer = manufacturer,
            model = model,
            firmwareRevision = firmwareRevision,
            hardwareRevision = hardwareRevision,
            softwareRevision = softwareRevision,
            displayName = displayName,
            serialNumber = serialNumber,
            coreVariant = coreVariant,
            batteryPercentage = batteryPercentage,
            chargerState = chargerState,
            userInstallationId = userInstallationId,
            fieldStatuses = statuses
        )
    }

    private companion object {
        const val OPERATION_RESOLVE_PRODUCT = "wearable.profile.resolve_product"
        const val OPERATION_CONFIGURE_MTU = "wearable.profile.configure_mtu"
        const val OPERATION_READ_PROFILE = "wearable.profile.read"
        const val OPERATION_DECODE_PROFILE = "wearable.profile.decode"
        const val OPERATION_VALIDATE_PROFILE = "wearable.profile.validate"
        const val OPERATION_PERSIST_PROFILE = "wearable.profile.persist"
        const val OPERATION_INITIALIZE_LOCAL_STATE = "wearable.profile.initialize_local_state"
        const val OPERATION_SYNC_DEVICE_SETTINGS = "wearable.profile.sync_device_settings"
        const val OPERATION_HANDOFF_INITIAL_SYNC = "wearable.profile.initial_sync_handoff"
        const val OPERATION_GENERATION_GUARD = "wearable.profile.generation_guard"
        const val DETAIL_STALE_PROFILE_GENERATION = "stale_profile_generation"
        const val DETAIL_PROFILE_FIELD = "profile_field"
        const val DETAIL_REQUIRED_PROFILE_FIELD = "required_profile_field"
        const val DETAIL_DECODE_ERROR = "decode_error"
        const val DETAIL_CAUSE_CODE = "cause_code"
        /**
         * Shared by the profile reads, the MTU request and the notification subscriptions: a
         * 10-second timeout with the retry policy given below.
         */
        val PROFILE_OPERATION_OPTIONS = BleOperationOptions(
            timeoutMillis = 10_000L,
            retryPolicy = BleRetryPolicy(2, 300L, true)
        )
        /**
         * Bonding gets a 60-second timeout and no retries, so a failed bond ends the bootstrap at
         * once.
         */
        val BOND_OPTIONS = BleOperationOptions(
            timeoutMillis = 60_000L,
            retryPolicy = BleRetryPolicy(retryCount = 0)
        )
    }

}

/**
 * Minimum ATT MTU, in bytes, accepted for core-family products; at 35 a single notification
 * carries at most 32 value bytes after the 3-byte ATT header.
 */
internal const val MINIMUM_CORE_FAMILY_MTU: Int = 35
