/*
 * Defines an immutable proto2 message holding a song name, two unsigned counters, a request flag,
 * and any fields it does not recognise. The companion ADAPTER converts instances to and from
 * protobuf bytes. Encoding writes tags 1 to 4 and then the retained unknown bytes. Decoding
 * gathers tags into nullable locals and builds the message only when all four are present.
 * Equality, hashing and copy all include unknownFields, so fields with other tags survive a
 * decode, copy and re-encode round trip, and CREATOR reuses the same adapter for Android Parcels.
 */
package com.fendebex.bluetooth.gatt.pojos.proto

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.missingRequiredFields
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * All four fields are required, and the two UINT32 fields are held in signed Kotlin Ints, so wire
 * values of 2^31 or more appear here as negative numbers.
 */
class ProtoSetlistInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0
    )
    val current_song_name: String,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1
    )
    val current_song_index: Int,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.REQUIRED,
        schemaIndex = 2
    )
    val total_songs: Int,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.REQUIRED,
        schemaIndex = 3
    )
    val is_response_to_request: Boolean,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoSetlistInfo, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; instances are built through the constructor or copy instead of a builder.
     */
    override fun newBuilder(): Nothing =
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares unknownFields first, so two messages whose four fields match but which carried
     * different unrecognised bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProtoSetlistInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (current_song_name != other.current_song_name) return false
        if (current_song_index != other.current_song_index) return false
        if (total_songs != other.total_songs) return false
        if (is_response_to_request != other.is_response_to_request) return false
        return true
    }

    /**
     * Caches the hash in the base class field, using 0 to mean "not yet computed"; a hash that
     * really is 0 is therefore recomputed on every call.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 before adding the next field, so swapping two equal-typed
            // values such as index and total usually changes the hash.
            result = result * 37 + current_song_name.hashCode()
            result = result * 37 + current_song_index.hashCode()
            result = result * 37 + total_songs.hashCode()
            result = result * 37 + is_response_to_request.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * Unknown fields are left out of the text, so two unequal messages can print the same way.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        // The song name passes through sanitize so that separator characters inside it cannot be
        // confused with the list formatting.
        result += "current_song_name=${sanitize(current_song_name)}"
        result += "current_song_index=$current_song_index"
        result += "total_songs=$total_songs"
        result += "is_response_to_request=$is_response_to_request"
        return result.joinToString(prefix = "ProtoSetlistInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Returns a new instance and leaves this one unchanged; any parameter not passed keeps the
     * current value, including the unknown bytes.
     */
    fun copy(
        current_song_name: String = this.current_song_name,
        current_song_index: Int = this.current_song_index,
        total_songs: Int = this.total_songs,
        is_response_to_request: Boolean = this.is_response_to_request,
        unknownFields: ByteString = this.unknownFields
    ): ProtoSetlistInfo = ProtoSetlistInfo(
        current_song_name = current_song_name,
        current_song_index = current_song_index,
        total_songs = total_songs,
        is_response_to_request = is_response_to_request,
        unknownFields = unknownFields
    )

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProtoSetlistInfo> = object : ProtoAdapter<ProtoSetlistInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            ProtoSetlistInfo::class,
            "type.googleapis.com/ProtoSetlistInfo",
            Syntax.PROTO_2,
            null,
            "com/fendebex/bluetooth/setlist.proto"
        ) {
            // Sums the tagged size of each field plus the raw unknown bytes. For example, with the
            // name "Intro", index 5, total 12 and true, the sizes are 7 (tag, length, five bytes),
            // 2, 2 and 2, which gives 13.
            override fun encodedSize(value: ProtoSetlistInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.current_song_name)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.current_song_index)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.total_songs)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.is_response_to_request)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ProtoSetlistInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.current_song_name)
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.current_song_index)
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.total_songs)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_response_to_request)
                // Unknown bytes are appended after the known fields exactly as they were read,
                // without being parsed.
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end backwards, so the fields are
            // written in reverse order to produce the same byte layout as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: ProtoSetlistInfo) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_response_to_request)
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.total_songs)
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.current_song_index)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.current_song_name)
            }

            // If a tag appears more than once, the later value overwrites the earlier one. A
            // required tag that never appears leaves its local null.
            override fun decode(reader: ProtoReader): ProtoSetlistInfo {
                var current_song_name: String? = null
                var current_song_index: Int? = null
                var total_songs: Int? = null
                var is_response_to_request: Boolean? = null
                // forEachTag runs the block once for each field in the message and returns the
                // bytes that readUnknownField collected for tags other than 1 to 4.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> current_song_name = ProtoAdapter.STRING.decode(reader)
                        2 -> current_song_index = ProtoAdapter.UINT32.decode(reader)
                        3 -> total_songs = ProtoAdapter.UINT32.decode(reader)
                        4 -> is_response_to_request = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Each elvis branch throws through missingRequiredFields when that field never
                // arrived, so no message is built from partial input.
                return ProtoSetlistInfo(
                    current_song_name = current_song_name
                        ?: throw missingRequiredFields(
                            current_song_name,
                            "current_song_name"
                        ),
                    current_song_index = current_song_index
                        ?: throw missingRequiredFields(
                            current_song_index,
                            "current_song_index"
                        ),
                    total_songs = total_songs ?: throw missingRequiredFields(
                        total_songs,
                        "total_songs"
                    ),
                    is_response_to_request = is_response_to_request
                        ?: throw missingRequiredFields(
                            is_response_to_request,
                            "is_response_to_request"
                        ),
                    unknownFields = unknownFields
                )
            }

            // Because no field here is marked as redacted, redaction only discards the unknown
            // bytes and keeps all four values.
            override fun redact(value: ProtoSetlistInfo): ProtoSetlistInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L

        // Parcel writing and reading go through ADAPTER, so a parcelled message follows the same
        // required-field rules as decode.
        @JvmField
        val CREATOR: Parcelable.Creator<ProtoSetlistInfo> = AndroidMessage.newCreator(ADAPTER)
    }
}
