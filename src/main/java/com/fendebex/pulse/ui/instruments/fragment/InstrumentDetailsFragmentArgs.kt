/*
 * Typed arguments for the instrument details screen. It converts to and from a Bundle or a
 * SavedStateHandle, using the same key strings as InstrumentDetailsFragment. instrumentId is
 * required. The flags default to true and false and the position to 0 when their keys are absent.
 * Both readers throw IllegalArgumentException when the id is missing or null.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InstrumentDetailsFragmentArgs(
  val instrumentId: String,
  val showManagementActions: Boolean = true,
  val showSelectionAction: Boolean = false,
  val selectedItemPosition: Int = 0
) : NavArgs {
  /**
   * Writes all four fields, defaults included, so fromBundle restores them exactly.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("instrument_id", this.instrumentId)
    result.putBoolean("show_management_actions", this.showManagementActions)
    result.putBoolean("show_selection_action", this.showSelectionAction)
    result.putInt("selected_item_position", this.selectedItemPosition)
    return result
  }

  /**
   * Stores the same four keys in a new handle, matching fromSavedStateHandle.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("instrument_id", this.instrumentId)
    result.set("show_management_actions", this.showManagementActions)
    result.set("show_selection_action", this.showSelectionAction)
    result.set("selected_item_position", this.selectedItemPosition)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InstrumentDetailsFragmentArgs {
      // Sets the class loader before reading so the bundle can unmarshal its contents.
      bundle.classLoader = InstrumentDetailsFragmentArgs::class.java.classLoader
      // A present key holding null is rejected just like a missing key.
      val __instrumentId : String?
      if (bundle.containsKey("instrument_id")) {
        __instrumentId = bundle.getString("instrument_id")
        if (__instrumentId == null) {
          throw IllegalArgumentException("Argument \"instrument_id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"instrument_id\" is missing and does not have an android:defaultValue")
      }
      val __showManagementActions : Boolean
      // Absent keys take the same defaults as the constructor; getBoolean and getInt cannot yield
      // null here.
      if (bundle.containsKey("show_management_actions")) {
        __showManagementActions = bundle.getBoolean("show_management_actions")
      } else {
        __showManagementActions = true
      }
      val __showSelectionAction : Boolean
      if (bundle.containsKey("show_selection_action")) {
        __showSelectionAction = bundle.getBoolean("show_selection_action")
      } else {
        __showSelectionAction = false
      }
      val __selectedItemPosition : Int
      if (bundle.containsKey("selected_item_position")) {
        __selectedItemPosition = bundle.getInt("selected_item_position")
      } else {
        __selectedItemPosition = 0
      }
      return InstrumentDetailsFragmentArgs(__instrumentId, __showManagementActions,
          __showSelectionAction, __selectedItemPosition)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InstrumentDetailsFragmentArgs {
      // Reads from a handle, whose values are boxed, so each key's presence and null value are
      // checked separately.
      val __instrumentId : String?
      if (savedStateHandle.contains("instrument_id")) {
        __instrumentId = savedStateHandle["instrument_id"]
        if (__instrumentId == null) {
          throw IllegalArgumentException("Argument \"instrument_id\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"instrument_id\" is missing and does not have an android:defaultValue")
      }
      // Unlike the Bundle path, a present key with a null value throws instead of falling back to
      // the default.
      val __showManagementActions : Boolean?
      if (savedStateHandle.contains("show_management_actions")) {
        __showManagementActions = savedStateHandle["show_management_actions"]
        if (__showManagementActions == null) {
          throw IllegalArgumentException("Argument \"show_management_actions\" of type boolean does not support null values")
        }
      } else {
        __showManagementActions = true
      }
      val __showSelectionAction : Boolean?
      if (savedStateHandle.contains("show_selection_action")) {
        __showSelectionAction = savedStateHandle["show_selection_action"]
        if (__showSelectionAction == null) {
          throw IllegalArgumentException("Argument \"show_selection_action\" of type boolean does not support null values")
        }
      } else {
        __showSelectionAction = false
      }
      // A present key holding a non-null value is used as stored, including 0 or negatives.
      val __selectedItemPosition : Int?
      if (savedStateHandle.contains("selected_item_position")) {
        __selectedItemPosition = savedStateHandle["selected_item_position"]
        if (__selectedItemPosition == null) {
          throw IllegalArgumentException("Argument \"selected_item_position\" of type integer does not support null values")
        }
      } else {
        __selectedItemPosition = 0
      }
      return InstrumentDetailsFragmentArgs(__instrumentId, __showManagementActions,
          __showSelectionAction, __selectedItemPosition)
    }
  }
}
