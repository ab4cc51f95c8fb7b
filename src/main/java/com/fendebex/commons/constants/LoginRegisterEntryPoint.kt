/*
 * Defines one key string and five value strings, each a distinct lowercase identifier using
 * underscores.
 */
package com.fendebex.commons.constants

object LoginRegisterEntryPoint {
    const val EXTRA_LOGIN_REGISTER_ENTRY_POINT = "com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT"

    const val DEFAULT = "default"
    const val LIBRARY = "library"
    const val SETUP_WEARABLE = "setup_wearable"
    const val PRACTICE_TRACKING = "practice_tracking"
    const val RESTORE_PURCHASE = "restore_purchase"
}
