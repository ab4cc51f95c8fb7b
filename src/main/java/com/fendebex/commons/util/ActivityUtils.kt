package com.fendebex.commons.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * False for a null activity, and before Nougat it never reads isInMultiWindowMode, which needs API
 * 24.
 */
fun Activity?.isInSplitScreenMode() =
        VersionUtils.isNougatOrUp() && this?.isInMultiWindowMode ?: false

/**
 * FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first. Otherwise
 * fullscreen would not take effect.
 */
fun Activity?.makeFullscreen() {
    this?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    this?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
}

/**
 * Mirror of makeFullscreen: FULLSCREEN is dropped and FORCE_NOT_FULLSCREEN set, so any leftover
 * fullscreen flag is overridden.
 */
fun Activity?.cancelFullscreen() {
    this?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    this?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
    )

}

/**
 * A null view does nothing. The view is made focusable first because requestFocus fails on a view
 * that cannot take focus.
 */
fun AppCompatActivity?.showSoftKeyboard(view: View?) {
    view?.run {
        isFocusable = true
        requestFocus()

        val imm = this@showSoftKeyboard?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
    }
}

/**
 * Does nothing without a focused view, because hiding needs that view's window token.
 */
fun AppCompatActivity?.hideSoftKeyboard(){
    if(this != null && currentFocus != null){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.windowToken?.let { imm.hideSoftInputFromWindow(it, 0) }
    }
}

/**
 * Only acts on an AppCompatActivity with a support action bar. A null title hides the title bar
 * text instead of setting it.
 */
fun Activity?.setupToolbar(homeEnabled: Boolean, title: String?) {
    (this as? AppCompatActivity)?.supportActionBar?.let {
        it.setDisplayHomeAsUpEnabled(homeEnabled)
        if (title != null) {
            it.title = title
        } else {
            it.setDisplayShowTitleEnabled(false)
        }
    }
}

/**
 * The "package" URI opens this app's own details page. NEW_TASK lets the settings screen run in
 * its own task.
 */
fun Activity?.navigateToAppSettingsInOs() {
    this?.let {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", it.packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        it.startActivity(intent)
    }
}

/**
 * Switch to edge to edge or not ....
 * @param enabled Indicate if edge to edge mode should be enabled or default mode did
 * @param includeNav dictate that not only the status bar should be made fully transparent but also the navigation buttons
 * @param lightStatusBars Set the status bar icons to become light or dark ( if possible on platform )
 * @param lightNavBars Set the navigation bar icons to become light or dark ( if possible on platform )
 */
fun Activity.setEdgeToEdge(enabled: Boolean, includeNav: Boolean = true, lightStatusBars:Boolean? = null, lightNavBars: Boolean? = null) {

    // the window always draws the system bar backgrounds
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    // disabling/enabling edge to edge mode
    WindowCompat.setDecorFitsSystemWindows(window, !enabled)
    // Bar colours are only changed when enabling. Disabling leaves the transparent colours in
    // place.
    if(enabled) {
        // to make it fully transparent once edge to edge does indeed map into place
        window.statusBarColor = Color.TRANSPARENT

        if (includeNav) {
            // to make it fully transparent once edge to edge does indeed map into place
            window.navigationBarColor = Color.TRANSPARENT

            // to make it fully transparent once edge to edge does indeed map into place
            // only applicable on android 11 and up ...
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Stops the system from drawing a contrast scrim behind the navigation bar, which
                // would undo the transparent colour.
                window.isNavigationBarContrastEnforced = false
            }
        }
    }

    // A null lightStatusBars or lightNavBars leaves the current icon appearance unchanged.
    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

    // setting the statusbar items to become light or dark ( if possible on platform )
    if(lightStatusBars != null) {
        windowInsetsController.isAppearanceLightStatusBars = lightStatusBars
    }

    // setting the navigation bar items to become light or dark ( if possible on platform )
    if (includeNav && lightNavBars != null) {
        windowInsetsController.isAppearanceLightNavigationBars = lightNavBars
    }

    // enabling/disabling legacy edge to edge support if pre-android 11
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        // Before Android 11 the layout flags are also set on the decor view. HIDE_NAVIGATION is
        // added only when includeNav extends the layout behind the navigation bar.
        val flags = if(includeNav) {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // This replaces every systemUiVisibility flag except the light bar icon flags, so
        // disabling keeps only LAYOUT_STABLE and those.
        val lightFlags = window.decorView.systemUiVisibility and
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        window.decorView.systemUiVisibility =
                (if (!enabled) View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                else flags) or lightFlags
    }
}

/**
 * The functions above in the static form their callers use (ActivityUtils.x(activity, ...)).
 */
object ActivityUtils {
    @JvmStatic fun isInSplitScreenMode(activity: Activity?) = activity.isInSplitScreenMode()
    @JvmStatic fun cancelFullscreen(activity: Activity?) = activity.cancelFullscreen()
    @JvmStatic fun showSoftKeyboard(activity: AppCompatActivity?, view: View?) = activity.showSoftKeyboard(view)
    @JvmStatic fun hideSoftKeyboard(activity: AppCompatActivity?) = activity.hideSoftKeyboard()
    @JvmStatic fun navigateToAppSettingsInOs(activity: Activity?) = activity.navigateToAppSettingsInOs()
}
