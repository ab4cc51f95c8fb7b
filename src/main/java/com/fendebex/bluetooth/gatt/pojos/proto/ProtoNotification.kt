/*
 * Holds one notification record as an immutable protobuf message: an operation, two integer ids,
 * several optional text fields, a category, a timestamp and two action strings. The companion's
 * ADAPTER turns it into bytes and back. Decoding collects fields by tag, and it keeps unrecognised
 * tags and enum numbers in unknownFields, which both encoders write back out so a round trip
 * preserves them. AndroidMessage uses the same ADAPTER to make the message Parcelable through
 * CREATOR. Changed versions come from copy, and hashCode is computed once and cached.
 */
package com.fendebex.bluetooth.gatt.pojos.proto

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Every field is nullable, and null means absent on the wire: encodeWithTag writes nothing for a
 * null value, and decode leaves a field null if its tag never appears. The tag numbers in the
 * annotations must match the literal tags used in encodedSize, both encode overloads and decode,
 * and any peer reading the same schema.
 */
class ProtoNotification(
    @field:WireField(
    tag = 1,
    adapter = "com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification${'$'}PNOperation#ADAPTER",
    schemaIndex = 0
  )
  val operation: PNOperation? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    schemaIndex = 1
  )
  val uid: Int? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    schemaIndex = 2
  )
  val group_id: Int? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 3
  )
  val app_name: String? = null,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 4
  )
  val title: String? = null,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 5
  )
  val subtitle: String? = null,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 6
  )
  val message: String? = null,
  @field:WireField(
    tag = 8,
    adapter = "com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification${'$'}PNType#ADAPTER",
    schemaIndex = 7
  )
  val type: PNType? = null,
  @field:WireField(
    tag = 9,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    schemaIndex = 8
  )
  val timestamp: Int? = null,
  @field:WireField(
    tag = 10,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 9
  )
  val action1: String? = null,
  @field:WireField(
    tag = 11,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 10
  )
  val action2: String? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoNotification, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  // Always throws, so Kotlin callers must use copy to derive a changed message.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProtoNotification) return false
    // The preserved unknownFields take part in equality, so two messages with identical known
    // fields but different leftover bytes compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (operation != other.operation) return false
    if (uid != other.uid) return false
    if (group_id != other.group_id) return false
    if (app_name != other.app_name) return false
    if (title != other.title) return false
    if (subtitle != other.subtitle) return false
    if (message != other.message) return false
    if (type != other.type) return false
    if (timestamp != other.timestamp) return false
    if (action1 != other.action1) return false
    if (action2 != other.action2) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode here is the cache field of the message base class, and 0 means not yet computed;
    // each field folds in with multiplier 37 and a null adds 0. A message whose hash really is 0
    // is recomputed on every call, which still gives the same value. The cache is only sound
    // because every field is a val.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (operation?.hashCode() ?: 0)
      result = result * 37 + (uid?.hashCode() ?: 0)
      result = result * 37 + (group_id?.hashCode() ?: 0)
      result = result * 37 + (app_name?.hashCode() ?: 0)
      result = result * 37 + (title?.hashCode() ?: 0)
      result = result * 37 + (subtitle?.hashCode() ?: 0)
      result = result * 37 + (message?.hashCode() ?: 0)
      result = result * 37 + (type?.hashCode() ?: 0)
      result = result * 37 + (timestamp?.hashCode() ?: 0)
      result = result * 37 + (action1?.hashCode() ?: 0)
      result = result * 37 + (action2?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Only non-null fields are listed, so a message with every field null prints as
    // ProtoNotification{}. String values go through Wire's sanitize, while ints and enums print as
    // they are.
    val result = mutableListOf<String>()
    if (operation != null) result += """operation=$operation"""
    if (uid != null) result += """uid=$uid"""
    if (group_id != null) result += """group_id=$group_id"""
    if (app_name != null) result += """app_name=${sanitize(app_name)}"""
    if (title != null) result += """title=${sanitize(title)}"""
    if (subtitle != null) result += """subtitle=${sanitize(subtitle)}"""
    if (message != null) result += """message=${sanitize(message)}"""
    if (type != null) result += """type=$type"""
    if (timestamp != null) result += """timestamp=$timestamp"""
    if (action1 != null) result += """action1=${sanitize(action1)}"""
    if (action2 != null) result += """action2=${sanitize(action2)}"""
    return result.joinToString(prefix = "ProtoNotification{", separator = ", ", postfix = "}")
  }

  // Each parameter defaults to the current value, so a caller names only what changes; passing
  // null explicitly clears that field. The unknownFields carry over unless replaced.
  fun copy(
    operation: PNOperation? = this.operation,
    uid: Int? = this.uid,
    group_id: Int? = this.group_id,
    app_name: String? = this.app_name,
    title: String? = this.title,
    subtitle: String? = this.subtitle,
    message: String? = this.message,
    type: PNType? = this.type,
    timestamp: Int? = this.timestamp,
    action1: String? = this.action1,
    action2: String? = this.action2,
    unknownFields: ByteString = this.unknownFields
  ): ProtoNotification = ProtoNotification(operation, uid, group_id, app_name, title, subtitle,
      message, type, timestamp, action1, action2, unknownFields)

  // Each constant carries its wire number in value, and fromValue maps a number back to the
  // constant; the two must stay in step.
  enum class PNOperation(
    override val value: Int
  ) : WireEnum {
    ADD_OR_UPDATE(0),
    REMOVE(1),
    REMOVE_ALL(2);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<PNOperation> = object : EnumAdapter<PNOperation>(
        PNOperation::class, Syntax.PROTO_2, ADD_OR_UPDATE) {
        // Delegates to the companion lookup; when it returns null, EnumAdapter raises
        // EnumConstantNotFoundException, which decode catches.
        override fun fromValue(value: Int): PNOperation? = PNOperation.fromValue(value)
      }

      @JvmStatic
      fun fromValue(value: Int): PNOperation? = when (value) {
        0 -> ADD_OR_UPDATE
        1 -> REMOVE
        2 -> REMOVE_ALL
        else -> null
      }
    }
  }

  enum class PNType(
    override val value: Int
  ) : WireEnum {
    /**
     * NULL is a real constant with wire number 0, distinct from a Kotlin null: type = NULL writes
     * tag 8 with value 0, while type = null writes nothing.
     */
    NULL(0),
    INCOMING_CALL(1),
    MISSED_CALL(2),
    MESSAGING(3),
    CALENDAR(4),
    EMAIL(5),
    GENERAL(6),
    CALL_INFO(7);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<PNType> = object : EnumAdapter<PNType>(
        PNType::class, Syntax.PROTO_2, NULL) {
        override fun fromValue(value: Int): PNType? = PNType.fromValue(value)
      }

      @JvmStatic
      fun fromValue(value: Int): PNType? = when (value) {
        0 -> NULL
        1 -> INCOMING_CALL
        2 -> MISSED_CALL
        3 -> MESSAGING
        4 -> CALENDAR
        5 -> EMAIL
        6 -> GENERAL
        7 -> CALL_INFO
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ProtoNotification> = object : ProtoAdapter<ProtoNotification>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProtoNotification::class, 
      "type.googleapis.com/com.fendebex.bluetooth.protos.ProtoNotification", 
      Syntax.PROTO_2, 
      null, 
      "com/fendebex/bluetooth/notification.proto"
    ) {
      // Sums each field's tagged size, where null contributes 0, plus the raw unknown bytes, and
      // must equal what encode writes. For example, a message with only uid = 5 needs one tag byte
      // for field 2 and one varint byte for 5, which is 2 bytes.
      override fun encodedSize(value: ProtoNotification): Int = PNOperation.ADAPTER.encodedSizeWithTag(1, value.operation) +
          ProtoAdapter.INT32.encodedSizeWithTag(2, value.uid) +
          ProtoAdapter.INT32.encodedSizeWithTag(3, value.group_id) +
          ProtoAdapter.STRING.encodedSizeWithTag(4, value.app_name) +
          ProtoAdapter.STRING.encodedSizeWithTag(5, value.title) +
          ProtoAdapter.STRING.encodedSizeWithTag(6, value.subtitle) +
          ProtoAdapter.STRING.encodedSizeWithTag(7, value.message) +
          PNType.ADAPTER.encodedSizeWithTag(8, value.type) +
          ProtoAdapter.INT32.encodedSizeWithTag(9, value.timestamp) +
          ProtoAdapter.STRING.encodedSizeWithTag(10, value.action1) +
          ProtoAdapter.STRING.encodedSizeWithTag(11, value.action2) + value.unknownFields.size

      // Writes fields in ascending tag order and appends the preserved unknown bytes last.
      override fun encode(writer: ProtoWriter, value: ProtoNotification) {
        PNOperation.ADAPTER.encodeWithTag(writer, 1, value.operation)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.uid)
        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.group_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_name)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.title)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.subtitle)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.message)
        PNType.ADAPTER.encodeWithTag(writer, 8, value.type)
        ProtoAdapter.INT32.encodeWithTag(writer, 9, value.timestamp)
        ProtoAdapter.STRING.encodeWithTag(writer, 10, value.action1)
        ProtoAdapter.STRING.encodeWithTag(writer, 11, value.action2)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output from the end backwards, so the calls run in reverse
      // tag order with unknownFields first, which yields the same byte layout as the forward
      // encoder.
      override fun encode(writer: ReverseProtoWriter, value: ProtoNotification) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 11, value.action2)
        ProtoAdapter.STRING.encodeWithTag(writer, 10, value.action1)
        ProtoAdapter.INT32.encodeWithTag(writer, 9, value.timestamp)
        PNType.ADAPTER.encodeWithTag(writer, 8, value.type)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.message)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.subtitle)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.title)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_name)
        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.group_id)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.uid)
        PNOperation.ADAPTER.encodeWithTag(writer, 1, value.operation)
      }

      override fun decode(reader: ProtoReader): ProtoNotification {
        var operation: PNOperation? = null
        var uid: Int? = null
        var group_id: Int? = null
        var app_name: String? = null
        var title: String? = null
        var subtitle: String? = null
        var message: String? = null
        var type: PNType? = null
        var timestamp: Int? = null
        var action1: String? = null
        var action2: String? = null
        // forEachTag calls the block once per field read and returns the bytes gathered by
        // addUnknownField and readUnknownField. Tags not listed below are skipped into that
        // buffer, and a tag seen twice leaves its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> try {
              operation =
                  PNOperation.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // Re-records the unmatched enum number as a varint under its own tag, so the field
              // stays null while the number survives re-encoding.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            2 -> uid = ProtoAdapter.INT32.decode(reader)
            3 -> group_id = ProtoAdapter.INT32.decode(reader)
            4 -> app_name = ProtoAdapter.STRING.decode(reader)
            5 -> title = ProtoAdapter.STRING.decode(reader)
            6 -> subtitle = ProtoAdapter.STRING.decode(reader)
            7 -> message = ProtoAdapter.STRING.decode(reader)
            8 -> try {
              type = PNType.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // Same handling as tag 1: for example, a category number of 9 keeps type null and is
              // kept as an unknown field under tag 8.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            9 -> timestamp = ProtoAdapter.INT32.decode(reader)
            10 -> action1 = ProtoAdapter.STRING.decode(reader)
            11 -> action2 = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Fields whose tags never appeared stay null here, so a message with no bytes decodes to
        // all nulls with empty unknownFields.
        return ProtoNotification(
          operation = operation,
          uid = uid,
          group_id = group_id,
          app_name = app_name,
          title = title,
          subtitle = subtitle,
          message = message,
          type = type,
          timestamp = timestamp,
          action1 = action1,
          action2 = action2,
          unknownFields = unknownFields
        )
      }

      // Drops only the preserved unknown bytes and keeps all eleven known fields unchanged.
      override fun redact(value: ProtoNotification): ProtoNotification = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ProtoNotification> = AndroidMessage.newCreator(ADAPTER)

    /**
     * Fixed identifier used by Java serialization for this message class.
     */
    private const val serialVersionUID: Long = 0L
  }
}
