/*
 * Holds one streak record as a Wire protobuf message with eight required fields, two optional
 * numbers and a repeated list of booleans, and converts it to and from protobuf bytes and Android
 * parcels. Bytes come in through ADAPTER.decode, which gathers each tag into a local and then
 * calls the constructor. Bytes go out through encodedSize and either encode overload. Instances
 * are immutable and are changed through copy. Equality and hashing cover every field plus the
 * unknown-field bytes.
 */
package com.fendebex.bluetooth.gatt.pojos.proto

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

/**
 * This message represents streak performance.
 */
@Suppress("UNCHECKED_CAST", "UNCHECKED_CAST", "UNCHECKED_CAST")
class ProtoStreak(
   @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.REQUIRED)
   val streak_goal: Int,

   @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT32")
   val streak_weeks: Int? = null,

   @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#UINT32")
   val streak_days: Int? = null,

   @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.REQUIRED)
   val weekly_goal_achieved: Boolean,

   @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.REQUIRED)
   val is_previous_week_connected: Boolean,

   @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.REQUIRED)
   val missing_days: Int,

   @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.REPEATED)
   val days: List<Boolean> = emptyList(),

   @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.REQUIRED)
   val longest_weekly_streak: Int,

   @field:WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.REQUIRED)
   val longest_daily_streak: Int,

   @field:WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.REQUIRED)
   val last_session_timestamp: Int,

   @field:WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.REQUIRED)
   val update_timestamp: Int,
   unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ProtoStreak, Nothing>(ADAPTER, unknownFields) {

  // Hidden from Kotlin because the builder type is Nothing, so Kotlin code changes values through
  // copy; a Java caller that still reaches newBuilder gets an AssertionError, as there is no
  // builder to return.
  @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw AssertionError()

  // Two messages are equal only when every field matches, unknownFields included, so messages with
  // the same known values but different extra tags compare unequal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProtoStreak) return false
    if (unknownFields != other.unknownFields) return false
    if (streak_goal != other.streak_goal) return false
    if (streak_weeks != other.streak_weeks) return false
    if (streak_days != other.streak_days) return false
    if (weekly_goal_achieved != other.weekly_goal_achieved) return false
    if (is_previous_week_connected != other.is_previous_week_connected) return false
    if (missing_days != other.missing_days) return false
    // Uses list equality, so both order and length of days count: [true, false] differs from
    // [false, true].
    if (days != other.days) return false
    if (longest_weekly_streak != other.longest_weekly_streak) return false
    if (longest_daily_streak != other.longest_daily_streak) return false
    if (last_session_timestamp != other.last_session_timestamp) return false
    if (update_timestamp != other.update_timestamp) return false
    return true
  }

  // Caches the result in the inherited hashCode field and runs the 37-multiplier chain only while
  // that field holds 0, so a message whose real hash is 0 is recomputed on every call.
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + streak_goal.hashCode()
      // An absent optional adds 0, the same as a present value of 0; equals still tells the two
      // apart.
      result = result * 37 + (streak_weeks?.hashCode() ?: 0)
      result = result * 37 + (streak_days?.hashCode() ?: 0)
      result = result * 37 + weekly_goal_achieved.hashCode()
      result = result * 37 + is_previous_week_connected.hashCode()
      result = result * 37 + missing_days.hashCode()
      result = result * 37 + days.hashCode()
      result = result * 37 + longest_weekly_streak.hashCode()
      result = result * 37 + longest_daily_streak.hashCode()
      result = result * 37 + last_session_timestamp.hashCode()
      result = result * 37 + update_timestamp.hashCode()
      hashCode = result
    }
    return result
  }

  // Builds a debug string such as ProtoStreak{streak_goal=3, weekly_goal_achieved=true, ...};
  // unknownFields never appears in it.
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """streak_goal=$streak_goal"""
    // Unset optionals are left out rather than printed as null.
    if (streak_weeks != null) result += """streak_weeks=$streak_weeks"""
    if (streak_days != null) result += """streak_days=$streak_days"""
    result += """weekly_goal_achieved=$weekly_goal_achieved"""
    result += """is_previous_week_connected=$is_previous_week_connected"""
    result += """missing_days=$missing_days"""
    // An empty days list is left out entirely.
    if (days.isNotEmpty()) result += """days=$days"""
    result += """longest_weekly_streak=$longest_weekly_streak"""
    result += """longest_daily_streak=$longest_daily_streak"""
    result += """last_session_timestamp=$last_session_timestamp"""
    result += """update_timestamp=$update_timestamp"""
    return result.joinToString(prefix = "ProtoStreak{", separator = ", ", postfix = "}")
  }

  // Returns a new message that takes the named arguments given and copies the rest from this one;
  // redact relies on it to drop unknownFields.
  fun copy(
     streak_goal: Int = this.streak_goal,
     streak_weeks: Int? = this.streak_weeks,
     streak_days: Int? = this.streak_days,
     weekly_goal_achieved: Boolean = this.weekly_goal_achieved,
     is_previous_week_connected: Boolean = this.is_previous_week_connected,
     missing_days: Int = this.missing_days,
     days: List<Boolean> = this.days,
     longest_weekly_streak: Int = this.longest_weekly_streak,
     longest_daily_streak: Int = this.longest_daily_streak,
     last_session_timestamp: Int = this.last_session_timestamp,
     update_timestamp: Int = this.update_timestamp,
     unknownFields: ByteString = this.unknownFields
  ): ProtoStreak = ProtoStreak(streak_goal, streak_weeks, streak_days, weekly_goal_achieved,
      is_previous_week_connected, missing_days, days, longest_weekly_streak, longest_daily_streak,
      last_session_timestamp, update_timestamp, unknownFields)

  // Holds the codec, the parcel factory and the serialization id shared by every instance.
  companion object {
    // The adapter behind both serialization paths: the class header passes it to the base class,
    // and CREATOR wraps it for parcels.
    @JvmField
    val ADAPTER: ProtoAdapter<ProtoStreak> = object :
        ProtoAdapter<ProtoStreak>(
      FieldEncoding.LENGTH_DELIMITED,
      ProtoStreak::class, 
      "type.googleapis.com/ProtoStreak"
    ) {
      // Sums the bytes that encode will write: the unknown-field bytes plus each tagged field,
      // with a null optional adding 0. For example, streak_goal = 5 costs 2 bytes (1 tag byte and
      // 1 varint byte) and 300 costs 3, while days = [true, false] costs 4 because each element
      // carries its own tag.
      override fun encodedSize(value: ProtoStreak): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.streak_goal)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.streak_weeks)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.streak_days)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.weekly_goal_achieved)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.is_previous_week_connected)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(6, value.missing_days)
        size += ProtoAdapter.BOOL.asRepeated().encodedSizeWithTag(7, value.days)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(8, value.longest_weekly_streak)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(9, value.longest_daily_streak)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(10, value.last_session_timestamp)
        size += ProtoAdapter.UINT32.encodedSizeWithTag(11, value.update_timestamp)
        return size
      }

      // Writes the fields in ascending tag order, skipping null optionals and writing nothing for
      // an empty days list. It then appends the unknown bytes, so extra tags read earlier survive
      // a decode and encode round trip.
      override fun encode(writer: ProtoWriter, value: ProtoStreak) {
        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.streak_goal)
        ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.streak_weeks)
        ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.streak_days)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.weekly_goal_achieved)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.is_previous_week_connected)
        ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.missing_days)
        ProtoAdapter.BOOL.asRepeated().encodeWithTag(writer, 7, value.days)
        ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.longest_weekly_streak)
        ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.longest_daily_streak)
        ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.last_session_timestamp)
        ProtoAdapter.UINT32.encodeWithTag(writer, 11, value.update_timestamp)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so the calls run backwards, unknown
      // bytes first and then tag 11 down to tag 1. This yields the same byte order as the forward
      // encode, and reordering the calls would change the output.
      override fun encode(writer: ReverseProtoWriter, value: ProtoStreak) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.UINT32.encodeWithTag(writer, 11, value.update_timestamp)
        ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.last_session_timestamp)
        ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.longest_daily_streak)
        ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.longest_weekly_streak)
        ProtoAdapter.BOOL.asRepeated().encodeWithTag(writer, 7, value.days)
        ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.missing_days)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.is_previous_week_connected)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.weekly_goal_achieved)
        ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.streak_days)
        ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.streak_weeks)
        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.streak_goal)
      }

      // Accepts tags in any order; when a non-repeated tag appears twice, the later value
      // overwrites the earlier one.
      override fun decode(reader: ProtoReader): ProtoStreak {
        var streak_goal: Int? = null
        var streak_weeks: Int? = null
        var streak_days: Int? = null
        var weekly_goal_achieved: Boolean? = null
        var is_previous_week_connected: Boolean? = null
        var missing_days: Int? = null
        // Each tag-7 entry is appended here, so days keeps the order in which its elements arrived
        // and stays empty when tag 7 is absent.
        val days = mutableListOf<Boolean>()
        var longest_weekly_streak: Int? = null
        var longest_daily_streak: Int? = null
        var last_session_timestamp: Int? = null
        var update_timestamp: Int? = null
        // forEachTag loops over the whole message and returns the bytes of every tag passed to
        // readUnknownField, and these become unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> streak_goal = ProtoAdapter.UINT32.decode(reader)
            2 -> streak_weeks = ProtoAdapter.UINT32.decode(reader)
            3 -> streak_days = ProtoAdapter.UINT32.decode(reader)
            4 -> weekly_goal_achieved = ProtoAdapter.BOOL.decode(reader)
            5 -> is_previous_week_connected = ProtoAdapter.BOOL.decode(reader)
            6 -> missing_days = ProtoAdapter.UINT32.decode(reader)
            7 -> days.add(ProtoAdapter.BOOL.decode(reader))
            8 -> longest_weekly_streak = ProtoAdapter.UINT32.decode(reader)
            9 -> longest_daily_streak = ProtoAdapter.UINT32.decode(reader)
            10 -> last_session_timestamp = ProtoAdapter.UINT32.decode(reader)
            11 -> update_timestamp = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // A required field that is still null throws through missingRequiredFields. The checks run
        // in argument order, so the first missing field, starting from streak_goal, is the one
        // reported. Because UINT32 maps to Int, a wire value of 2^31 or more arrives as a negative
        // number.
        return ProtoStreak(
          streak_goal = streak_goal ?: throw missingRequiredFields(streak_goal, "streak_goal"),
          streak_weeks = streak_weeks,
          streak_days = streak_days,
          weekly_goal_achieved = weekly_goal_achieved ?: throw missingRequiredFields(weekly_goal_achieved, "weekly_goal_achieved"),
          is_previous_week_connected = is_previous_week_connected ?: throw missingRequiredFields(is_previous_week_connected, "is_previous_week_connected"),
          missing_days = missing_days ?: throw missingRequiredFields(missing_days, "missing_days"),
          days = days,
          longest_weekly_streak = longest_weekly_streak ?: throw missingRequiredFields(longest_weekly_streak, "longest_weekly_streak"),
          longest_daily_streak = longest_daily_streak ?: throw missingRequiredFields(longest_daily_streak, "longest_daily_streak"),
          last_session_timestamp = last_session_timestamp ?: throw missingRequiredFields(last_session_timestamp, "last_session_timestamp"),
          update_timestamp = update_timestamp ?: throw missingRequiredFields(update_timestamp, "update_timestamp"),
          unknownFields = unknownFields
        )
      }

      // Strips only unknownFields; no field here is marked as redacted, so every known value, the
      // timestamps included, is kept.
      override fun redact(value: ProtoStreak): ProtoStreak = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // Parcels a message by encoding it with ADAPTER and rebuilds it by decoding, so the
    // required-field checks in decode also apply when unparceling.
    @JvmField
    val CREATOR: Parcelable.Creator<ProtoStreak> = AndroidMessage.newCreator(ADAPTER)

    // Fixed serialVersionUID for Java serialization of the message.
    private const val serialVersionUID: Long = 0L
  }
}
