/*
 * A radio-button row model that can be put into a Bundle. writeToParcel writes id, title and
 * isSelected in that order, and the Parcel constructor reads them back in the same order.
 * isSelected is an Int flag where 1 means checked, and it defaults to 0.
 */
package com.fendebex.pulse.utilities.dialogs

import android.os.Parcel
import android.os.Parcelable

data class DialogRadioButtonItem(
    // to uniquely identify radio buttons
    val id: Int,
    val title: String,
    var isSelected: Int = 0
) : Parcelable {

    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        title = parcel.readString()!!,
        isSelected = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeInt(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DialogRadioButtonItem> {
        override fun createFromParcel(parcel: Parcel): DialogRadioButtonItem {
            return DialogRadioButtonItem(parcel)
        }

        override fun newArray(size: Int): Array<DialogRadioButtonItem?> {
            return arrayOfNulls(size)
        }
    }
}
