package com.fendebex.home.v4.utils

import android.content.Context
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SharedPreferencesUtils

/**
 * Plus status as the home screen reads it: the stored "is_plus_user" flag that the subscription
 * code keeps up to date.
 */
fun isPlusUserForHomeV4(context: Context?): Boolean =
    SharedPreferencesUtils.getBoolean(context, "is_plus_user", false)

/**
 * Whether the user owns a wearable, which lets a non-Plus user unlock the home customization.
 */
fun isWearableUserForCustomization(context: Context?): Boolean =
    ParseUtils().isAnyWearableUserFlag(context)

/**
 * Plus users can always customize the home; a wearable owner can once the unlock banner was used.
 */
fun canCustomizeHome(isPlusUser: Boolean, isWearableUser: Boolean, isUnlocked: Boolean): Boolean =
    isPlusUser || (isWearableUser && isUnlocked)
