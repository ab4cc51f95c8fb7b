/*
 * Picks colours and icons that depend on the theme and applies them to an activity's system bars.
 * isSystemLight turns the stored "theme_mode" preference into light or dark, and the bar setters
 * use it to choose light or dark bar icons. resolveColor returns a colour resource id that callers
 * still pass through ContextCompat.getColor, while resolveColorInt returns the final colour value,
 * so the two results are not interchangeable.
 */
package com.fendebex.commons.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.fendebex.commons.R

object ColorsUtil {
    fun isSystemLight(context: Context): Boolean {
        // A missing preference counts as dark_theme, and any value not listed below also reads as
        // dark.
        when (SharedPreferencesUtils.getString(context, "theme_mode", "dark_theme")) {
            "light_theme" -> return true
            "dark_theme" -> return false
            // follows the system night mode
            "system_theme" -> return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
            else -> return false
        }
    }

    fun resolveColor(context: Context, attr: Int): Int {
        val outValue = TypedValue()
        val didResolve = context.theme.resolveAttribute(attr, outValue, true)
        // A zero resourceId means the attribute held an inline value rather than a reference, so
        // the black colour id is returned instead.
        if (didResolve && outValue.resourceId != 0) {
            return outValue.resourceId
        }
        return android.R.color.black
    }

    /**
     * This is more robust version of resolve color as it makes sure to return color integer based on resolved param and it's type
     */
    fun resolveColorInt(context: Context, attr: Int): Int {
        val outValue = TypedValue()
        val didResolve = context.theme.resolveAttribute(attr, outValue, true)
        if(didResolve) {
            if(outValue.resourceId != 0) {
                return ContextCompat.getColor(context, outValue.resourceId)
            } else if(outValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                return outValue.data
            }
        }
        // This is the fallback when the attribute is missing or is neither a colour reference nor
        // a literal colour.
        return ContextCompat.getColor(context, android.R.color.black)
    }

    fun getFreeBadgeIcon(context: Context): Int {
        return if (isSystemLight(context)) {
            R.drawable.ic_badge_free
        } else {
            R.drawable.ic_badge_free_dark
        }
    }

    fun getExpiredDealsValidationTextColor(context: Context): Int {
        return resolveColor(context, R.attr.redThemed);
    }

    /**
     *
     * Set bottom navigation indicator within Shop Tabs
     */
    fun setShopBottomNavigationIndicator(context: Activity) {
        val colorResource = resolveColor(context, R.attr.neutral200);
        context.window.navigationBarColor = ContextCompat.getColor(context, colorResource);
    }

    fun setDetailsScreenBottomNavigationIndicator(context: Activity) {
        val colorResource = resolveColor(context, R.attr.neutral100);
        context.window.navigationBarColor = ContextCompat.getColor(context, colorResource);
    }

    fun setBottomNavigationIndicator(context: Activity) {
        val colorResource = resolveColor(context, R.attr.neutral200);
        context.window.navigationBarColor = ContextCompat.getColor(context, colorResource);
        // Unlike the two setters above, this one also sets the bar icon appearance to match the
        // theme.
        setBottomNavigationIconsTheme(context)
    }

    /** The theme's blue as a colour resource id (for setBackgroundResource). */
    fun getThemedBlueColor(context: Context): Int {
        return resolveColor(context, R.attr.blueThemed)
    }

    /** The theme's blue as a "#AARRGGBB" string (for Color.parseColor). */
    fun getThemedBlueResource(context: Context): String {
        // %08X prints the colour as unsigned hex, so opaque white (-1) becomes "#FFFFFFFF".
        return String.format("#%08X", resolveColorInt(context, R.attr.blueThemed))
    }

    fun getThemedFourthColor(context: Context): Int {
        return resolveColor(context, R.attr.neutral800);
    }

    /**
     *
     * Get indiegogo asset
     */
    fun getCoreTwoIndiegogoText(context: Context): Int {
        // Returns the same drawable for every context and theme.
        return R.drawable.ic_indiegg;
    }

    /**
     * Set navigation and status bar icons to match the theme
     */
    fun setBottomNavigationIconsTheme(context: Activity) {
        val isSystemLight = isSystemLight(context)
        // Failures are logged and not rethrown.
        try {
            WindowInsetsControllerCompat(context.window, context.window.decorView).isAppearanceLightNavigationBars = isSystemLight
            WindowInsetsControllerCompat(context.window, context.window.decorView).isAppearanceLightStatusBars = isSystemLight
        } catch (e: Exception) {
            e.localizedMessage?.let { Log.d("ColorsUtil", it) }
        }
    }

    /**
     * Sets the proper status /navigation bar color and icon color.
     */
    fun setSystemBarsTheme(activity: Activity) {
        val isSystemLight = isSystemLight(activity)
        // Both bars take the theme's window background colour. This expects windowBackground to
        // resolve to a colour resource id, since getColor is applied to it.
        val colorResource = resolveColor(activity, android.R.attr.windowBackground);
        val windowBgColor = ContextCompat.getColor(activity, colorResource);
        activity.window.apply {
            statusBarColor = windowBgColor
            navigationBarColor = windowBgColor
            // set status bar icons to dark on light theme
            try {
                WindowInsetsControllerCompat(this, decorView).apply {
                    isAppearanceLightStatusBars = isSystemLight
                    isAppearanceLightNavigationBars = isSystemLight
                }
            } catch (e: Exception) {
                Log.d("ColorsUtil", "couldn't set system bar icons theme: " + e.localizedMessage)
            }
        }
    }
}
