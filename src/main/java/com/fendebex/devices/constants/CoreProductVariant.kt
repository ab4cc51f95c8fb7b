/*
 * Maps numeric variant indexes to core product variants, with INVALID as the fallback.
 */
package com.fendebex.devices.constants

enum class CoreProductVariant {
  INVALID,
  POLYCARBONATE,
  STEEL,
  IVORY,
  CARBON,
  POLYCARBONATE_BLUE,
  POLYCARBONATE_BLACK;

  companion object {
    // convert from index to enum value
    fun getValueAt(index: Int): CoreProductVariant {
      val defValue = CoreProductVariant.INVALID
      // The index must equal the ordinal, so 3 gives IVORY while 7 or -1 give INVALID.
      return CoreProductVariant.values().firstOrNull { it.ordinal == index } ?: defValue
    }
  }
}
