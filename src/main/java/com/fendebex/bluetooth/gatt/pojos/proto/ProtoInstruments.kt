/*
 * Encodes and decodes the instrument list with Wire. Each class pairs immutable fields with a
 * ProtoAdapter in its companion, which computes the size, writes tags in field order, reads them
 * back and redacts. Unknown tags met while decoding are kept as unknownFields and written after
 * the known ones, so a round trip keeps them. CREATOR makes both messages Parcelable by going
 * through the same adapters.
 */
package com.fendebex.bluetooth.gatt.pojos.proto

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

/**
 * The user's instruments as the practice-tracking SEND_INSTRUMENT packet carries them to a Core.
 * No .proto of this message is in the tree: the fields and their numbers follow the order in which
 * InstrumentForUser builds them (Instrument(objectId, name); the list as field 1).
 */
class ProtoInstruments(
  @field:WireField(tag = 1, adapter = "com.fendebex.bluetooth.gatt.pojos.proto.ProtoInstruments${'$'}Instrument#ADAPTER", label = WireField.Label.REPEATED)
  val instruments: List<Instrument> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoInstruments, Nothing>(ADAPTER, unknownFields) {

  /**
   * The builder type is Nothing, so messages are built only through the constructor; this override
   * exists only to satisfy the base class.
   */
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder(): Nothing = throw AssertionError()

  /**
   * Equality includes unknownFields, so two lists with the same instruments but different unknown
   * bytes are not equal.
   */
  override fun equals(other: Any?): Boolean =
    other === this || (other is ProtoInstruments && unknownFields == other.unknownFields && instruments == other.instruments)

  /**
   * Hashes the same two values that equals compares, so equal messages get equal hashes.
   */
  override fun hashCode(): Int = unknownFields.hashCode() * 37 + instruments.hashCode()

  override fun toString(): String = "ProtoInstruments{instruments=$instruments}"

  /** One instrument: its Parse objectId (null before the first save) and the name shown on the device. */
  class Instrument(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    val id: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    val name: String,
    unknownFields: ByteString = ByteString.EMPTY
  ) : AndroidMessage<Instrument, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean =
      other === this || (other is Instrument && unknownFields == other.unknownFields && id == other.id && name == other.name)

    override fun hashCode(): Int = (unknownFields.hashCode() * 37 + (id?.hashCode() ?: 0)) * 37 + name.hashCode()

    override fun toString(): String = "Instrument{id=$id, name=$name}"

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Instrument> = object : ProtoAdapter<Instrument>(
        FieldEncoding.LENGTH_DELIMITED, Instrument::class, "type.googleapis.com/ProtoInstruments.Instrument"
      ) {
        // A null id adds nothing to the size, which matches encode writing no tag 1 for it.
        override fun encodedSize(value: Instrument): Int = value.unknownFields.size +
          ProtoAdapter.STRING.encodedSizeWithTag(1, value.id) +
          ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)

        override fun encode(writer: ProtoWriter, value: Instrument) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): Instrument {
          var id: String? = null
          var name: String? = null
          // forEachTag calls the lambda once for each field on the wire. It returns the bytes of
          // the tags that were handed to readUnknownField.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> id = ProtoAdapter.STRING.decode(reader)
              2 -> name = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // A message without tag 2 throws from missingRequiredFields instead of yielding an
          // Instrument with no name. A missing tag 1 simply leaves id null.
          return Instrument(id, name ?: throw missingRequiredFields(name, "name"), unknownFields)
        }

        // No field is marked as redacted, so redacting drops only the unknown fields.
        override fun redact(value: Instrument): Instrument = Instrument(value.id, value.name)
      }

      @JvmField
      val CREATOR: Parcelable.Creator<Instrument> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ProtoInstruments> = object : ProtoAdapter<ProtoInstruments>(
      FieldEncoding.LENGTH_DELIMITED, ProtoInstruments::class, "type.googleapis.com/ProtoInstruments"
    ) {
      override fun encodedSize(value: ProtoInstruments): Int =
        value.unknownFields.size + Instrument.ADAPTER.asRepeated().encodedSizeWithTag(1, value.instruments)

      override fun encode(writer: ProtoWriter, value: ProtoInstruments) {
        // Each instrument is written as its own length-delimited tag-1 record, in list order; an
        // empty list writes nothing.
        Instrument.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.instruments)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ProtoInstruments {
        val instruments = mutableListOf<Instrument>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record adds one element, so the encoded order is kept. An instrument
            // without a name throws, and that ends the whole decode.
            1 -> instruments.add(Instrument.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ProtoInstruments(instruments, unknownFields)
      }

      // Redacts each instrument and drops the list's own unknownFields by leaving them at their
      // default.
      override fun redact(value: ProtoInstruments): ProtoInstruments =
        ProtoInstruments(value.instruments.map { Instrument.ADAPTER.redact(it) })
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ProtoInstruments> = AndroidMessage.newCreator(ADAPTER)
  }
}
