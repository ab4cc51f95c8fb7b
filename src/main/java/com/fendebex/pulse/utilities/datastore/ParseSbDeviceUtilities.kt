/*
 * Stores Pulse and Core-family device settings in the Parse local datastore and rebuilds device
 * objects from it. Pulse records live in the "devices" class, keyed by "uuid". Core, Core 2 and
 * Spark records live in "Core", keyed by "macAddress". Each store operation first finds the record
 * by MAC with an asynchronous local query, then edits and re-pins it inside the query callback, so
 * results reach callers only through listeners. Full saves create a missing record, but the
 * single-setting savers only update an existing one. Loading dispatches on the Parse class name,
 * and Core records go through a product-identity repair that may rename the device.
 */
package com.fendebex.pulse.utilities.datastore

import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.fendebex.commons.parse.ParseErrorHandler
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.PersistableDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.constants.WaveForms
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.LoadDevicesListener
import com.fendebex.user.utils.ParseUserUtils
import java.util.ArrayList

/**
 * Holds no mutable state of its own; each call's data lives in locals captured by its Parse
 * callbacks.
 */
object ParseSbDeviceUtilities {

    private val TAG = "ParseSbDeviceUtilities"

    /**
     * Routes by runtime type; a PersistableDevice that is neither a PulseDevice nor a CoreDevice
     * is not saved at all.
     */
    fun saveDeviceLocally(device: PersistableDevice) {
        when (device) {
            is PulseDevice -> savePulseLocally(device)
            is CoreDevice -> saveCoreLocally(device)
        }
    }

    /**
     * Finds the Pulse record by MAC and either updates it or creates it. The update branch leaves
     * the waveform columns untouched; those are written only on creation here, or later by
     * saveSbdHapticEffects.
     */
    private fun savePulseLocally(device: PulseDevice) {
        val query = ParseQuery.getQuery<ParseObject>("devices")
        if (query != null) {
            query.fromLocalDatastore()
            query.whereEqualTo("uuid", device.macAddress)

            // handleParseError's result is ignored here, so a failed query with null results falls
            // into the else branch and creates a new record.
            query.findInBackground(FindCallback<ParseObject> { results, parseError: ParseException? ->
                ParseErrorHandler.handleParseError(parseError)
                if (results != null && results.isNotEmpty()) {
                    val first = results.firstOrNull()
                    first?.apply {
                        // Stored inverted, and buildPulseFromParseObject inverts it back:
                        // isVisualEnabled true is stored as discreetMode false.
                        this.put("discreetMode", !device.isVisualEnabled)
                        this.put("name", device.name)
                        this.put("colorCodeOne",
                                ColorUtilities.getPulseColorCode(device.colorAccent1))
                        this.put("colorCodeTwo",
                                ColorUtilities.getPulseColorCode(device.colorAccent2))
                        this.put("colorCodeThree",
                                ColorUtilities.getPulseColorCode(device.colorAccent3))
                        this.put("retainMetronomeSettings", device.retainPulseMetronomeSettings)
                        this.put("interactionLights", device.interactionLightsOffSettings)
                        this.put("lockDeviceActive", device.isInteractionLockActive)
                        this.put("lockPlayPauseActive", device.isPlayPauseLocked)
                        this.put("lockTapActive", device.isTapLocked)
                        this.put("lockWheelActive", device.isWheelLocked)
                        this.put("lockSwitchingSongsInASetlistActive",
                                device.isSwitchingSongsInSetlistLocked)
                        // Null dates are skipped rather than written, so a value already stored in
                        // the record is kept instead of being cleared.
                        device.lastSyncedAt?.let {
                            this.put("lastSyncedAt", it)
                        }
                        device.unlockDate?.let {
                            this.put("unlockDate", it)
                        }
                        device.lastFirmwareUpdateReminderDate?.let {
                            this.put("lastFirmwareUpdateReminderDate", it)
                        }

                        // A pin failure is only logged to the cloud; no caller is told whether the
                        // save succeeded.
                        this.pinInBackground(SaveCallback { e: ParseException? ->
                            if (e != null) {
                                SbLog.logToCloud(e)
                            }
                        })
                    }
                } else {
                    // On creation, discreetMode is forced to false whatever isVisualEnabled says,
                    // and the reminder date is seeded from SbTimeUtils.oneWeekAgo() rather than
                    // from the device.
                    val ub = ParseObject("devices")
                    ub.put("uuid", device.macAddress)
                    ub.put("name", device.name)
                    ub.put("colorCodeOne",
                            ColorUtilities.getPulseColorCode(device.colorAccent1))
                    ub.put("colorCodeTwo",
                            ColorUtilities.getPulseColorCode(device.colorAccent2))
                    ub.put("colorCodeThree",
                            ColorUtilities.getPulseColorCode(device.colorAccent3))
                    ub.put("waveform_0", device.hapticEffectAccent1)
                    ub.put("waveform_1", device.hapticEffectAccent2)
                    ub.put("waveform_2", device.hapticEffectAccent3)
                    ub.put("discreetMode", false)
                    ub.put("retainMetronomeSettings", device.retainPulseMetronomeSettings)
                    ub.put("lastFirmwareUpdateReminderDate",
                            SbTimeUtils.oneWeekAgo())
                    ub.put("interactionLights", device.interactionLightsOffSettings)
                    ub.put("lockDeviceActive", device.isInteractionLockActive)
                    ub.put("lockPlayPauseActive", device.isPlayPauseLocked)
                    ub.put("lockTapActive", device.isTapLocked)
                    ub.put("lockWheelActive", device.isWheelLocked)
                    ub.put("lockSwitchingSongsInASetlistActive",
                            device.isSwitchingSongsInSetlistLocked)
                    device.lastSyncedAt?.let {
                        ub.put("lastSyncedAt", it)
                    }
                    device.unlockDate?.let {
                        ub.put("unlockDate", it)
                    }

                    ub.pinInBackground(SaveCallback { e: ParseException? ->
                        if (e != null) {
                            SbLog.loge(TAG, e)
                        }
                    })
                }
            })
        }
    }

