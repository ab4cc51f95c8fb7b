package com.fendebex.devices.arch.enums

enum class SbNotificationControl {
  undefined,
  on,
  off;

  companion object {
    /**
     * Matches by declaration order: 0 gives undefined, and any index without a match falls back to
     * on.
     */
    fun getValueAt(index: Int): SbNotificationControl {
      return values().firstOrNull { sbNotificationControl ->
          sbNotificationControl.ordinal == index
      } ?: on
    }
  }
}
