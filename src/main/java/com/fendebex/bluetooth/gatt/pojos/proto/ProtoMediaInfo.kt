/*
 * Holds a media playback snapshot (play state plus artist, album and track names) as a Wire proto2
 * message that can be serialized, parsed and sent through Android parcels. All byte conversion
 * goes through the companion ADAPTER: encode writes tags 1–4 and then any preserved unknown bytes,
 * and decode rebuilds an instance, failing if any of the four required tags is absent. CREATOR
 * reuses ADAPTER, so a parcel carries the same proto bytes. Instances are immutable, so copy is
 * the way to change a field.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Immutable message with four required fields. unknownFields keeps bytes for tags this class does
 * not recognize, so re-encoding a parsed message passes them through unchanged.
 */
class ProtoMediaInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.REQUIRED
    )
    val is_playing: Boolean,
    /** Required **/
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    val artist_name: String,
    /** Required **/
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    val album_name: String,
    /** Required **/
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    val track_name: String,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoMediaInfo, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * The message is declared with a Nothing builder type, so no builder exists and this always
     * throws. Use the constructor or copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // Compares unknownFields as well, so two messages with the same four values but different
        // unrecognized bytes are not equal.
        return other is ProtoMediaInfo && unknownFields == other.unknownFields
                && is_playing == other.is_playing
                && artist_name == other.artist_name
                && album_name == other.album_name
                && track_name == other.track_name
    }

    override fun hashCode(): Int {
        // Uses the base class's cached hashCode field, where 0 means not yet computed. A hash that
        // really works out to 0 is recomputed on every call, which is harmless because the fields
        // never change.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 and adds the next field's hash, in
            // declaration order, matching the field order that equals checks.
            result = result * 37 + is_playing.hashCode()
            result = result * 37 + artist_name.hashCode()
            result = result * 37 + album_name.hashCode()
            result = result * 37 + track_name.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "is_playing=$is_playing"
        // String values go through Wire's sanitize while the boolean is printed as is.
        // unknownFields are never printed.
        result += """artist_name=${sanitize(artist_name)}"""
        result += """album_name=${sanitize(album_name)}"""
        result += """track_name=${sanitize(track_name)}"""
        return result.joinToString(
            separator = ", ",
            prefix = "ProtoMediaInfo{",
            postfix = "}"
        )
    }

    /**
     * Each argument defaults to the current value, so copy(is_playing = false) changes only the
     * play state and keeps the unknown bytes.
     */
    fun copy(
        is_playing: Boolean = this.is_playing,
        artist_name: String = this.artist_name,
        album_name: String = this.album_name,
        track_name: String = this.track_name,
        unknownFields: ByteString = this.unknownFields
    ): ProtoMediaInfo = ProtoMediaInfo(is_playing, artist_name, album_name, track_name, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ProtoMediaInfo> = object : ProtoAdapter<ProtoMediaInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            ProtoMediaInfo::class,
            "type.googleapis.com/ProtoMediaInfo"
        ) {
            // Adds tag-plus-value sizes for all four fields. Required fields are always counted,
            // even false or empty, so is_playing=true with artist "ABC" costs 2 bytes for tag 1
            // and 5 bytes for tag 2 (tag, length, 3 chars).
            override fun encodedSize(value: ProtoMediaInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.is_playing)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.artist_name)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.album_name)
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.track_name)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ProtoMediaInfo) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.is_playing)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.artist_name)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.album_name)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.track_name)
                // Unknown bytes are appended after the known fields, as they were collected during
                // decode.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ProtoMediaInfo {
                var is_playing: Boolean? = null
                var artist_name: String? = null
                var album_name: String? = null
                var track_name: String? = null
                // forEachTag loops over every tag in the input and returns the bytes captured by
                // readUnknownField. If a known tag repeats, the last value read wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> is_playing = ProtoAdapter.BOOL.decode(reader)
                        2 -> artist_name = ProtoAdapter.STRING.decode(reader)
                        3 -> album_name = ProtoAdapter.STRING.decode(reader)
                        4 -> track_name = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Each required field that stays null after the loop causes missingRequiredFields
                // to throw. The first null in this order (is_playing, artist_name, album_name,
                // track_name) is the one reported.
                return ProtoMediaInfo(
                    is_playing = is_playing ?: throw missingRequiredFields(
                        is_playing,
                        "is_playing"
                    ),
                    artist_name = artist_name ?: throw missingRequiredFields(
                        artist_name,
                        "artist_name"
                    ),
                    album_name = album_name ?: throw missingRequiredFields(
                        album_name,
                        "album_name"
                    ),
                    track_name = track_name ?: throw missingRequiredFields(
                        track_name,
                        "track_name"
                    ),
                    unknownFields = unknownFields
                )
            }

            // No field here is marked for redaction, so redact only clears unknownFields and keeps
            // all four values.
            override fun redact(value: ProtoMediaInfo): ProtoMediaInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Parcels are written and read through ADAPTER, so a parcelled instance goes through the
        // same required-field checks on decode.
        @JvmField
        val CREATOR: Parcelable.Creator<ProtoMediaInfo> = AndroidMessage.newCreator(ADAPTER)
    }
}