    /**
     * Upserts a Core-family record. Name and product identifier are normalized first, so the
     * corrected values are what get pinned.
     */
    private fun saveCoreLocally(device: CoreDevice) {
        normalizeProductIdentityBeforeSave(device)

        val query = ParseQuery.getQuery<ParseObject>("Core")
        if (query != null) {
            query.fromLocalDatastore()
            query.whereEqualTo("macAddress", device.macAddress)

            query.findInBackground(FindCallback<ParseObject> { results: MutableList<ParseObject?>?, parseError: ParseException? ->
                ParseErrorHandler.handleParseError(parseError)
                // An existing record is reused when found. Otherwise, including when the query
                // failed and results is null, a new "Core" object is created, and every field
                // below is written in both cases.
                val ub = results?.firstOrNull() ?: ParseObject("Core")
                ub.put("name", device.name)
                ub.put("macAddress", device.macAddress)
                ub.put("serialNumber", device.serialNumber)
                // Stored as the enum ordinal, and buildCoreFromParseObject maps it back by
                // ordinal, so reordering CoreProductVariant would change how existing records
                // decode.
                ub.put("productVariant", device.productVariant.ordinal)
                ub.put("productIdentifier", device.productIdentiferString)
                ub.put("hardwareRevision", device.hardwareRevision.toString())
                ub.put("softwareRevision", device.softwareRevision.toString())
                ub.put("firmwareRevision", device.firmwareRevision.toString())
                // Core-family colors are stored as the rgbwHex integer, unlike Pulse records,
                // which store the palette code from ColorUtilities.
                ub.put("colorAccent1", device.colorAccent1.rgbwHex)
                ub.put("colorAccent2", device.colorAccent2.rgbwHex)
                ub.put("colorAccent3", device.colorAccent3.rgbwHex)
                ub.put("hapticEffectAccent1", device.hapticEffectAccent1)
                ub.put("hapticEffectAccent2", device.hapticEffectAccent2)
                ub.put("hapticEffectAccent3", device.hapticEffectAccent3)
                device.unlockDate?.let {
                    ub.put("unlockDate", it)
                }
                device.lastSyncedAt?.let {
                    ub.put("lastSyncedAt", it)
                }
                device.lastFirmwareUpdateReminderDate?.let {
                    ub.put("lastFirmwareUpdateReminderDate", it)
                }

                ub.pinInBackground(SaveCallback { e: ParseException? ->
                    if (e != null) {
                        SbLog.loge(device.TAG, e)
                    }
                })
            })
        }
    }

