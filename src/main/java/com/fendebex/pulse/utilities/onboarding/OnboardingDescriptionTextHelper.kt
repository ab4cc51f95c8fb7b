/*
 * Picks a display name for a wearable and substitutes it for a placeholder in text, and also
 * converts text to sentence case. The two SbDevice overloads use the Core model for CoreDevice,
 * "Pulse" for PulseDevice and "Wearable" for anything else, null included. The String overload
 * falls back to "Pulse" instead. All methods are stateless, so call order does not matter.
 */
package com.fendebex.pulse.utilities.onboarding

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import java.util.Locale

object OnboardingDescriptionTextHelper {

    /**
     * Update the %d character with the proper wearable name
     */
    fun replaceWithWearable(textToEdit: String, device: SbDevice?): String =
        when (device) {
            is CoreDevice -> {
                // replace swaps every occurrence, so "%d and %d" with CORE2 gives "Core 2 and Core
                // 2".
                when (device.productIdentifer) {
                    CoreProductIdentifier.CORE -> textToEdit.replace("%d", "Core")
                    CoreProductIdentifier.CORE2 -> textToEdit.replace("%d", "Core 2")
                    CoreProductIdentifier.SPARK -> textToEdit.replace("%d", "Spark")
                    else -> textToEdit.replace("%d", "Wearable")
                }
            }
            is PulseDevice -> textToEdit.replace("%d", "Pulse")
            else -> textToEdit.replace("%d", "Wearable")
        }

    /**
     * Update the %s character with the proper wearable name
     */
    fun replaceWithWearableWith_S(textToEdit: String, device: SbDevice?): String =
        when (device) {
            is CoreDevice -> {
                when (device.productIdentifer) {
                    CoreProductIdentifier.CORE -> textToEdit.replace("%s", "Core")
                    CoreProductIdentifier.CORE2 -> textToEdit.replace("%s", "Core 2")
                    CoreProductIdentifier.SPARK -> textToEdit.replace("%s", "Spark")
                    else -> textToEdit.replace("%s", "Wearable")
                }
            }
            is PulseDevice -> textToEdit.replace("%s", "Pulse")
            else -> textToEdit.replace("%s", "Wearable")
        }

    /**
     * Update the %d character with the proper wearable name
     */
    fun replaceWithWearable(textToEdit: String, device: String?): String {
        // Matching is exact and case-sensitive, so "core" or null gives "Pulse".
        return when (device) {
            "Core" -> textToEdit.replace("%d", "Core")
            "Spark" -> textToEdit.replace("%d", "Spark")
            "Core 2" -> textToEdit.replace("%d", "Core 2")
            else -> textToEdit.replace("%d", "Pulse")
        }
    }

    /**
     * Lowercases everything and then capitalizes only the first character, so "hELLO World"
     * becomes "Hello world".
     */
    fun convertToSentenceCase(input: String): String {
        val lowercaseText = input.lowercase()
        return if (lowercaseText.isNotEmpty()) {
            lowercaseText.replaceFirstChar {
                // A first character that is not a lowercase letter, such as a digit, is kept
                // unchanged.
                if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
            }
        } else {
            lowercaseText
        }
    }
}
