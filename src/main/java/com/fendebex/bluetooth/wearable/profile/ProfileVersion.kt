/*
 * A three-part version whose components cannot be negative. Versions order by major, then minor,
 * then patch, and print as dotted text.
 */
package com.fendebex.bluetooth.wearable.profile

import kotlin.comparisons.compareValuesBy

data class ProfileVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
) : Comparable<ProfileVersion> {
    init {
        require(major >= 0 && minor >= 0 && patch >= 0) {
            "Profile version components cannot be negative."
        }
    }

    /**
     * Components compare as numbers, so 1.10.0 is greater than 1.9.5 because a minor of 10 beats
     * 9.
     */
    override fun compareTo(other: ProfileVersion): Int =
        compareValuesBy(this, other, ProfileVersion::major, ProfileVersion::minor, ProfileVersion::patch)

    override fun toString(): String = "$major.$minor.$patch"
}
