package com.fendebex.user.constants

object TargetingProperties {
    /**
     * Several values drop the "Fendebex" prefix their constant names carry, so match on the
     * value, not the name.
     */
    const val kChannelNameBasicAppUser = "BasicAppUser"
    const val kChannelNameRegisteredAppUser = "RegisteredAppUser"
    const val kChannelNameFendebexPulseUser = "FendebexPulseUser"
    const val kChannelNameFendebexCorePolycarbonateUser = "CorePolycarbonateUser"
    const val kChannelNameFendebexCoreSteelUser = "CoreSteelUser"
    const val kChannelNameFendebexMultipleWearableUser = "MultipleWearableUser"
    const val kChannelNameFendebexPulseMultilinkUser = "FendebexPulseMultilinkUser"
    const val kChannels = "channels"
}
