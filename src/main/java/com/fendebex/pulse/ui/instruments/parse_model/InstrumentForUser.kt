/*
 * Maps the InstrumentForUser Parse class, a user's instrument that may override a linked
 * InstrumentDefault with its own name and image. Name and image resolve custom values first, then
 * fall back to the default's. The companion turns a list into ProtoInstruments, keeping only
 * entries whose name resolves and using objectId as each instrument's id.
 */
package com.fendebex.pulse.ui.instruments.parse_model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoInstruments
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoInstruments.Instrument
import com.fendebex.commons.parse.ParseDelegate
import java.util.Locale

@ParseClassName("InstrumentForUser")
class InstrumentForUser : ParseObject() {

  var user by ParseDelegate<ParseUser?>()
  var customName by ParseDelegate<String?>()
  var customImage by ParseDelegate<ParseFile?>()
  var nickname by ParseDelegate<String?>()
  var brand by ParseDelegate<String?>()
  var model by ParseDelegate<String?>()
  var defaultInstrument by ParseDelegate<InstrumentDefaultParseModel?>()
  var isDeleted by ParseDelegate<Boolean>()
  var position by ParseDelegate<Int>()
  var chartColorIndex: Int?
    get() {
      // Reads any stored Number and truncates it to Int; a missing key or a non-numeric value
      // gives null.
      val rawValue = get("chartColorIndex")
      return (rawValue as? Number)?.toInt()
    }
    set(value) {
      if (value == null) {
        // Removes the key instead of storing null, so the getter then returns null.
        remove("chartColorIndex")
      } else {
        put("chartColorIndex", value)
      }
    }

  /**
   * Falls back to index 0 when no color index is stored.
   */
  val instrumentColorIndex: Int get() = chartColorIndex ?: 0

  private fun toInstrument(): Instrument? {
    // A custom name wins; otherwise the default instrument's name in the device language
    val name = when {
      // An empty custom name falls through to the default instrument's name.
      customName?.isNotEmpty() == true -> customName
      defaultInstrument != null -> {
        // Looked up by a language code such as "en"; a map without that key yields null, and the
        // instrument is then skipped.
        defaultInstrument?.name?.get(Locale.getDefault().language)
      }
      else -> customName
    }

    name?.let {
      return Instrument(objectId, it)
    }
    return null
  }

  val imageFile: ParseFile? get() {
    // The custom image takes precedence; the result is null when neither exists.
    return customImage ?: defaultInstrument?.image
  }

    companion object {

        fun toProtoInstrument(instrumentsToSend: ArrayList<InstrumentForUser>): ProtoInstruments {
            val inst = ArrayList<Instrument>()
            instrumentsToSend.forEach {
                // Entries whose name is null are dropped; the rest keep their list order.
                it.toInstrument()?.let { instrument -> inst.add(instrument) }
            }
            return ProtoInstruments(instruments = inst.toList())
        }
    }
}
