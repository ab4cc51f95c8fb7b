/*
 * Uppercases an address string with Kotlin's locale-independent uppercase() rules.
 */
package com.fendebex.pulse.services

val metronomeAddressUppercase: (String) -> String = { address ->
    address.uppercase()
}
