/*
 * Carries the three navigation arguments of the instrument editor and converts them to and from a
 * Bundle or a SavedStateHandle under the same three string keys. toBundle pairs with fromBundle
 * and toSavedStateHandle with fromSavedStateHandle, so a round trip yields an equal object, and
 * renaming a key in one writer means renaming it in its reader too. Absent keys fall back to the
 * constructor defaults: a null id and both flags false.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InstrumentEditorFragmentArgs(
  val instrumentId: String? = null,
  val customInstrument: Boolean = false,
  val extraEditingInstrument: Boolean = false
) : NavArgs {
  /**
   * Writes every field even when instrumentId is null, so the id key is always present in the
   * result and reads back as null.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("instrument_id", this.instrumentId)
    result.putBoolean("custom_instrument", this.customInstrument)
    result.putBoolean("extraEditingInstrument", this.extraEditingInstrument)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("instrument_id", this.instrumentId)
    result.set("custom_instrument", this.customInstrument)
    result.set("extraEditingInstrument", this.extraEditingInstrument)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is InstrumentEditorFragmentArgs) return false
    if (this.instrumentId != other.instrumentId) return false
    if (this.customInstrument != other.customInstrument) return false
    if (this.extraEditingInstrument != other.extraEditingInstrument) return false

    return true
  }

  /**
   * Combines the fields with the usual 31 multiplier; for a null id, customInstrument true and
   * extraEditingInstrument false: 0, then 31*0+1231 = 1231, then 31*1231+1237 = 39398.
   */
  override fun hashCode(): Int {
    var result = instrumentId?.hashCode() ?: 0
    result = 31 * result + customInstrument.hashCode()
    result = 31 * result + extraEditingInstrument.hashCode()
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InstrumentEditorFragmentArgs {
      bundle.setClassLoader(InstrumentEditorFragmentArgs::class.java.classLoader)
      val instrumentId: String?
      if (bundle.containsKey("instrument_id")) {
        // A present key holding null still yields a null id, the same result as an absent key.
        instrumentId = bundle.getString("instrument_id")
      } else {
        instrumentId = null
      }
      val customInstrument: Boolean
      if (bundle.containsKey("custom_instrument")) {
        // getBoolean gives false when the stored value is not a Boolean, so here a mistyped flag
        // becomes false instead of failing as fromSavedStateHandle does.
        customInstrument = bundle.getBoolean("custom_instrument")
      } else {
        customInstrument = false
      }
      val extraEditingInstrument: Boolean
      if (bundle.containsKey("extraEditingInstrument")) {
        extraEditingInstrument = bundle.getBoolean("extraEditingInstrument")
      } else {
        extraEditingInstrument = false
      }
      return InstrumentEditorFragmentArgs(instrumentId, customInstrument, extraEditingInstrument)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InstrumentEditorFragmentArgs {
      val instrumentId : String?
      if (savedStateHandle.contains("instrument_id")) {
        instrumentId = savedStateHandle["instrument_id"]
      } else {
        instrumentId = null
      }
      val customInstrument : Boolean?
      if (savedStateHandle.contains("custom_instrument")) {
        // Unlike the id, a flag whose key is present but whose value is null is rejected with
        // IllegalArgumentException rather than defaulting to false.
        customInstrument = savedStateHandle["custom_instrument"]
        if (customInstrument == null) {
          throw IllegalArgumentException("Argument \"custom_instrument\" of type boolean does not support null values")
        }
      } else {
        customInstrument = false
      }
      val extraEditingInstrument : Boolean?
      if (savedStateHandle.contains("extraEditingInstrument")) {
        extraEditingInstrument = savedStateHandle["extraEditingInstrument"]
        if (extraEditingInstrument == null) {
          throw IllegalArgumentException("Argument \"extraEditingInstrument\" of type boolean does not support null values")
        }
      } else {
        extraEditingInstrument = false
      }
      return InstrumentEditorFragmentArgs(instrumentId, customInstrument, extraEditingInstrument)
    }
  }
}
