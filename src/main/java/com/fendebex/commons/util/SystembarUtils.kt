/*
 * Configures an activity's or a dialog window's status and navigation bars: whether content is
 * laid out behind them, their colors (transparent or solid), whether their icons are light or
 * dark, whether the navigation bar is shown, and padding or colored strips sized from window
 * insets. Icon appearance and visibility go through a WindowInsetsControllerCompat built on the
 * window and its decor view, and bar colors through the deprecated Window color properties.
 * applyThemeAwareSystemBars chains the lower-level calls in a fixed order: edge-to-edge, then a
 * transparent status bar, then navigation bar color and visibility. Several functions install an
 * inset listener on a view, and a view keeps only one, so calling two of them on the same view
 * leaves only the last listener active. Strips returned by addBottomInsetScrimOverlay belong to
 * the caller, who removes them with removeBottomInsetScrimOverlay.
 */
package com.fendebex.commons.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding

object SystembarUtils {

    @JvmStatic
    fun addBottomPaddingForNavigationBar(rootView: View) {
        // The listener runs on every inset dispatch, so the bottom padding follows the system bars
        // as they appear, hide or rotate; it replaces the view's existing bottom padding rather
        // than adding to it.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            // Get the system bars insets
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Extract the bottom padding
            val bottomPadding = systemBarsInsets.bottom

            // Apply the bottom padding to the view
            view.updatePadding(bottom = bottomPadding)

            insets // Return insets to allow propagation
        }
    }

    @JvmStatic
    fun setStatusBarIconsTheme(activity: Activity) {
        // When isSystemLight is true the status bar gets light appearance, meaning dark icons
        // drawn on a light background.
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars =
            ColorsUtil.isSystemLight(activity)
    }

    /**
     * Позволяет управлять edge-to-edge режимом.
     *
     * @param enabled true - контент на весь экран,
     *                false - контент не заходит под системные бары.
     * @param includeNav на старых версиях контент заходит и под navigation bar.
     */
    @JvmStatic
    fun setEdgeToEdge(activity: Activity, enabled: Boolean, includeNav: Boolean = true) {
        val window = activity.window

        // флаг чтобы позволить drawSystemBars
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // From API 30, enabled=true maps to decorFitsSystemWindows=false, so content draws behind
        // the bars; includeNav is ignored on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // новый API: позволяем контенту заходить за системные бары
            WindowCompat.setDecorFitsSystemWindows(window, !enabled)
        } else {
            // Older versions use the legacy layout flags; with includeNav=false, content extends
            // only under the status bar.
            val flags = if (includeNav) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }

            // This is a plain assignment, so every other systemUiVisibility bit set earlier is
            // dropped; disabling keeps only LAYOUT_STABLE.
            window.decorView.systemUiVisibility =
                if (enabled) flags
                else View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    @JvmStatic
    fun applyThemeAwareSystemBars(activity: Activity, shouldHideNavigationBar: Boolean) {
        // Read once, and used as the icon darkness for both bars, so they always match.
        val isLight = ColorsUtil.isSystemLight(activity)

        // 1. Разрешаем контент поверх системных баров (edge-to-edge)
        setEdgeToEdge(activity, true)

        // 2. Status bar: прозрачный + корректные иконки
        setStatusBarTransparent(activity, isLight)

        // 3. Navigation bar:
        if (shouldHideNavigationBar) {
            // Both branches leave the navigation bar transparent with matching icons; they differ
            // only in whether it ends up hidden or shown.
            setNavigationBarTransparent(activity, isLight)
            hideNavigationBar(activity)
        } else {
            showNavigationBar(activity)
            setNavigationBarTransparent(activity, isLight)

        }
    }

    @JvmStatic
    fun setStatusBarTransparent(activity: Activity, darkIcons: Boolean) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // On API 30 and above this repeats what setEdgeToEdge(true) did; below 30 the assignment
        // at the next branch overwrites systemUiVisibility and drops LAYOUT_HIDE_NAVIGATION if
        // setEdgeToEdge had set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
        }

        // setStatusBarContrastEnforced exists only from API 29; on older devices the call throws
        // and runCatching swallows the error, so the color still gets set.
        runCatching { window.setStatusBarContrastEnforced(false) }
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT

        WindowInsetsControllerCompat(window, window.decorView)
            .isAppearanceLightStatusBars = darkIcons
    }


    /** Set status bar color and icon appearance */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int, darkIcons: Boolean) {
        // Unlike the transparent variant, this leaves the decor-fits setting untouched, so the
        // window layout stays as it was.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        @Suppress("DEPRECATION")
        activity.window.statusBarColor = color

        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = darkIcons
    }

    @JvmStatic
    fun setNavigationBarColor(activity: Activity, color: Int, darkIcons: Boolean) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        @Suppress("DEPRECATION")
        activity.window.navigationBarColor = color

        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .isAppearanceLightNavigationBars = darkIcons
    }

    @JvmStatic
    fun setNavigationBarTransparent(activity: Activity, darkIcons: Boolean) {
        val window = activity.window

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Unlike setStatusBarTransparent, there is no pre-API-30 flag branch here; the same
        // WindowCompat call is made on every version.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The contrast and divider properties are newer than the minimum API level this code
        // branches on, so each access is wrapped to ignore failures on older devices.
        runCatching { window.isNavigationBarContrastEnforced = false }

        // navigationBarColor/Divider — deprecated
        @Suppress("DEPRECATION")
        runCatching { window.navigationBarDividerColor = Color.TRANSPARENT }

        @Suppress("DEPRECATION")
        window.navigationBarColor = Color.TRANSPARENT

        WindowInsetsControllerCompat(window, window.decorView)
            .isAppearanceLightNavigationBars = darkIcons
    }

    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        // With this behavior, a swipe brings the hidden bar back temporarily and it hides again
        // afterwards.
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    @JvmStatic
    fun showNavigationBar(activity: Activity) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .show(WindowInsetsCompat.Type.navigationBars())
    }

    /**
     * Приводит цвет и иконки navigation bar для диалогового окна.
     */
    @JvmStatic
    fun setNavigationBarColorForDialog(
        window: Window,
        color: Int,
        darkIcons: Boolean
    ) {
        // Takes a Window rather than an Activity, so it works on a dialog's own window; the layout
        // mode is not changed.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        @Suppress("DEPRECATION")
        window.navigationBarColor = color

        WindowInsetsControllerCompat(window, window.decorView)
            .isAppearanceLightNavigationBars = darkIcons
    }

    /**
     * Edge-to-edge для панели/бара с заданным цветом, независимо от темы приложения.
     * Навбар не прозрачный — контент приложения не заходит под него.
     * @param rootForScrim если передан — под навбаром рисуется полоса цвета [color] (padding снизу = высота навбара).
     */
    @JvmStatic
    fun setNavigationBarColorOpaque(
        activity: Activity,
        color: Int,
        darkIcons: Boolean,
        rootForScrim: View? = null
    ) {
        // Disabling edge-to-edge makes content fit inside the bars, so the opaque color fills the
        // navigation bar area and app content stays above it.
        setEdgeToEdge(activity, false, includeNav = true)

        @Suppress("DEPRECATION")
        activity.window.navigationBarColor = color

        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .isAppearanceLightNavigationBars = darkIcons

        // Only when a root is given is an inset listener added that pads it and draws the colored
        // strip.
        if (rootForScrim != null) {
            applyBottomInsetScrim(rootForScrim, color)
        }
    }

    /**
     * Добавляет в окно полосу цвета [color] внизу под навбар (для диалогов используется content view окна).
     * Возвращает созданную полосу или null, если content view не контейнер. Удаляйте view при закрытии.
     */
    @JvmStatic
    fun addBottomInsetScrimOverlay(activity: Activity, color: Int): View? {
        // The activity's insets give the starting height; if they are not available yet, the
        // insets listener sets it later.
        return addBottomInsetScrimOverlay(activity.window, color, activity)
    }

    /**
     * The activity is used only to read the starting height from its root window insets; with no
     * activity, or before the decor view is attached, the height starts at 0.
     */
    @JvmStatic
    fun addBottomInsetScrimOverlay(window: Window, color: Int, activity: Activity? = null): View? {
        // Returns null when the window has no content view or when that view is not a ViewGroup,
        // and in that case nothing is added.
        val contentView = window.decorView.findViewById<View>(android.R.id.content) ?: return null
        val container = contentView as? ViewGroup ?: return null
        val scrim = View(window.context).apply {
            setBackgroundColor(color)
        }
        val navBarHeight = if (activity != null) {
            androidx.core.view.ViewCompat.getRootWindowInsets(activity.window.decorView)
                ?.getInsets(WindowInsetsCompat.Type.systemBars())?.bottom ?: 0
        } else 0
        // FrameLayout params with bottom gravity put the strip along the lower edge whenever the
        // container honors FrameLayout params.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            navBarHeight
        ).apply {
            gravity = Gravity.BOTTOM
        }
        container.addView(scrim, params)

        // Если при добавлении инсеты ещё не применились (navBarHeight == 0) — позиционируем scrim через OnApplyWindowInsetsListener
        if (navBarHeight == 0) {
            // Only on the zero-height path is the whole window switched to not fitting system
            // windows, which also affects how the rest of the window is laid out.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            ViewCompat.setOnApplyWindowInsetsListener(scrim) { v, insets ->
                val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                // Dispatches with a zero bottom inset are ignored, so once sized, the strip keeps
                // its last height even if the bar later goes away.
                if (bottom > 0) {
                    v.layoutParams?.let {
                        it.height = bottom
                        v.layoutParams = it
                    }
                    v.requestLayout()
                }
                insets
            }
            // Asks for an inset dispatch right away, so the listener can size the strip without
            // waiting for the next layout change.
            ViewCompat.requestApplyInsets(scrim)
        }

        return scrim
    }

    /**
     * Does nothing for a null strip or for one that is already detached.
     */
    @JvmStatic
    fun removeBottomInsetScrimOverlay(scrim: View?) {
        (scrim?.parent as? ViewGroup)?.removeView(scrim)
    }

    /**
     * On each dispatch the root is padded by the bottom inset, and one strip per root is created
     * lazily and cached in the root's tag under its own id. For example, a 48 px inset gives the
     * root paddingBottom 48 and a strip 48 px high. The strip is attached only if the root is a
     * ViewGroup, and where it lands depends on that ViewGroup's layout rules.
     */
    private fun applyBottomInsetScrim(root: View, color: Int) {
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val bottom = systemBars.bottom

            // Контент не под навбаром
            v.updatePadding(bottom = bottom)

            val tag = v.getTag(v.id) as? View
            val scrim = tag ?: View(v.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottom
                )
                setBackgroundColor(color)
                (v as? ViewGroup)?.addView(this)
                v.setTag(v.id, this)
            }
            scrim.setBackgroundColor(color)
            // The height is changed on the existing params object without a layout request, so it
            // takes effect on the next layout pass.
            scrim.layoutParams.height = bottom

            insets
        }

        root.requestApplyInsets()
    }

    @JvmStatic
    fun setStatusBarCameraCutPadding(activity: Activity, rootView: View) {
        val window = activity.window
        // This uses the framework listener on the decor view, so it runs in place of the decor
        // view's own inset handling.
        window.decorView.setOnApplyWindowInsetsListener { _, insets ->

            val topInset =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the safe top inset of the display cutout is used, falling back
                    // to the status bar height when there is no cutout; below API 28 the padding
                    // is 0.
                    insets.displayCutout?.safeInsetTop
                        ?: ContextUtils.getStatusBarHeight(activity)
                } else 0
            // Left, right and bottom padding are reset to 0, so any other padding on rootView is
            // lost.
            rootView.setPadding(0, topInset, 0, 0)
            insets
        }
        window.decorView.requestApplyInsets()

    }
}
