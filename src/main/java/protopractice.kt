/*
 * Holds a set of practice sessions as immutable proto2 messages. The root holds a list of Session
 * messages. Each Session has a required start_date, optional end_date, goal_date and
 * instrument_id, and a list of Event messages. Each Event pairs a required timestamp with an
 * EventType. Every class has a companion ADAPTER that sizes, encodes, decodes and redacts it, plus
 * a CREATOR that lets Android parcel it through that adapter. Decoding runs from the root adapter
 * into Session.ADAPTER and then into Event.ADAPTER. At each level, tags the adapter does not
 * recognise are kept as unknownFields and written back after the known fields. Each class caches
 * its hash in the inherited hashCode field.
 */
import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import com.squareup.wire.EnumAdapter
import kotlin.DeprecationLevel
import kotlin.jvm.JvmStatic
import okio.ByteString

/**
 * The message is built only through its constructor or copy, because newBuilder is hidden from
 * Kotlin and always throws.
 */
class protopractice(
  sessions: List<Session> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<protopractice, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "protopractice${'$'}Session#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0,
  )
  /**
   * The field is filled from the constructor parameter through immutableCopyOf rather than stored
   * directly, which is why sessions in the constructor is a plain parameter and not a val.
   */
  val sessions: List<Session> = immutableCopyOf("sessions", sessions)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Any call that reaches this method gets an AssertionError; use copy to derive a changed message
   * instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields is compared first, so two messages with the same sessions but different unread
   * bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is protopractice) return false
    if (unknownFields != other.unknownFields) return false
    if (sessions != other.sessions) return false
    return true
  }

  /**
   * A zero in the cached field means "not computed yet", so a message whose hash really works out
   * to 0 recomputes it on every call. The fields are combined with the multiplier 37 so that their
   * order changes the result.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + sessions.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (sessions.isNotEmpty()) result += """sessions=$sessions"""
    return result.joinToString(prefix = "protopractice{", separator = ", ", postfix = "}")
  }

  /**
   * Returns a new instance and leaves this one untouched; the defaults keep any field that is not
   * named, including unknownFields.
   */
  fun copy(sessions: List<Session> = this.sessions, unknownFields: ByteString = this.unknownFields):
      protopractice = protopractice(sessions, unknownFields)

  /**
   * One session; start_date is the only field that must be set, and decode throws if it is absent.
   */
  class Session(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    val start_date: Int,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      schemaIndex = 1,
    )
    val end_date: Int? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      schemaIndex = 2,
    )
    val goal_date: Int? = null,
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 3,
    )
    val instrument_id: String? = null,
    events: List<Event> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<Session, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
      tag = 5,
      adapter = "protopractice${'$'}Session${'$'}Event#ADAPTER",
      label = WireField.Label.REPEATED,
      schemaIndex = 4,
    )
    // Events keep the order in which they were passed in or decoded.
    val events: List<Event> = immutableCopyOf("events", events)

    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Session) return false
      if (unknownFields != other.unknownFields) return false
      if (start_date != other.start_date) return false
      if (end_date != other.end_date) return false
      if (goal_date != other.goal_date) return false
      if (instrument_id != other.instrument_id) return false
      if (events != other.events) return false
      return true
    }

    // Uses the same lazy caching as the root message, combining every field with the multiplier
    // 37, including the nullable ones whose null hash is 0.
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + start_date.hashCode()
        result = result * 37 + end_date.hashCode()
        result = result * 37 + goal_date.hashCode()
        result = result * 37 + instrument_id.hashCode()
        result = result * 37 + events.hashCode()
        hashCode = result
      }
      return result
    }

    // start_date is always printed because it is required; the optional fields appear only when
    // non-null, and the events only when the list is not empty.
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """start_date=$start_date"""
      if (end_date != null) result += """end_date=$end_date"""
      if (goal_date != null) result += """goal_date=$goal_date"""
      // instrument_id passes through sanitize before it is placed in the text.
      if (instrument_id != null) result += """instrument_id=${sanitize(instrument_id)}"""
      if (events.isNotEmpty()) result += """events=$events"""
      return result.joinToString(prefix = "Session{", separator = ", ", postfix = "}")
    }

    fun copy(
      start_date: Int = this.start_date,
      end_date: Int? = this.end_date,
      goal_date: Int? = this.goal_date,
      instrument_id: String? = this.instrument_id,
      events: List<Event> = this.events,
      unknownFields: ByteString = this.unknownFields,
    ): Session = Session(start_date, end_date, goal_date, instrument_id, events, unknownFields)

    // One timestamped event inside a session; both fields are required, so a decoded Event always
    // has both.
    class Event(
      @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0,
      )
      val timestamp: Int,
      @field:WireField(
        tag = 2,
        adapter = "protopractice${'$'}Session${'$'}EventType#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1,
      )
      val type: EventType,
      unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Event, Nothing>(ADAPTER, unknownFields) {
      @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
      )
      override fun newBuilder(): Nothing = throw
          AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

      override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Event) return false
        if (unknownFields != other.unknownFields) return false
        if (timestamp != other.timestamp) return false
        if (type != other.type) return false
        return true
      }

      override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
          result = unknownFields.hashCode()
          result = result * 37 + timestamp.hashCode()
          result = result * 37 + type.hashCode()
          hashCode = result
        }
        return result
      }

      override fun toString(): String {
        val result = mutableListOf<String>()
        result += """timestamp=$timestamp"""
        result += """type=$type"""
        return result.joinToString(prefix = "Event{", separator = ", ", postfix = "}")
      }

      fun copy(
        timestamp: Int = this.timestamp,
        type: EventType = this.type,
        unknownFields: ByteString = this.unknownFields,
      ): Event = Event(timestamp, type, unknownFields)

      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Event> = object : ProtoAdapter<Event>(
          FieldEncoding.LENGTH_DELIMITED, 
          Event::class, 
          "type.googleapis.com/protopractice.Session.Event", 
          PROTO_2, 
          null, 
          "com/fendebex/bluetooth/ProtoPractice.proto"
        ) {
          // Example: timestamp 5 and type PRACTICE_PAUSE (1) each take one key byte and one varint
          // byte, giving 4 bytes plus any unknown bytes. A timestamp of 300 needs two varint
          // bytes, giving 5.
          override fun encodedSize(`value`: Event): Int {
            var size = value.unknownFields.size
            size += UINT32.encodedSizeWithTag(1, value.timestamp)
            size += EventType.ADAPTER.encodedSizeWithTag(2, value.type)
            return size
          }

          // Fields go out in ascending tag order, with the preserved unknown bytes last.
          override fun encode(writer: ProtoWriter, `value`: Event) {
            UINT32.encodeWithTag(writer, 1, value.timestamp)
            EventType.ADAPTER.encodeWithTag(writer, 2, value.type)
            writer.writeBytes(value.unknownFields)
          }

          // ReverseProtoWriter builds its output from the end backwards, so the steps run in
          // reverse to produce the same byte order as the forward encode.
          override fun encode(writer: ReverseProtoWriter, `value`: Event) {
            writer.writeBytes(value.unknownFields)
            EventType.ADAPTER.encodeWithTag(writer, 2, value.type)
            UINT32.encodeWithTag(writer, 1, value.timestamp)
          }

          // If a tag appears more than once, the last value read wins, because each match
          // overwrites the local variable.
          override fun decode(reader: ProtoReader): Event {
            var timestamp: Int? = null
            var type: EventType? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> timestamp = UINT32.decode(reader)
                // A number with no EventType constant, for example 9, leaves type unchanged and is
                // kept as an unknown varint under tag 2. If no known type is ever read, the
                // required check below throws.
                2 -> try {
                  type = EventType.ADAPTER.decode(reader)
                } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                  // Unrecognised enum values are kept as unknown varint fields
                  reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                }
                else -> reader.readUnknownField(tag)
              }
            }
            // The elvis throws stop decoding with an error naming the missing field, instead of
            // building an Event with no timestamp or type.
            return Event(
              timestamp = timestamp ?: throw missingRequiredFields(timestamp, "timestamp"),
              type = type ?: throw missingRequiredFields(type, "type"),
              unknownFields = unknownFields
            )
          }

          // No field of Event is marked as redacted, so only the unknown bytes are dropped.
          override fun redact(`value`: Event): Event = value.copy(
            unknownFields = ByteString.EMPTY
          )
        }

        // Parcels are written and read through ADAPTER, so a parcelled Event is its protobuf
        // encoding.
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
      }
    }

    // Each constant carries the wire number used in encoding; the numbers 0 to 6 must stay stable,
    // or old data will decode as other types.
    enum class EventType(
      override val `value`: Int,
    ) : WireEnum {
      NONE(0),
      PRACTICE_PAUSE(1),
      PRACTICE_CONTINUE(2),
      METRONOME_PLAY(3),
      METRONOME_PAUSE(4),
      LEARN_START(5),
      LEARN_STOP(6),
      ;

      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<EventType> = object : EnumAdapter<EventType>(
          EventType::class, 
          PROTO_2, 
          NONE
        ) {
          // The adapter delegates to the companion lookup, so both always agree on which numbers
          // are known.
          override fun fromValue(`value`: Int): EventType? = EventType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(`value`: Int): EventType? = when (value) {
          0 -> NONE
          1 -> PRACTICE_PAUSE
          2 -> PRACTICE_CONTINUE
          3 -> METRONOME_PLAY
          4 -> METRONOME_PAUSE
          5 -> LEARN_START
          6 -> LEARN_STOP
          else -> null
        }
      }
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Session> = object : ProtoAdapter<Session>(
        FieldEncoding.LENGTH_DELIMITED, 
        Session::class, 
        "type.googleapis.com/protopractice.Session", 
        PROTO_2, 
        null, 
        "com/fendebex/bluetooth/ProtoPractice.proto"
      ) {
        // The optional fields that are null add 0 bytes, because an absent proto2 field is not
        // written; the size covers only what encode will emit.
        override fun encodedSize(`value`: Session): Int {
          var size = value.unknownFields.size
          size += UINT32.encodedSizeWithTag(1, value.start_date)
          size += UINT32.encodedSizeWithTag(2, value.end_date)
          size += UINT32.encodedSizeWithTag(3, value.goal_date)
          size += STRING.encodedSizeWithTag(4, value.instrument_id)
          size += Event.ADAPTER.asRepeated().encodedSizeWithTag(5, value.events)
          return size
        }

        override fun encode(writer: ProtoWriter, `value`: Session) {
          UINT32.encodeWithTag(writer, 1, value.start_date)
          UINT32.encodeWithTag(writer, 2, value.end_date)
          UINT32.encodeWithTag(writer, 3, value.goal_date)
          STRING.encodeWithTag(writer, 4, value.instrument_id)
          Event.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.events)
          writer.writeBytes(value.unknownFields)
        }

        // This mirrors the forward encode: the unknown bytes are written first and the fields from
        // tag 5 down to tag 1, so the final buffer reads 1 through 5 and then the unknown bytes.
        override fun encode(writer: ReverseProtoWriter, `value`: Session) {
          writer.writeBytes(value.unknownFields)
          Event.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.events)
          STRING.encodeWithTag(writer, 4, value.instrument_id)
          UINT32.encodeWithTag(writer, 3, value.goal_date)
          UINT32.encodeWithTag(writer, 2, value.end_date)
          UINT32.encodeWithTag(writer, 1, value.start_date)
        }

        // UINT32 values are held in Int, so a stored value above Int.MAX_VALUE appears as a
        // negative number, for example 4294967295 as -1.
        override fun decode(reader: ProtoReader): Session {
          var start_date: Int? = null
          var end_date: Int? = null
          var goal_date: Int? = null
          var instrument_id: String? = null
          val events = mutableListOf<Event>()
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> start_date = UINT32.decode(reader)
              2 -> end_date = UINT32.decode(reader)
              3 -> goal_date = UINT32.decode(reader)
              4 -> instrument_id = STRING.decode(reader)
              // Each tag 5 field appends one Event, so events spread across the input are gathered
              // in order.
              5 -> events.add(Event.ADAPTER.decode(reader))
              else -> reader.readUnknownField(tag)
            }
          }
          // Only start_date is checked; the missing optional fields stay null and the events list
          // may be empty.
          return Session(
            start_date = start_date ?: throw missingRequiredFields(start_date, "start_date"),
            end_date = end_date,
            goal_date = goal_date,
            instrument_id = instrument_id,
            events = events,
            unknownFields = unknownFields
          )
        }

        // Redaction recurses into each Event through its adapter and clears this session's own
        // unknown bytes; the known scalar fields are kept.
        override fun redact(`value`: Session): Session = value.copy(
          events = value.events.redactElements(Event.ADAPTER),
          unknownFields = ByteString.EMPTY
        )
      }

      @JvmField
      val CREATOR: Parcelable.Creator<Session> = AndroidMessage.newCreator(ADAPTER)

      private const val serialVersionUID: Long = 0L
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<protopractice> = object : ProtoAdapter<protopractice>(
      FieldEncoding.LENGTH_DELIMITED, 
      protopractice::class, 
      "type.googleapis.com/protopractice", 
      PROTO_2, 
      null, 
      "com/fendebex/bluetooth/ProtoPractice.proto"
    ) {
      override fun encodedSize(`value`: protopractice): Int {
        var size = value.unknownFields.size
        // Each session is written as its own length-delimited tag 1 entry, so the size includes a
        // key and a length prefix for every session.
        size += Session.ADAPTER.asRepeated().encodedSizeWithTag(1, value.sessions)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: protopractice) {
        Session.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessions)
        writer.writeBytes(value.unknownFields)
      }

      // With only one known field, reversing puts unknownFields first here, so they end up after
      // the sessions in the output.
      override fun encode(writer: ReverseProtoWriter, `value`: protopractice) {
        writer.writeBytes(value.unknownFields)
        Session.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessions)
      }

      // Sessions are appended in input order. A Session that fails its required check makes the
      // whole decode throw, so no partial list is returned.
      override fun decode(reader: ProtoReader): protopractice {
        val sessions = mutableListOf<Session>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sessions.add(Session.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return protopractice(
          sessions = sessions,
          unknownFields = unknownFields
        )
      }

      // Clears the root's unknown bytes and applies Session redaction to every element.
      override fun redact(`value`: protopractice): protopractice = value.copy(
        sessions = value.sessions.redactElements(Session.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Android unparcelling goes through ADAPTER.decode, so a parcel missing start_date fails the
     * same way a bad byte stream does.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<protopractice> = AndroidMessage.newCreator(ADAPTER)

    private const val serialVersionUID: Long = 0L
  }
}
