/*
 * Defines the protobuf messages for a list of practice sessions, each with optional end and goal
 * values, an instrument identifier and a list of timed events, plus the Wire ProtoAdapter that
 * sizes, encodes, decodes and redacts each message. Every message is immutable and is changed
 * through copy. Each message reaches Android parcels through a CREATOR built from its ADAPTER.
 * Decoding runs top-down: the outer adapter hands each tag-1 record to Session.ADAPTER, which
 * hands each tag-5 record to Event.ADAPTER, and EventType.ADAPTER maps raw varints to constants.
 * Unrecognized tags travel as unknownFields through equality, hashing and re-encoding, and only
 * redact drops them.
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
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Root message with a single repeated field of sessions; the default empty list is written as no
 * bytes at all.
 */
class ProtoPractice(
    @field:WireField(
        tag = 1,
        adapter = "protopractice${'$'}Session#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val sessions: List<com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoPractice, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Builders are not supported, so calling this always throws; the HIDDEN deprecation keeps it
     * out of Kotlin, and callers use copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Equality includes unknownFields, so two decoded messages with identical sessions but
     * different unrecognized bytes compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProtoPractice) return false
        return unknownFields == other.unknownFields
                && sessions == other.sessions
    }

    /**
     * The result is cached in the inherited hashCode field, where 0 means not yet computed; a hash
     * that happens to be 0 is recomputed on each call.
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

    /**
     * Prints only non-empty fields, so a message with no sessions prints as protopractice{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (sessions.isNotEmpty()) result += """sessions=$sessions"""
        return result.joinToString(prefix = "protopractice{", separator = ", ", postfix = "}")
    }

    /**
     * Returns a new instance; omitted arguments keep this message's values, including its
     * unknownFields.
     */
    fun copy(
        sessions: List<com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session> = this.sessions,
        unknownFields: ByteString = this.unknownFields
    ): ProtoPractice = ProtoPractice(sessions, unknownFields)

    companion object {
        // One adapter serves encoding, decoding, the Parcelable CREATOR and redaction; the string
        // argument is the message's type URL.
        @JvmField
        val ADAPTER: ProtoAdapter<com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice> = object :
                ProtoAdapter<com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice>(
            FieldEncoding.LENGTH_DELIMITED,
            com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice::class,
            "type.googleapis.com/protopractice"
        ) {
            // Size is the unknown bytes plus the tag-1 cost of every session, each counted as key,
            // length prefix and body; an empty list adds nothing.
            override fun encodedSize(value: com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice): Int {
                var size = value.unknownFields.size
                size += com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session.ADAPTER.asRepeated().encodedSizeWithTag(1,
                        value.sessions)
                return size
            }

            // The forward writer emits known fields in tag order and then the preserved unknown
            // bytes, so a decode followed by an encode keeps unrecognized data at the end.
            override fun encode(writer: ProtoWriter, value: com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice) {
                com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessions)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the back, so these steps run in the
            // opposite order to the forward encode to produce the same byte layout.
            override fun encode(writer: ReverseProtoWriter, value: com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice) {
                writer.writeBytes(value.unknownFields)
                com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessions)
            }

            // Each tag-1 occurrence appends one session, so sessions keep wire order and repeated
            // records are never merged.
            override fun decode(reader: ProtoReader): com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice {
                val sessions = mutableListOf<com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session>()
                // forEachTag visits every field and returns the bytes gathered by readUnknownField
                // for any tag other than 1.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> sessions.add(com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice(
                    sessions = sessions,
                    unknownFields = unknownFields
                )
            }

            // Redaction recurses into each session and drops unknown bytes; no field here is
            // marked redacted, so the session list itself stays.
            override fun redact(value: com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice): com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice = value.copy(
                sessions = value.sessions.redactElements(com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice.Session.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        // Parcels carry the message as its encoded bytes, which ADAPTER decodes again when the
        // parcel is read back.
        @JvmField
        val CREATOR: Parcelable.Creator<com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice> = AndroidMessage.newCreator(ADAPTER)

        // Fixed serial version for Java serialization of the message.
        private const val serialVersionUID: Long = 0L
    }

    /**
     * One session: start_date is required, the other scalars may be absent (null), and events
     * default to an empty list.
     */
    class Session(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32",
            label = WireField.Label.REQUIRED
        )
        val start_date: Int,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        val end_date: Int? = null,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
        )
        val goal_date: Int? = null,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
        )
        val instrument_id: String? = null,
        @field:WireField(
            tag = 5,
            adapter = "protopractice${'$'}Session${'$'}Event#ADAPTER",
            label = WireField.Label.REPEATED
        )
        val events: List<Event> = emptyList(),
        unknownFields: ByteString = ByteString.EMPTY
    ) : AndroidMessage<Session, Nothing>(ADAPTER, unknownFields) {
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN
        )
        override fun newBuilder(): Nothing = throw AssertionError()

        /**
         * Compares every declared field plus unknownFields; a null end_date and an explicit value
         * differ, even when that value is 0.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Session) return false
            return unknownFields == other.unknownFields
                    && start_date == other.start_date
                    && end_date == other.end_date
                    && goal_date == other.goal_date
                    && instrument_id == other.instrument_id
                    && events == other.events
        }

        /**
         * Uses the same lazy caching as the outer message, folding in each field with multiplier
         * 37 and 0 for absent optionals, so a goal_date of 0 hashes like a null one, though equals
         * still tells them apart.
         */
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + start_date.hashCode()
                result = result * 37 + (end_date?.hashCode() ?: 0)
                result = result * 37 + (goal_date?.hashCode() ?: 0)
                result = result * 37 + (instrument_id?.hashCode() ?: 0)
                result = result * 37 + events.hashCode()
                hashCode = result
            }
            return result
        }

        /**
         * start_date is always printed because it is required, while null optionals and an empty
         * event list are skipped; for example, start_date 5 with nothing else prints
         * Session{start_date=5}.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """start_date=$start_date"""
            if (end_date != null) result += """end_date=$end_date"""
            if (goal_date != null) result += """goal_date=$goal_date"""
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
            unknownFields: ByteString = this.unknownFields
        ): Session = Session(start_date, end_date, goal_date, instrument_id, events,
                unknownFields)

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Session> = object : ProtoAdapter<Session>(
                FieldEncoding.LENGTH_DELIMITED, 
                Session::class, 
                "type.googleapis.com/protopractice.Session"
            ) {
                // Null optionals cost nothing. For example, start_date 1 alone gives one key byte
                // plus one varint byte, 2 bytes plus unknownFields.size; start_date 300 needs a
                // two-byte varint, so 3.
                override fun encodedSize(value: Session): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.start_date)
                    size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.end_date)
                    size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.goal_date)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.instrument_id)
                    size += ProtoPractice.Session.Event.ADAPTER.asRepeated().encodedSizeWithTag(5,
                            value.events)
                    return size
                }

                // Writes tags 1 through 5 in order; null optionals and an empty event list emit no
                // bytes.
                override fun encode(writer: ProtoWriter, value: Session) {
                    ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.start_date)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.end_date)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.goal_date)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.instrument_id)
                    ProtoPractice.Session.Event.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.events)
                    writer.writeBytes(value.unknownFields)
                }

                // Mirrors the forward encode for the back-to-front writer: unknown bytes first,
                // then tags 5 down to 1.
                override fun encode(writer: ReverseProtoWriter, value: Session) {
                    writer.writeBytes(value.unknownFields)
                    ProtoPractice.Session.Event.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.events)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.instrument_id)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.goal_date)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.end_date)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.start_date)
                }

                // Scalars start as null so that a missing start_date can be detected after the
                // loop; if a scalar tag appears twice, the later value replaces the earlier one.
                override fun decode(reader: ProtoReader): Session {
                    var start_date: Int? = null
                    var end_date: Int? = null
                    var goal_date: Int? = null
                    var instrument_id: String? = null
                    val events = mutableListOf<ProtoPractice.Session.Event>()
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // UINT32 values are held in a signed Int, so a wire value of
                            // 4294967295 arrives as -1, and any value above Int.MAX_VALUE is
                            // negative here.
                            1 -> start_date = ProtoAdapter.UINT32.decode(reader)
                            2 -> end_date = ProtoAdapter.UINT32.decode(reader)
                            3 -> goal_date = ProtoAdapter.UINT32.decode(reader)
                            4 -> instrument_id = ProtoAdapter.STRING.decode(reader)
                            // Every tag-5 record is decoded as a full Event, so one event missing
                            // a required field makes the whole session decode fail.
                            5 -> events.add(ProtoPractice.Session.Event.ADAPTER.decode(reader))
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // A session without tag 1 is rejected here by throwing from
                    // missingRequiredFields rather than returning a partial object.
                    return ProtoPractice.Session(
                        start_date = start_date ?: throw missingRequiredFields(start_date,
                                "start_date"),
                        end_date = end_date,
                        goal_date = goal_date,
                        instrument_id = instrument_id,
                        events = events,
                        unknownFields = unknownFields
                    )
                }

                // Keeps all scalar fields, redacts each event and clears unknownFields.
                override fun redact(value: Session): Session = value.copy(
                    events = value.events.redactElements(ProtoPractice.Session.Event.ADAPTER),
                    unknownFields = ByteString.EMPTY
                )
            }

            // Parcels carry this session as its encoded bytes through ADAPTER.
            @JvmField
            val CREATOR: Parcelable.Creator<Session> = AndroidMessage.newCreator(ADAPTER)

            private const val serialVersionUID: Long = 0L
        }

        /**
         * One timed event; timestamp and type are both required on the wire and non-null in
         * Kotlin.
         */
        class Event(
            @field:WireField(
                tag = 1,
                adapter = "com.squareup.wire.ProtoAdapter#UINT32",
                label = WireField.Label.REQUIRED
            )
            val timestamp: Int,
            @field:WireField(
                tag = 2,
                adapter = "protopractice${'$'}Session${'$'}EventType#ADAPTER",
                label = WireField.Label.REQUIRED
            )
            val type: EventType,
            unknownFields: ByteString = ByteString.EMPTY
        ) : AndroidMessage<Event, Nothing>(ADAPTER, unknownFields) {
            @Deprecated(
                message = "Shouldn't be used in Kotlin",
                level = DeprecationLevel.HIDDEN
            )
            override fun newBuilder(): Nothing = throw AssertionError()

            /**
             * Two events are equal only if timestamp, type and unrecognized bytes all match.
             */
            override fun equals(other: Any?): Boolean {
                if (other === this) return true
                if (other !is Event) return false
                return unknownFields == other.unknownFields
                        && timestamp == other.timestamp
                        && type == other.type
            }

            /**
             * Folds unknownFields, timestamp and the enum constant's hash with multiplier 37, and
             * caches the result once it is non-zero.
             */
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

            /**
             * Both fields are required, so both are always printed, for example
             * Event{timestamp=10, type=LEARN_START}.
             */
            override fun toString(): String {
                val result = mutableListOf<String>()
                result += """timestamp=$timestamp"""
                result += """type=$type"""
                return result.joinToString(prefix = "Event{", separator = ", ", postfix = "}")
            }

            fun copy(
                timestamp: Int = this.timestamp,
                type: EventType = this.type,
                unknownFields: ByteString = this.unknownFields
            ): Event = Event(timestamp, type, unknownFields)

            companion object {
                @JvmField
                val ADAPTER: ProtoAdapter<Event> = object : ProtoAdapter<Event>(
                    FieldEncoding.LENGTH_DELIMITED,
                    Event::class,
                    "type.googleapis.com/protopractice.Session.Event"
                ) {
                    // For example, timestamp 1 with PRACTICE_PAUSE costs one key byte and one
                    // varint byte per field, 4 bytes before unknownFields.size; a timestamp of 300
                    // raises this to 5.
                    override fun encodedSize(value: Event): Int {
                        var size = value.unknownFields.size
                        size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.timestamp)
                        size += ProtoPractice.Session.EventType.ADAPTER.encodedSizeWithTag(2, value.type)
                        return size
                    }

                    // Writes the timestamp first, then the enum's numeric value, then the
                    // preserved unknown bytes.
                    override fun encode(writer: ProtoWriter, value: Event) {
                        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.timestamp)
                        ProtoPractice.Session.EventType.ADAPTER.encodeWithTag(writer, 2, value.type)
                        writer.writeBytes(value.unknownFields)
                    }

                    // Reverses the order of the forward encode for the back-to-front writer.
                    override fun encode(writer: ReverseProtoWriter, value: Event) {
                        writer.writeBytes(value.unknownFields)
                        ProtoPractice.Session.EventType.ADAPTER.encodeWithTag(writer, 2, value.type)
                        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.timestamp)
                    }

                    override fun decode(reader: ProtoReader): Event {
                        var timestamp: Int? = null
                        var type: EventType? = null
                        val unknownFields = reader.forEachTag { tag ->
                            when (tag) {
                                1 -> timestamp = ProtoAdapter.UINT32.decode(reader)
                                // EventType.ADAPTER throws EnumConstantNotFoundException for any
                                // number that fromValue does not map; the catch stores that number
                                // as a varint unknown field so that re-encoding keeps it.
                                2 -> try {
                                    type = ProtoPractice.Session.EventType.ADAPTER.decode(reader)
                                } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                    // Unknown enum values are kept as unknown fields
                                    reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                                }
                                else -> reader.readUnknownField(tag)
                            }
                        }
                        // If the only type value was unrecognized, type is still null here, so the
                        // event fails the required check even though the value was kept in
                        // unknownFields.
                        return ProtoPractice.Session.Event(
                            timestamp = timestamp ?: throw missingRequiredFields(timestamp,
                                    "timestamp"),
                            type = type ?: throw missingRequiredFields(type, "type"),
                            unknownFields = unknownFields
                        )
                    }

                    // Event has no nested messages, so redaction only clears the unknown bytes.
                    override fun redact(value: Event): Event = value.copy(
                        unknownFields = ByteString.EMPTY
                    )
                }

                // Parcels carry the event as its encoded bytes through ADAPTER.
                @JvmField
                val CREATOR: Parcelable.Creator<Event> = AndroidMessage.newCreator(ADAPTER)

                private const val serialVersionUID: Long = 0L
            }
        }

        /**
         * Event kinds with fixed wire numbers 0 through 6; value is what gets written, so
         * renumbering a constant changes how every stored event decodes.
         */
        enum class EventType(
            override val value: Int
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
                    EventType::class
                ) {
                    // Delegates to fromValue; a null result is what makes the adapter report an
                    // unknown constant.
                    override fun fromValue(value: Int): EventType? = EventType.fromValue(value)
                }

                /**
                 * Maps a wire number to its constant and returns null for anything outside 0 to 6,
                 * such as 7 or -1.
                 */
                @JvmStatic
                fun fromValue(value: Int): EventType? = when (value) {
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
    }
}
