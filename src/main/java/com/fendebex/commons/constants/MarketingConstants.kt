/*
 * Holds a single marketing label string, referenced by its constant name.
 */
package com.fendebex.commons.constants

object MarketingConstants {
    const val FLASH_PULSE_SALES_APRIL_2019 = "Pulse 40% Discount"
}
