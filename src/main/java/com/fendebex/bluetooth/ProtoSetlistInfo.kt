/*
 * Carries the current song name, its index, the song total and a flag for whether this is a
 * response to a request, as one immutable message that the companion ADAPTER turns into protocol
 * buffer bytes. Both counts are Kotlin Int values written on the wire as unsigned 32-bit varints.
 * Encoding emits tags 1 to 4 and then any unknown bytes kept from decoding; decoding collects tags
 * into nullable locals and rejects input missing any of them. equals, hashCode, copy, redact and
 * the Parcelable CREATOR all rest on the same four fields plus those unknown bytes.
 */
package com.fendebex.bluetooth

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Information about the current song + position in the set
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
    /**
     * Hidden from Kotlin and always throws when called, so changed values come from copy.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unknown bytes are compared first, so equal named fields with different retained extras still
     * count as unequal.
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
     * The base class caches the result, and 0 marks it as uncomputed, so a hash that truly equals
     * 0 is simply recomputed each time. Fields are folded in with multiplier 37 in the same order
     * equals uses.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + current_song_name.hashCode()
            result = result * 37 + current_song_index.hashCode()
            result = result * 37 + total_songs.hashCode()
            result = result * 37 + is_response_to_request.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * Only the song name is sanitized; the numbers and the flag print as they are, for example
     * ProtoSetlistInfo{current_song_name=Intro, current_song_index=2, total_songs=10,
     * is_response_to_request=false}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """current_song_name=${sanitize(current_song_name)}"""
        result += "current_song_index=$current_song_index"
        result += "total_songs=$total_songs"
        result += "is_response_to_request=$is_response_to_request"
        return result.joinToString(prefix = "ProtoSetlistInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Returns a new message in which any omitted argument keeps this instance's value, including
     * the unknown-field bytes.
     */
    fun copy(
        current_song_name: String = this.current_song_name,
        current_song_index: Int = this.current_song_index,
        total_songs: Int = this.total_songs,
        is_response_to_request: Boolean = this.is_response_to_request,
        unknownFields: ByteString = this.unknownFields
    ): ProtoSetlistInfo = ProtoSetlistInfo(current_song_name, current_song_index, total_songs,
            is_response_to_request, unknownFields)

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
            // A UINT32 varint carries 7 bits per byte, so current_song_index 2 costs 1 key byte
            // plus 1 payload byte, while 300 needs 2 payload bytes for 3 in total. A negative Int
            // is treated as its unsigned 32-bit value and takes 5 payload bytes.
            override fun encodedSize(value: ProtoSetlistInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.current_song_name)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.current_song_index)
                size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.total_songs)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.is_response_to_request)
                return size
            }

            // The field order must match the reverse encoder below so that both writers produce
            // the same bytes.
            override fun encode(writer: ProtoWriter, value: ProtoSetlistInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.current_song_name)
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.current_song_index)
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.total_songs)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_response_to_request)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer builds from the end of its buffer, so unknown bytes are written
            // first and tag 1 last, which mirrors the forward order and gives the same output.
            override fun encode(writer: ReverseProtoWriter, value: ProtoSetlistInfo) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_response_to_request)
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.total_songs)
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.current_song_index)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.current_song_name)
            }

            // When a tag repeats, the later value overwrites the earlier one. Unrecognised tags
            // are kept as unknown-field bytes. UINT32 decodes into an Int, so wire values of 2^31
            // or more arrive here as negative numbers.
            override fun decode(reader: ProtoReader): ProtoSetlistInfo {
                var current_song_name: String? = null
                var current_song_index: Int? = null
                var total_songs: Int? = null
                var is_response_to_request: Boolean? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> current_song_name = ProtoAdapter.STRING.decode(reader)
                        2 -> current_song_index = ProtoAdapter.UINT32.decode(reader)
                        3 -> total_songs = ProtoAdapter.UINT32.decode(reader)
                        4 -> is_response_to_request = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Any of the four locals still null at this point throws the exception from
                // missingRequiredFields, so partial input never yields an object.
                return ProtoSetlistInfo(
                    current_song_name = current_song_name ?: throw
                            missingRequiredFields(current_song_name, "current_song_name"),
                    current_song_index = current_song_index ?: throw
                            missingRequiredFields(current_song_index,
                        "current_song_index"),
                    total_songs = total_songs ?: throw missingRequiredFields(total_songs,
                        "total_songs"),
                    is_response_to_request = is_response_to_request ?: throw
                            missingRequiredFields(is_response_to_request,
                        "is_response_to_request"),
                    unknownFields = unknownFields
                )
            }

            // No field is marked redacted, so redaction only removes the unknown-field bytes and
            // leaves the song data as it is.
            override fun redact(value: ProtoSetlistInfo): ProtoSetlistInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Parcelable support encodes and decodes through ADAPTER, so a parcel missing a required
        // field fails in the same way that decode does.
        @JvmField
        val CREATOR: Parcelable.Creator<ProtoSetlistInfo> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