    private fun normalizeProductIdentityBeforeSave(device: CoreDevice) {
        val defaultName = DeviceNames.defaultName(device)
        // NUL characters count as padding, like whitespace
        val serial = device.serialNumber.trim { it == '\u0000' || it.isWhitespace() }
        // Only the length is checked on the trimmed copy; the untrimmed serialNumber is what the
        // setter receives.
        if (serial.length >= 2) {
            device.setProductVariantAndIdentifierUsingSerialNumber(device.serialNumber)
        } else {
            // Inference only upgrades INVALID or CORE. An identifier already set to something else
            // is kept, and names other than the three listed leave the identifier unchanged.
            when (device.name) {
                "Core Steel 2", "Core 2" -> {
                    if (device.productIdentifer == CoreProductIdentifier.INVALID ||
                        device.productIdentifer == CoreProductIdentifier.CORE
                    ) {
                        device.productIdentifer = CoreProductIdentifier.CORE2
                    }
                }
                "Spark" -> {
                    if (device.productIdentifer == CoreProductIdentifier.INVALID ||
                        device.productIdentifer == CoreProductIdentifier.CORE
                    ) {
                        device.productIdentifer = CoreProductIdentifier.SPARK
                    }
                }
            }
        }

        // Recomputed after the identifier may have changed; the earlier defaultName is what marks
        // the current name as auto-assigned.
        val correctedDefaultName = DeviceNames.defaultName(device)
        // A custom name that is not blank, not "Device", not the previous default and not a
        // Core-family default label survives normalization unchanged.
        if (device.name.isBlank() ||
            device.name == defaultName ||
            device.name == "Device" ||
            (DeviceNames.isCoreFamilyDefaultName(device.name) && device.name != correctedDefaultName)
        ) {
            device.name = correctedDefaultName
        }
    }

    /**
     * Runs on load with the same identifier inference as the save path, but renames more
     * cautiously. storedName is the raw name read from the record, or "" when absent, before any
     * fallback label was applied.
     */
    private fun repairProductIdentityFromSerialNumber(
        device: CoreDevice,
        storedName: String?
    ) {
        val defaultName = DeviceNames.defaultName(device)
        // Snapshots taken before the serial or name logic mutates the device, so the changes can
        // be detected below.
        val nameFromCache = device.name
        val productIdentifierFromCache = device.productIdentifer

        // NUL characters count as padding, like whitespace
        if (device.serialNumber.trim { it == '\u0000' || it.isWhitespace() }.length >= 2) {
            device.setProductVariantAndIdentifierUsingSerialNumber(device.serialNumber)
        } else {
            when (nameFromCache) {
                "Core Steel 2", "Core 2" -> {
                    if (device.productIdentifer == CoreProductIdentifier.INVALID ||
                        device.productIdentifer == CoreProductIdentifier.CORE
                    ) {
                        device.productIdentifer = CoreProductIdentifier.CORE2
                    }
                }

                "Spark" -> {
                    if (device.productIdentifer == CoreProductIdentifier.INVALID ||
                        device.productIdentifer == CoreProductIdentifier.CORE
                    ) {
                        device.productIdentifer = CoreProductIdentifier.SPARK
                    }
                }
            }
        }

        val correctedDefaultName = DeviceNames.defaultName(device)
        val nameWasStaleDefaultLabel = DeviceNames.isCoreFamilyDefaultName(nameFromCache) &&
            nameFromCache != correctedDefaultName
        val productIdentifierChanged = productIdentifierFromCache != device.productIdentifer
        // A stored name counts as useful only if it was non-blank and is not a default-style
        // label. nameWasStaleDefaultLabel being true forces this false, so stale family labels are
        // always replaced.
        val hasUsefulPersistedName = !storedName.isNullOrBlank() &&
            nameFromCache != defaultName &&
            nameFromCache != "Device" &&
            !nameWasStaleDefaultLabel

        // Example: stored name blank, shown as "Core"; the serial changes the identifier from CORE
        // to another product, so the device is renamed to that product's default. Stored "Kick
        // Core" with an unchanged identifier, and not a family default label, is kept.
        if ((productIdentifierChanged || nameWasStaleDefaultLabel) && !hasUsefulPersistedName) {
            device.name = correctedDefaultName
        }
    }

    /**
     * Updates one accent color on an existing record; nothing is created if the record is missing.
     * Accent 0 to 2 selects the column, and any other index or UNKNOWN_DEVICE logs and returns
     * before querying.
     */
    fun saveSbDAccentColor(
        macAddress: String?,
        accent: Int,
        color: SbDeviceColor,
        sbDeviceType: SbDeviceType
    ) {
        if (macAddress == null) {
            SbLog.logw(TAG, "Can't save device's accent with null macAddress")
            return
        }

        // Every branch that continues to the query assigns all four of these values.
        var colorColumnIndexRel = ""
        var colorCodeInt = 0
        var queryClassName = ""
        var queryDeviceUuidIndexRel = ""
        when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                // Pulse records store a palette code derived from the color, while Core-family
                // records below store the raw rgbwHex.
                colorCodeInt = ColorUtilities.getPulseColorCode(color)
                queryClassName = "devices"
                queryDeviceUuidIndexRel = "uuid"

                colorColumnIndexRel = when (accent) {
                    0 -> "colorCodeOne"
                    1 -> "colorCodeTwo"
                    2 -> "colorCodeThree"
                    else -> {
                        SbLog.logw(TAG, "Can't save colors for accent out of range: $accent")
                        return
                    }
                }
            }

            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                colorCodeInt = color.rgbwHex
                queryClassName = "Core"
                queryDeviceUuidIndexRel = "macAddress"

