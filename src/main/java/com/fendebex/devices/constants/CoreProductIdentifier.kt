/*
 * Maps numeric product indexes to core product identifiers.
 */
package com.fendebex.devices.constants

enum class CoreProductIdentifier {
  INVALID,
  CORE,
  CORE2,
  SPARK;

  companion object {
    // convert from index to enum value
    fun getValueAt(index: Int): CoreProductIdentifier {
      val defValue = INVALID
      // Indexes outside 0 to 3, including negatives, fall back to INVALID.
      return values().firstOrNull { it.ordinal == index } ?: defValue
    }
  }
}
