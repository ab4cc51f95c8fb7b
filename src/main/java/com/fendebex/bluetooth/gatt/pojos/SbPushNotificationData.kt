/*
 * Carries one push notification's fields, passes them between Android components as a Parcelable
 * and encodes them with ProtoNotification as an add-or-update message. When an object is built, an
 * sbUid of -1 is replaced by a checksum of the text fields taken from hashCode. writeToParcel and
 * Creator.createFromParcel must write and read the same fields in the same order. equals compares
 * more fields than hashCode covers, including the timestamp and sbUid.
 */
package com.fendebex.bluetooth.gatt.pojos

import android.os.Parcel
import android.os.Parcelable
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.StringUtils
import java.util.Date

/**
 * Push notification data that can be encoded and sent to a device
 */
data class SbPushNotificationData(
    val statusBarNotificationId: Int,
    val appName: String,
    val title: String,
    val subtitle: String,
    val body: String,
    val type: SbNotificationType,
    val category: String,
    val timestampInMillis: Long,
    var sbUid: Int = -1,        // -1 means: generate from hashCode()
    var macAddress: String? = null,
    var action1: String? = null,
    var action2: String? = null,
) : Parcelable {

    /**
     * Runs after every property is assigned, so hashCode sees the final text fields; a caller
     * cannot keep -1 as a real sbUid.
     */
    init {
        if (sbUid == -1) sbUid = hashCode()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SbPushNotificationData> = Creator()

        /**
         * Builds a sample messaging notification stamped with the current time, and its sbUid is
         * computed in init.
         */
        fun testData(): SbPushNotificationData {

            return SbPushNotificationData(
                13371337,
                "Lemon drops",
                "Sweet tart powder",
                "Lemonade",
                """Soufflé halvah gingerbread cake pudding marshmallow.
                |Lollipop chocolate souffle. Carrot cake chocolate toffee lollipop chocolate cake croissant pastry.""".trimMargin(),
                SbNotificationType.SB_PUSH_NOTIFICATION_MESSAGING,
                "Test",
                Date().time
            )
        }
    }

    class Creator : Parcelable.Creator<SbPushNotificationData> {

        /**
         * Reads fields in exactly the order writeToParcel writes them; the !! calls throw if a
         * required string is null, and valueOf throws on an unknown type name.
         */
        override fun createFromParcel(parcel: Parcel): SbPushNotificationData {

            return SbPushNotificationData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                SbNotificationType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<SbPushNotificationData?> = arrayOfNulls(size)
    }

    /**
     * @return the main status bar notification date as Date, created from timestampInMillis
     */
    fun getDate(): Date = Date(timestampInMillis)

    /**
     * @return android notification is given in ms, we need s
     */
    fun getTimestampInSeconds(): Int = (timestampInMillis / 1000).toInt()

    /**
     * Prints out the notification details
     */
    fun log(TAG: String) = SbLog.log(TAG,
        """
        |
        | 🔔 Notification: 
        |  app name:   $appName 
        |  sb type:    ${this.type.emoji()} $type 
        |  category:   $category 
        |  id:         $statusBarNotificationId 
        |  post time:  ${this.getDate()} 
        |  title:      $title 
        |  subtitle:   $subtitle 
        |  body:       $body 
        |  hashCode:   ${hashCode()}  sbUid:      ${sbUid} 
        |
        """.trimMargin()
    )

    /**
     * Hashes a newline-joined string of app name, type, category, id, title, subtitle and the body
     * passed through StringUtils.ellipsize with 20, so the timestamp, sbUid, address and actions
     * never affect the value.
     */
    override fun hashCode(): Int {

        // here we create checksum
        return "$appName \n$type \n$category \n$statusBarNotificationId \n$title \n$subtitle \n${StringUtils.ellipsize(body, 20)}".hashCode()
    }

    /**
     * Compares all fields except macAddress and the actions, sbUid included
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SbPushNotificationData

        if (statusBarNotificationId != other.statusBarNotificationId) return false
        if (appName != other.appName) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (body != other.body) return false
        if (type != other.type) return false
        if (category != other.category) return false
        // The timestamp counts here but not in hashCode, so an equal hash does not mean equal
        // objects; equal objects still hash alike, because every hashed field is compared.
        if (timestampInMillis != other.timestampInMillis) return false
        // Two objects with the same text and timestamp are unequal if one was given an explicit
        // sbUid and the other had it computed.
        if (sbUid != other.sbUid) return false

        return true
    }

    /**
     * Sends the timestamp as whole seconds; category and macAddress are not part of the encoded
     * message.
     */
    fun toAddOrUpdateByteArray(): ByteArray {

        return ProtoNotification(
            ProtoNotification.PNOperation.ADD_OR_UPDATE,
            sbUid,
            statusBarNotificationId,
            appName,
            title,
            subtitle,
            body,
            type.toProto(),  // proto test level 3: transform type to number
            getTimestampInSeconds(),
            action1,
            action2
        ).encode()
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Nullable strings are written as they are and read back with readString, so macAddress and
     * the actions survive being null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(statusBarNotificationId)
        dest.writeString(appName)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(body)
        // The type is sent as its enum name and decoded with valueOf on the other side.
        dest.writeString(type.name)
        dest.writeString(category)
        dest.writeLong(timestampInMillis)
        dest.writeInt(sbUid)
        dest.writeString(macAddress)
        dest.writeString(action1)
        dest.writeString(action2)
    }
}