                colorColumnIndexRel = when (accent) {
                    0 -> "colorAccent1"
                    1 -> "colorAccent2"
                    2 -> "colorAccent3"
                    else -> {
                        SbLog.logw(TAG, "Can't save colors for accent out of range: $accent")
                        return
                    }
                }
            }

            SbDeviceType.UNKNOWN_DEVICE -> {
                SbLog.logw(TAG, "Can't save colors of UNKNOWN_DEVICE: $macAddress")
                return
            }
        }

        val query = ParseQuery.getQuery<ParseObject>(queryClassName)
        query.fromLocalDatastore()
        query.whereEqualTo(queryDeviceUuidIndexRel, macAddress)

        // An empty or null result is a silent no-op, and only the first matching record is
        // changed.
        query.findInBackground(FindCallback<ParseObject> { results: MutableList<ParseObject?>?, parseError: ParseException? ->
            ParseErrorHandler.handleParseError(parseError)
            if (results != null) {
                if (results.isNotEmpty()) {
                    val first = results.firstOrNull()
                    first?.apply {
                        this.put(colorColumnIndexRel, colorCodeInt)
                        this.pinInBackground(SaveCallback { e: ParseException? ->
                            if (e != null) {
                                SbLog.loge(TAG, e)
                            }
                        })
                    }
                }
            }
        })
    }
    /**
     * Updates only a Pulse record. A query error or missing record is ignored without logging, and
     * the pin has no completion callback.
     */
    fun savePulseInteractionLights(
        macAddress: String?,
        interactionLightsOff: Boolean
    ) {
        if (macAddress == null) return

        val query = ParseQuery.getQuery<ParseObject>("devices")
        query.fromLocalDatastore()
        query.whereEqualTo("uuid", macAddress)

        query.findInBackground(FindCallback<ParseObject> { results: MutableList<ParseObject?>?, parseError: ParseException? ->
            if (parseError == null && results != null) {
                val first = results.firstOrNull()
                first?.apply {
                    this.put("interactionLights", interactionLightsOff)
                    this.pinInBackground()
                }
            }
        })
    }

    /**
     * Writes all three accent haptic effects. The array must have exactly 3 entries, and invalid
     * entries are replaced in place, so the caller's array is modified.
     */
    fun saveSbdHapticEffects(
        macAddress: String?,
        hapticEffects: IntArray,
        sbDeviceType: SbDeviceType
    ) {
        if (macAddress == null) {
            SbLog.logw(TAG, "Can't save device's hapticEffects with null macAddress")
            return
        }

        if (hapticEffects.size != 3) {
            SbLog.logw(TAG, "Can't save device's waveform with length: ${hapticEffects.size}")
            return
        }

        var queryClassName = ""
        var queryDeviceUuidIndexRel = ""
        var accent1HapticIndexRel = ""
        var accent2HapticIndexRel = ""
        var accent3HapticIndexRel = ""

        // Validation runs before the device-type switch, so it also runs for UNKNOWN_DEVICE even
        // though that case returns below.
        val possibleHapticEffects = WaveForms.getPossibleHapticEffects(sbDeviceType)
        run {
            var i = 0
            for (currentHapticEffect in hapticEffects) {
                if (!possibleHapticEffects.contains(currentHapticEffect)) {
                    SbLog.logw(TAG, "Waveform not in range when saving: $i, $currentHapticEffect")
                    // Each invalid entry is replaced by that accent's default ordinal. Example:
                    // [a, 99, c], where 99 is not in the allowed set, becomes [a, default for
                    // index 1, c].
                    hapticEffects[i] = WaveForms.getDefaultHapticEffect(sbDeviceType, i).ordinal
                }
                i += 1
            }
        }

        when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                queryClassName = "devices"
                queryDeviceUuidIndexRel = "uuid"
                accent1HapticIndexRel = "waveform_0"
                accent2HapticIndexRel = "waveform_1"
                accent3HapticIndexRel = "waveform_2"
            }

            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                queryClassName = "Core"
                queryDeviceUuidIndexRel = "macAddress"
                accent1HapticIndexRel = "hapticEffectAccent1"
                accent2HapticIndexRel = "hapticEffectAccent2"
                accent3HapticIndexRel = "hapticEffectAccent3"
            }

            SbDeviceType.UNKNOWN_DEVICE -> {
                SbLog.logw(TAG, "Can't save hapticEffects of UNKNOWN_DEVICE: $macAddress")
                return
            }
        }

        val query = ParseQuery.getQuery<ParseObject>(queryClassName)
        query.fromLocalDatastore()
        query.whereEqualTo(queryDeviceUuidIndexRel, macAddress)

        query.findInBackground(FindCallback<ParseObject> { results: MutableList<ParseObject?>?, parseError: ParseException? ->
            ParseErrorHandler.handleParseError(parseError)
            if (results != null) {
                // As with colors, a missing record is left missing rather than created.
                if (results.isNotEmpty()) {
                    val first = results.firstOrNull()
                    first?.apply {
                        this.put(accent1HapticIndexRel, hapticEffects[0])
                        this.put(accent2HapticIndexRel, hapticEffects[1])
                        this.put(accent3HapticIndexRel, hapticEffects[2])
                        this.pinInBackground(SaveCallback { e: ParseException? ->
                            if (e != null) {
                                SbLog.loge(TAG, e)
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Derives five Pulse lock columns from two flags. Example: tap true and wheel false gives
     * lockDeviceActive true, lockPlayPauseActive true, lockTapActive true, lockWheelActive false
     * and lockSwitchingSongsInASetlistActive false. Errors are ignored silently.
     */
    fun saveSbInteractionLock(
        macAddress: String?,
        tapLocked: Boolean,
        wheelLocked: Boolean
    ) {
        if (macAddress == null) return

        val query = ParseQuery.getQuery<ParseObject>("devices")
        query.fromLocalDatastore()
        query.whereEqualTo("uuid", macAddress)

        query.findInBackground(FindCallback<ParseObject> { results: MutableList<ParseObject?>?, parseError: ParseException? ->
            if (parseError == null && results != null) {
                val first = results.firstOrNull()
                first?.apply {
                    // These pairings match the fallbacks buildPulseFromParseObject uses for
                    // records that lack these keys.
                    this.put("lockDeviceActive", tapLocked || wheelLocked)
                    this.put("lockPlayPauseActive", tapLocked)
                    this.put("lockTapActive", tapLocked)
                    this.put("lockWheelActive", wheelLocked)
                    this.put("lockSwitchingSongsInASetlistActive", wheelLocked)
                    this.pinInBackground()
                }
            }
        })
    }

    /**
     * Looks the MAC up among Pulse records first and only then among Core records. A Pulse match
     * therefore hides a Core record with the same MAC. Not-found and error paths report null
     * through the listener.
     */
    fun getSbDevice(macAddress: String?, listener: LoadDeviceListener) {
        if (macAddress == null) {
            // The null-MAC path passes "" as the second argument, while every other path passes
            // the MAC.
            listener.onDeviceLoaded(null, "")
            return
        }

        var query = ParseQuery.getQuery<ParseObject>("devices")
        query.fromLocalDatastore()
        query.whereEqualTo("uuid", macAddress)

        // The catch only covers a ParseException raised while starting the query; query errors
        // arrive as the callback's error argument.
        try {
            query.findInBackground(FindCallback<ParseObject> { pulseResults: MutableList<ParseObject?>?, pulseParseError: ParseException? ->
                if (!ParseErrorHandler.handleParseError(pulseParseError)) {
                    if (pulseResults != null) {
                        if (pulseResults.isNotEmpty()) {
                            // If the list is non-empty but its first element is null, the callback
                            // returns without calling the listener.
                            val first = pulseResults.firstOrNull() ?: return@FindCallback
                            listener.onDeviceLoaded(buildSbDeviceFromParseObject(first), macAddress)
                            return@FindCallback
                        }
                    }
                    // The captured query variable is reassigned here, and the Core query starts
                    // from inside the Pulse callback, so the two lookups run one after the other.
                    query = ParseQuery.getQuery<ParseObject>("Core")
                    query.fromLocalDatastore()
                    query.whereEqualTo("macAddress", macAddress)
                    try {
                        query.findInBackground(FindCallback<ParseObject> { coreResults: MutableList<ParseObject?>?, coreParseError: ParseException? ->
                            if (coreParseError == null) {
                                if (coreResults != null) {
                                    if (coreResults.isNotEmpty()) {
                                        val first = coreResults.firstOrNull()
                                            ?: return@FindCallback
                                        listener.onDeviceLoaded(
                                            buildSbDeviceFromParseObject(first),
                                            macAddress
                                        )
                                        return@FindCallback
                                    }
                                }
                                listener.onDeviceLoaded(null, macAddress)
                                return@FindCallback
                            }

                            listener.onDeviceLoaded(null, macAddress)
                        })
                    } catch (e: ParseException) {
                        listener.onDeviceLoaded(null, macAddress)
                    }
                } else {
                    listener.onDeviceLoaded(null, macAddress)
                }
            })
        } catch (e: ParseException) {
            listener.onDeviceLoaded(null, macAddress)
        }
    }

    /**
     * Collects every Pulse record and then every Core record into one list. The listener is called
     * only from the Core callback, after both queries. A Pulse query error is reported but does
     * not stop the Core query.
     */
    fun getSbDevices(mListener: LoadDevicesListener?) {
        // Shared by both callbacks; it is filled across two asynchronous steps and handed to the
        // listener only once complete.
        val devices = ArrayList<SbDevice?>()

        var query = ParseQuery.getQuery<ParseObject>("devices")
        query.fromLocalDatastore()
        try {
            query.findInBackground(FindCallback<ParseObject> { pulseResults: MutableList<ParseObject>?, pulseParseError: ParseException? ->
                ParseErrorHandler.handleParseError(pulseParseError)
                pulseResults?.let {
                    if (it.size > 0) {
                        for (r in it) {
                            devices.add(buildSbDeviceFromParseObject(r))
                        }
                    }
                }

                query = ParseQuery.getQuery<ParseObject>("Core")
                query.fromLocalDatastore()
                try {
                    query.findInBackground(FindCallback<ParseObject> { results: MutableList<ParseObject>?, e: ParseException? ->
                        ParseErrorHandler.handleParseError(e)
                        results?.let {
                            if (it.size > 0) {
                                for (r in it) {
                                    devices.add(buildSbDeviceFromParseObject(r))
                                }
                            }
                        }
                        mListener?.onDevicesLoaded(devices)
                    })
                } catch (e: ParseException) {
                    // If starting the Core query throws, the error is only logged and the listener
                    // is not called.
                    e.message?.let { SbLog.loge("GetParseDevices (Core) query error: ", it) }
                }
            })
        } catch (e: ParseException) {
            e.message?.let { SbLog.loge("GetParseDevices (Pulse) query error: ", it) }
        }

    }

    /**
     * Dispatches on the Parse class name. Any other class is logged and yields a PulseDevice with
     * empty MAC and name.
     */
    private fun buildSbDeviceFromParseObject(parseObject: ParseObject): SbDevice {
        return when (parseObject.className) {
            "devices" -> buildPulseFromParseObject(parseObject)
            "Core" -> buildCoreFromParseObject(parseObject)
            else -> {
                SbLog.loge(
                    TAG,
                    "Can't build SbDeviceFromParseObject with class name: ${parseObject.className}"
                )
                PulseDevice("", "")
            }
        }
    }

    /**
     * Absent numeric and boolean keys read as 0 and false through Parse's getters, and a blank
     * name falls back to "Pulse". "vibrating" is read here but never written by this object.
     */
    private fun buildPulseFromParseObject(parseObject: ParseObject): PulseDevice {
        val macAddress = parseObject.getString("uuid") ?: ""
        val name = parseObject.getString("name") ?: ""

        val pulseDevice = PulseDevice(macAddress, name.ifBlank { "Pulse" })
        pulseDevice.colorAccent1 =
            ColorUtilities.getPulseRgbwColors(parseObject.getInt("colorCodeOne"), null)
        pulseDevice.colorAccent2 =
            ColorUtilities.getPulseRgbwColors(parseObject.getInt("colorCodeTwo"), null)
        pulseDevice.colorAccent3 =
            ColorUtilities.getPulseRgbwColors(parseObject.getInt("colorCodeThree"), null)
        pulseDevice.hapticEffectAccent1 = parseObject.getInt("waveform_0")
        pulseDevice.hapticEffectAccent2 = parseObject.getInt("waveform_1")
        pulseDevice.hapticEffectAccent3 = parseObject.getInt("waveform_2")
        pulseDevice.isVisualEnabled = parseObject.getBoolean("discreetMode").not()
        pulseDevice.isHapticEnabled = parseObject.getBoolean("vibrating")
        pulseDevice.isTapLocked = parseObject.getBoolean("lockTapActive")
        pulseDevice.isWheelLocked = parseObject.getBoolean("lockWheelActive")
        // containsKey separates a missing column from a stored false. Records without the newer
        // lock columns derive them from the tap and wheel flags, the same way
        // saveSbInteractionLock pairs them.
        pulseDevice.isInteractionLockActive = if (parseObject.containsKey("lockDeviceActive")) {
            parseObject.getBoolean("lockDeviceActive")
        } else {
            pulseDevice.isTapLocked || pulseDevice.isWheelLocked
        }
        pulseDevice.isPlayPauseLocked = if (parseObject.containsKey("lockPlayPauseActive")) {
            parseObject.getBoolean("lockPlayPauseActive")
        } else {
            pulseDevice.isTapLocked
        }
        pulseDevice.isSwitchingSongsInSetlistLocked = if (parseObject.containsKey("lockSwitchingSongsInASetlistActive")) {
            parseObject.getBoolean("lockSwitchingSongsInASetlistActive")
        } else {
            pulseDevice.isWheelLocked
        }
        pulseDevice.lastFirmwareUpdateReminderDate =
            parseObject.getDate("lastFirmwareUpdateReminderDate")

        pulseDevice.retainPulseMetronomeSettings = parseObject.getBoolean("retainMetronomeSettings")
        pulseDevice.interactionLightsOffSettings = parseObject.getBoolean("interactionLights")
        pulseDevice.unlockDate = parseObject.getDate("unlockDate")

        return pulseDevice
    }

    /**
     * Starts as CORE with a "Core" fallback name, then applies serial, variant and the stored
     * identifier letter. repairProductIdentityFromSerialNumber may then override both identifier
     * and name before the revisions, colors and dates are filled in.
     */
    private fun buildCoreFromParseObject(parseObject: ParseObject): CoreDevice {
        val name = parseObject.getString("name") ?: ""
        val macAddress = parseObject.getString("macAddress") ?: ""

        val coreDevice =
            CoreDevice(macAddress, name.ifBlank { "Core" }, CoreProductIdentifier.CORE, false)
        parseObject.getString("serialNumber")?.let {
            coreDevice.serialNumber = it
        }
        val productVariant = parseObject.getInt("productVariant")
        // Maps the stored ordinal back to the enum. A value not among the listed ordinals becomes
        // INVALID, and a missing key reads as 0 and maps to whichever listed variant has ordinal
        // 0.
        coreDevice.productVariant = when (productVariant) {
            CoreProductVariant.POLYCARBONATE.ordinal -> CoreProductVariant.POLYCARBONATE
            CoreProductVariant.STEEL.ordinal -> CoreProductVariant.STEEL
            CoreProductVariant.IVORY.ordinal -> CoreProductVariant.IVORY
            CoreProductVariant.CARBON.ordinal -> CoreProductVariant.CARBON
            CoreProductVariant.POLYCARBONATE_BLUE.ordinal -> CoreProductVariant.POLYCARBONATE_BLUE
            CoreProductVariant.POLYCARBONATE_BLACK.ordinal -> CoreProductVariant.POLYCARBONATE_BLACK
            else -> CoreProductVariant.INVALID
        }
        parseObject.getString("productIdentifier")?.let {
            // Matching ignores case and surrounding spaces, so " x " selects CORE2. Any other
            // letter leaves CORE. A blank stored name gets the label matching the letter, e.g.
            // "Core 2" for "X".
            when (it.trim().uppercase()) {
                "X" -> {
                    coreDevice.productIdentifer = CoreProductIdentifier.CORE2
                    val storedName = parseObject.getString("name")
                    coreDevice.name = storedName.orEmpty().ifBlank { "Core 2" }
                }

                "S" -> {
                    coreDevice.productIdentifer = CoreProductIdentifier.SPARK
                    val storedName = parseObject.getString("name")
                    coreDevice.name = storedName.orEmpty().ifBlank { "Spark" }
                }

                "C" -> {
                    coreDevice.productIdentifer = CoreProductIdentifier.CORE
                    val storedName = parseObject.getString("name")
                    coreDevice.name = storedName.orEmpty().ifBlank { "Core" }
                }
            }
        }
        // Runs after the letter mapping, so a usable serial number overrides the stored identifier
        // letter. `name` is the raw stored name or "", not the fallback label.
        repairProductIdentityFromSerialNumber(coreDevice, name)

        parseObject.getString("hardwareRevision")?.let {
            coreDevice.hardwareRevision = SemanticVersion(it)
        }
        parseObject.getString("firmwareRevision")?.let {
            // The saved firmwareRevision is loaded into lastFirmwareRevision; the saved
            // softwareRevision is not read back here.
            coreDevice.lastFirmwareRevision = SemanticVersion(it)
        }
        // Core colors are rebuilt straight from the stored rgbwHex integers; a missing key gives
        // 0.
        coreDevice.colorAccent1 = SbDeviceColor(parseObject.getInt("colorAccent1"))
        coreDevice.colorAccent2 = SbDeviceColor(parseObject.getInt("colorAccent2"))
        coreDevice.colorAccent3 = SbDeviceColor(parseObject.getInt("colorAccent3"))
        coreDevice.hapticEffectAccent1 = parseObject.getInt("hapticEffectAccent1")
        coreDevice.hapticEffectAccent2 = parseObject.getInt("hapticEffectAccent2")
        coreDevice.hapticEffectAccent3 = parseObject.getInt("hapticEffectAccent3")
        coreDevice.lastFirmwareUpdateReminderDate =
            parseObject.getDate("lastFirmwareUpdateReminderDate")
        coreDevice.unlockDate = parseObject.getDate("unlockDate")

        return coreDevice
    }

    /**
     * Removes the device's local record and reports through completionListener. For a device that
     * is neither Pulse nor Core nothing runs and the listener is never called.
     */
    fun unpinSbDevice(device: SbDevice, completionListener: CompletionListener) {
        var deviceTypeIndexRel: String?
        var deviceUuidIndexRel: String?

        when (device) {
            is PulseDevice -> {
                deviceTypeIndexRel = "devices"
                deviceUuidIndexRel = "uuid"
            }

            is CoreDevice -> {
                deviceTypeIndexRel = "Core"
                deviceUuidIndexRel = "macAddress"
            }

            else -> {
                deviceTypeIndexRel = null
                deviceUuidIndexRel = null
            }
        }

        if (deviceTypeIndexRel != null && deviceUuidIndexRel != null) {
            val query = ParseQuery.getQuery<ParseObject>(deviceTypeIndexRel)
            query.fromLocalDatastore()
            // whereContains matches records whose key column contains the MAC as a substring, and
            // only the first match is unpinned.
            query.whereContains(deviceUuidIndexRel, device.macAddress)
            query.findInBackground(FindCallback<ParseObject> { results, parseError: ParseException? ->
                if (parseError == null) {
                    // With nothing found there is nothing to unpin, so success is reported
                    // immediately.
                    if (results.isNullOrEmpty()) {
                        completionListener.onSuccess()
                    }
                    if (results != null) {
                        if (results.isNotEmpty()) {
                            val parseObject = results.firstOrNull()
                            parseObject?.unpinInBackground(DeleteCallback { e: ParseException? ->
                                if (e == null) {
                                    completionListener.onSuccess()
                                } else {
                                    SbLog.loge(TAG, e)
                                    completionListener.onError(e)
                                }
                            })
                        }
                    }
                }

                // A query error is logged and reported through onError; in that case no unpin is
                // attempted.
                if (parseError != null) {
                    SbLog.loge(TAG, "${parseError.message}")
                    completionListener.onError(parseError)
                }
            })
        }
    }

    /**
     * Returns false whenever there is no current Parse user. Otherwise it returns true if the
     * device's user ID has the wrong length, or if the ID does not match the current user and
     * equals one of the two literal IDs below. Example: a current user ID of length 10 and a
     * device ID "abc" gives true, and an empty device ID also gives true.
     */
    fun shouldUnlockDevice(userIdFromDevice: String): Boolean {
        val parseUserUtils = ParseUserUtils()

        val shouldUnlock = if (parseUserUtils.getCurrentUser() != null) {
            // Used as the expected length only when the current user's userId() is null.
            val defaultParseUserIdLength = 10
            val deviceUserIdHasProperLength = if (userIdFromDevice.isNotEmpty()) {
                userIdFromDevice.length == (parseUserUtils.userId()?.length ?: defaultParseUserIdLength)
            } else {
                false
            }

            // The final expression negates this, so once the length check passes, a non-matching
            // ID unlocks only when it is one of these two literals. Any other foreign ID of proper
            // length gives false.
            val anonymousUserIdIsNeitherOfAnonymousValues = userIdFromDevice != "D" &&
                userIdFromDevice != "DEADBEEF66"

            val userIdMatchesDesired =
                parseUserUtils.userIdMatchesCurrentUser(userIdFromDevice)
            deviceUserIdHasProperLength.not() ||
                (userIdMatchesDesired.not() && anonymousUserIdIsNeitherOfAnonymousValues
                    .not())
        } else {
            false
        }

        return shouldUnlock
    }
}
