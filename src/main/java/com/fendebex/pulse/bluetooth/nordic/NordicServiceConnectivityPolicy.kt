package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.BleScanOptions
import com.fendebex.bluetooth.wearable.FendebexGattProfile

/** Decides whether scanning and DFU go through the Nordic service. */
internal object NordicServiceConnectivityPolicy {
    /**
     * Fixed true, so legacy DFU is always disallowed and Core always uses Nordic DFU. The value
     * does not depend on isEnabledFor.
     */
    val isEnabled: Boolean = true

    @JvmStatic
    fun isEnabledForJava(): Boolean = isEnabled

    val allowsLegacyDfu: Boolean
        get() = allowsLegacyDfuFor(isEnabled)

    /** Once Nordic connectivity is active, Core always uses the Nordic DFU service. */
    val usesNordicCoreDfu: Boolean
        get() = usesNordicCoreDfuFor(isEnabled)

    /**
     * Builds a new options instance on each call.
     */
    fun newMainServiceScanOptions(): BleScanOptions = BleScanOptions(
        serviceUuids = FendebexGattProfile.DEFAULT_SCAN_SERVICE_UUIDS,
    )

    /** Legacy DFU is allowed only while Nordic connectivity is off. */
    internal fun allowsLegacyDfuFor(isNordicConnectivityEnabled: Boolean): Boolean =
        !isNordicConnectivityEnabled

    internal fun usesNordicCoreDfuFor(isNordicConnectivityEnabled: Boolean): Boolean =
        isNordicConnectivityEnabled

    /**
     * Enabled only when all three flags are true.
     */
    internal fun isEnabledFor(
        isDevEnvironment: Boolean,
        isDebugBuild: Boolean,
        isFeatureEnabled: Boolean,
    ): Boolean = isDevEnvironment && isDebugBuild && isFeatureEnabled
}
