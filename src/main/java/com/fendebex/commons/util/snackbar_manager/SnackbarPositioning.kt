package com.fendebex.commons.util.snackbar_manager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

/**
 * Keeps snackbars clear of the controls at the bottom of the screen. Screens register their
 * bottom controls (views, or Compose nodes through Modifier.snackbarBottomControl), and apply
 * lifts a snackbar above the highest control that is shown in its window.
 */
object SnackbarPositioning {

    private val bottomControls = mutableListOf<WeakReference<View>>()

    /**
     * Window bounds of Compose bottom controls, keyed by their owner, with the view that hosts
     * them.
     */
    private val composeControls = mutableMapOf<Any, Pair<WeakReference<View>, Rect>>()

    private var modalScope: WeakReference<View>? = null

    /**
     * The window's content view, so the snackbar spans the window rather than the given view's
     * own container. A view outside any window content is returned as it is.
     */
    @JvmStatic
    fun windowHost(view: View): View =
        view.rootView.findViewById<ViewGroup>(android.R.id.content) ?: view

    @JvmStatic
    fun registerBottomControl(view: View) {
        synchronized(this) {
            bottomControls.removeAll { it.get() == null || it.get() === view }
            bottomControls.add(WeakReference(view))
        }
    }

    /**
     * While this view is shown, only controls inside it count, e.g. the buttons of a bottom sheet
     * over the screen.
     */
    @JvmStatic
    fun registerModalScope(root: View) {
        synchronized(this) {
            modalScope = WeakReference(root)
        }
    }

    /**
     * Sets or, with null bounds, clears the window bounds of a Compose bottom control.
     */
    @JvmStatic
    fun updateComposeControl(view: View, owner: Any, bounds: Rect?) {
        synchronized(this) {
            if (bounds == null) {
                composeControls.remove(owner)
            } else {
                composeControls[owner] = WeakReference(view) to Rect(bounds)
            }
        }
    }

    /**
     * Raises the snackbar's bottom margin so it ends above the highest bottom control shown in
     * its window, and above targetView when one is given. A snackbar with nothing under it keeps
     * its margin.
     */
    @JvmStatic
    @JvmOverloads
    fun apply(snackbar: Snackbar, targetView: View? = null) {
        val snackView = snackbar.view
        // Before show() the snackbar is not added yet, so its activity's content view stands in
        // for the parent it will get.
        val host = snackView.parent as? View ?: activityContent(snackbar.context) ?: return
        val hostBottom = windowTop(host) + host.height
        val controlTop = highestControlTop(host, targetView) ?: return
        val overlap = hostBottom - controlTop
        if (overlap <= 0) return
        (snackView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.bottomMargin += overlap
            snackView.layoutParams = params
        }
    }

    private fun highestControlTop(host: View, targetView: View?): Int? {
        val root = host.rootView
        val scope = synchronized(this) { modalScope?.get() }?.takeIf { it.isShown && it.rootView === root }
        val tops = mutableListOf<Int>()
        synchronized(this) {
            bottomControls.removeAll { it.get() == null }
            bottomControls.mapNotNull { it.get() }
                .filter { it.isShown && it.rootView === root && (scope == null || isInside(it, scope)) }
                .forEach { tops.add(windowTop(it)) }
            composeControls.values
                .filter { (view, _) -> view.get()?.let { it.isShown && it.rootView === root } == true }
                .filter { (view, _) -> scope == null || view.get()?.let { isInside(it, scope) } == true }
                .forEach { (_, bounds) -> tops.add(bounds.top) }
        }
        targetView?.takeIf { it.isShown && it.rootView === root }?.let { tops.add(windowTop(it)) }
        return tops.minOrNull()
    }

    private fun activityContent(context: Context): View? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current.findViewById(android.R.id.content)
            current = current.baseContext
        }
        return null
    }

    private fun isInside(view: View, scope: View): Boolean {
        var current: View? = view
        while (current != null) {
            if (current === scope) return true
            current = current.parent as? View
        }
        return false
    }

    private fun windowTop(view: View): Int {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location[1]
    }
}
