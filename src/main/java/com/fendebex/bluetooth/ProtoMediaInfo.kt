/*
 * Holds one snapshot of media state made of four required values, and turns it into protocol
 * buffer bytes and back through the companion ADAPTER. Encoding writes tags 1 to 4 and then any
 * unknown bytes kept from an earlier decode, so fields this build does not recognise survive a
 * round trip. Decoding gathers each tag into a nullable local and only then builds the object,
 * failing if any required field never appeared. Equality, hashing, copy, redact and the Parcelable
 * CREATOR all work on the same four fields plus those unknown-field bytes.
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
 * Information about the current media (playing state, artist, album, track name)
 */
class ProtoMediaInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0
    )
    val is_playing: Boolean,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1
    )
    val artist_name: String,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 2
    )
    val album_name: String,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 3
    )
    val track_name: String,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoMediaInfo, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin callers and always throws when reached, so changed values are built with
     * copy instead.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unknown-field bytes count too, so two messages whose named fields match but that carried
     * different extra bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ProtoMediaInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (is_playing != other.is_playing) return false
        if (artist_name != other.artist_name) return false
        if (album_name != other.album_name) return false
        if (track_name != other.track_name) return false
        return true
    }

    /**
     * The hash is cached in the base class, with 0 meaning not yet computed; a message whose hash
     * really works out to 0 is recomputed on each call and gives the same value. Fields are folded
     * in with multiplier 37 in the same order equals checks them.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + is_playing.hashCode()
            result = result * 37 + artist_name.hashCode()
            result = result * 37 + album_name.hashCode()
            result = result * 37 + track_name.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * String fields pass through sanitize so their text cannot break the comma-and-brace layout;
     * for example a playing track yields ProtoMediaInfo{is_playing=true, artist_name=A,
     * album_name=B, track_name=C}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "is_playing=$is_playing"
        result += """artist_name=${sanitize(artist_name)}"""
        result += """album_name=${sanitize(album_name)}"""
        result += """track_name=${sanitize(track_name)}"""
        return result.joinToString(prefix = "ProtoMediaInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Builds a new message; any argument left out keeps this instance's value, unknown-field bytes
     * included.
     */
    fun copy(
        is_playing: Boolean = this.is_playing,
        artist_name: String = this.artist_name,
        album_name: String = this.album_name,
        track_name: String = this.track_name,
        unknownFields: ByteString = this.unknownFields
    ): ProtoMediaInfo = ProtoMediaInfo(is_playing, artist_name, album_name, track_name,
            unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProtoMediaInfo> = object : ProtoAdapter<ProtoMediaInfo>(
                FieldEncoding.LENGTH_DELIMITED, 
                ProtoMediaInfo::class, 
                "type.googleapis.com/ProtoMediaInfo", 
                Syntax.PROTO_2, 
                null, 
                "com/fendebex/bluetooth/ProtoMediaInfo.proto"
            ) {
            // Sums one tag key plus payload per field on top of the unknown bytes; for example
            // is_playing costs 2 bytes (key and one-byte value) and an artist_name of "abc" costs
            // 5 (key, one-byte length, three bytes of text).
            override fun encodedSize(value: ProtoMediaInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.is_playing)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.artist_name)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.album_name)
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.track_name)
                return size
            }

            // The field order here must mirror the reverse writer below so that both paths produce
            // the same bytes.
            override fun encode(writer: ProtoWriter, value: ProtoMediaInfo) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.is_playing)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.artist_name)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.album_name)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.track_name)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so the steps run in the opposite
            // order to the forward encode: unknown bytes first and tag 1 last, which yields
            // identical output.
            override fun encode(writer: ReverseProtoWriter, value: ProtoMediaInfo) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.track_name)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.album_name)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.artist_name)
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.is_playing)
            }

            // A tag that repeats in the input just overwrites the earlier value, so the last
            // occurrence wins. Tags outside 1 to 4 are kept by the reader and returned as the
            // unknown-field bytes.
            override fun decode(reader: ProtoReader): ProtoMediaInfo {
                var is_playing: Boolean? = null
                var artist_name: String? = null
                var album_name: String? = null
                var track_name: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> is_playing = ProtoAdapter.BOOL.decode(reader)
                        2 -> artist_name = ProtoAdapter.STRING.decode(reader)
                        3 -> album_name = ProtoAdapter.STRING.decode(reader)
                        4 -> track_name = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Any required field still null after the loop throws the exception built by
                // missingRequiredFields, so input that lacks one of the four tags never becomes an
                // object.
                return ProtoMediaInfo(
                    is_playing = is_playing ?: throw missingRequiredFields(is_playing,
                        "is_playing"),
                    artist_name = artist_name ?: throw missingRequiredFields(artist_name,
                        "artist_name"),
                    album_name = album_name ?: throw missingRequiredFields(album_name,
                        "album_name"),
                    track_name = track_name ?: throw missingRequiredFields(track_name,
                        "track_name"),
                    unknownFields = unknownFields
                )
            }

            // No field is marked redacted, so redaction only drops the unknown-field bytes and
            // keeps all four values.
            override fun redact(value: ProtoMediaInfo): ProtoMediaInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Parcelable support moves the message through ADAPTER's encode and decode, so the rules
        // for required and unknown fields apply to parcels as well.
        @JvmField
        val CREATOR: Parcelable.Creator<ProtoMediaInfo> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
