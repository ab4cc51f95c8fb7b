/*
 * Queues snackbar requests and shows them one at a time, styling each as a fixed-height rounded
 * bar with white icon and text. The device, links-count and custom-icon helpers build a
 * SnackBarModel and call enqueue, which starts showNext only while nothing is showing. showNext
 * tries the head of the queue, drops models that cannot be shown, and leaves a shown model at the
 * head until its dismissal callback polls it and calls showNext again. The isShowing flag and the
 * queue are the shared state linking these steps. The device messages also read and clear a
 * persisted "device_connection_released_reason" preference.
 */
package com.fendebex.commons.util.snackbar_manager

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import com.google.android.material.snackbar.Snackbar
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import java.util.LinkedList
import java.util.Locale
import kotlin.math.abs

/**
 * All state lives in this singleton, so every caller shares one queue and one showing flag.
 */
object SnackBarManager {
    private const val SNACKBAR_HEIGHT_DP = 48
    private const val SNACKBAR_BOTTOM_MARGIN_DP = 8
    private const val SNACKBAR_CONTENT_HORIZONTAL_PADDING_DP = 16
    private const val SNACKBAR_TEXT_SIZE_SP = 14
    private const val SNACKBAR_ICON_TEXT_GAP_DP = 8
    private const val SNACKBAR_HORIZONTAL_MARGIN_DP = 8
    /**
     * Replaces the model's duration whenever the action text equals the localized undo string;
     * Snackbar.make takes it as milliseconds, so 10000 keeps the bar up for 10 s.
     */
    const val UNDO_ACTION_SNACKBAR_DURATION_MS = 10000

    var snackbar: Snackbar? = null

    /**
     * Set once a model is shown and cleared only when showNext drains the queue; enqueue checks it
     * so a second snackbar never starts over a visible one.
     */
    private var isShowing = false
    /**
     * While isShowing is true, the head is the model on screen; it is removed in its dismissal
     * callback, not when it is shown.
     */
    private val queue = LinkedList<SnackBarModel>()
    fun enqueue(model: SnackBarModel) {
        queue.offer(model)
        if (!isShowing) showNext()
    }

    fun showNext() {
        while (queue.isNotEmpty()) {
            // A null head is polled and skipped so the loop keeps going.
            val model = queue.peek() ?: run { queue.poll(); continue }
            // On success the model stays at the head so the dismissal callback can match it by
            // identity; on failure (no context, no host view, or make throwing) it is polled and
            // the next one is tried.
            if (showSnackBarFromQueue(model)) {
                isShowing = true
                return
            } else {
                queue.poll()
            }
        }
        // Reached only once the queue is empty, so the next enqueue shows its model immediately.
        isShowing = false
    }

    /**
     * Does not dismiss a visible snackbar; that snackbar's callback then finds a different head
     * (or none) and does not call showNext.
     */
    fun reset() {
        isShowing = false
        queue.clear()
    }

    fun deviceConnected(
        parentView: ViewGroup?,
        deviceName: String?,
        resources: Resources?
    ) {
        val name = deviceName ?: defaultName
        // The reason is read before it is cleared below, so a factory-reset reason changes only
        // this one connection message.
        val reason = SharedPreferencesUtils.getString(parentView?.context, "device_connection_released_reason")
        val snackbarText = "$name ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_CONNECTED)}"
        // A factory-reset reason replaces the usual name plus "connected" text with the
        // restore-settings title.
        val finalSnackbarText = if (reason == "Device_Factory_Resetting")
            resources?.getString(R.string.DEVICE_SETTINGS_RESTORE_FACTORY_SETTINGS_POPUP_TITLE).toString()
        else snackbarText
        SharedPreferencesUtils.setString(parentView?.context, "device_connection_released_reason", "")
        enqueue(
            SnackBarModel(
                icon = R.drawable.ic_snackbar_tick,
                title = finalSnackbarText,
                parentView = parentView
            )
        )
    }

    fun deviceDisconnected(
        isConnectionIntended: Boolean,
        parentView: ViewGroup?,
        deviceName: String?,
        resources: Resources?
    ) {
        val reason = SharedPreferencesUtils.getString(parentView?.context, "device_connection_released_reason")
        val name = deviceName ?: defaultName
        // An unintended disconnection always uses the involuntary text, whatever the reason;
        // otherwise the reason picks the text, e.g. intended with "Device_Power_Off" gives the
        // name plus the voluntary string.
        val title = when {
            !isConnectionIntended -> "$name ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY)} "
            else -> when (reason) {
                "Device_Removed" -> "$name ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_REMOVED)}"
                "Device_Disconnected" -> "$name ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY)}"
                "Device_Power_Off" -> "$name ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_VOLUNTARILY)}"
                "Device_Factory_Resetting" -> resources?.getString(R.string.DEVICE_SETTINGS_RESTORING_FACTORY_SETTINGS_SNACKBAR).toString()
                else -> "$name ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED)}"
            }
        }
        // The factory-reset reason is kept so the following deviceConnected call can show the
        // restore title and then clear it.
        if (reason != "Device_Factory_Resetting")
            SharedPreferencesUtils.setString(parentView?.context, "device_connection_released_reason", "")
        enqueue(
            SnackBarModel(
                icon = R.drawable.ic_snackbar_tick,
                title = title,
                parentView = parentView,
                duration = Snackbar.LENGTH_SHORT
            )
        )
    }

    fun abletonLinksConnected(parentView: ViewGroup?, linksConnected: Int, resources: Resources?) {
        // getQuantityString picks the plural form for linksConnected and formats the count into
        // it; if it throws, the count is prefixed to the non-plural string instead, and null
        // resources give an empty title.
        val title = try {
            resources?.getQuantityString(R.plurals.ABLETON_LINK_LINKS, linksConnected, linksConnected) ?: ""
        } catch (_: Exception) {
            "$linksConnected ${resources?.getString(R.string.ABLETON_LINK_LINKS_NO_NUMBER)}"
        }
        enqueue(
            SnackBarModel(
                icon = R.drawable.ic_snackbar_tick,
                title = title,
                parentView = parentView
            )
        )
    }

    /**
     * JvmOverloads lets Java callers omit the trailing defaulted parameters.
     */
    @JvmOverloads
    fun showSnackBarWithCustomIcon(
        @DrawableRes icon: Int? = null,
        title: String,
        activity: Activity? = null,
        targetView: View? = null,
        parentView: View? = null,
        @ColorRes backgroundColor: Int? = null,
        duration: Int = Snackbar.LENGTH_SHORT,
        actionText: String? = null,
        actionClickListener: View.OnClickListener? = null,
        onDismissed: ((Int) -> Unit)? = null
    ) {
        // A null icon becomes the tick drawable, so every snackbar queued here carries an icon.
        enqueue(
            SnackBarModel(
                icon = icon ?: R.drawable.ic_snackbar_tick,
                title = title,
                activity = activity,
                targetView = targetView,
                parentView = parentView,
                duration = duration,
                actionText = actionText,
                actionClickListener = actionClickListener,
                onDismissed = onDismissed,
                backgroundColor = backgroundColor
            )
        )
    }

    private fun showSnackBarFromQueue(snackBarModel: SnackBarModel): Boolean {
        // The activity wins over parentView for the context; returning false makes showNext drop
        // this model.
        val context = snackBarModel.activity ?: snackBarModel.parentView?.context ?: return false
        // The host is the first child of the activity's content frame when that child is a
        // ViewGroup, otherwise parentView.
        val hostView =
            (snackBarModel.activity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ViewGroup)
                ?: snackBarModel.parentView
                ?: return false

        val windowView = SnackbarPositioning.windowHost(hostView)
        // isUndo switches both the 10 s duration and, after showing, the custom swipe handling.
        val isUndo = snackBarModel.actionText == context.getString(R.string.GENERAL_UNDO)
        val duration = if (isUndo) UNDO_ACTION_SNACKBAR_DURATION_MS else snackBarModel.duration

        // Snackbar.make throws when it finds no suitable parent; the model is then skipped instead
        // of stalling the queue.
        val snackbar = try {
            Snackbar.make(windowView, snackBarModel.title, duration)
        } catch (e: Exception) {
            Log.e("SnackBarManager", "Error creating snackbar", e)
            return false
        }

        snackbar.view.setBackgroundResource(R.drawable.shape_bg_snackbar_rounded)

        // A custom color replaces the rounded background resource with a GradientDrawable that
        // uses the same corner-radius dimension.
        snackBarModel.backgroundColor?.let { colorId ->
            val bg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = context.resources.getDimension(R.dimen.snackbar_corner_radius)
                setColor(context.resources.getColor(colorId, null))
            }
            snackbar.view.background = bg
        }

        val snackView = snackbar.view
        // dpToPx truncates, e.g. at density 2.0 the 48 dp height is 96 px and the 8 dp margins are
        // 16 px.
        val horizontalMarginPx = dpToPx(SNACKBAR_HORIZONTAL_MARGIN_DP, context.resources)
        val heightPx = dpToPx(SNACKBAR_HEIGHT_DP, context.resources)
        val contentHorizontalPaddingPx = dpToPx(SNACKBAR_CONTENT_HORIZONTAL_PADDING_DP, context.resources)
        val bottomMarginPx = dpToPx(SNACKBAR_BOTTOM_MARGIN_DP, context.resources)

        (snackView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The params are changed in place and reassigned so a new layout is requested; the
            // existing top margin is kept.
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = heightPx
            setMargins(horizontalMarginPx, topMargin, horizontalMarginPx, bottomMarginPx)
            snackView.layoutParams = this
        }
        snackView.minimumHeight = heightPx
        // Padding is cleared on the bar and its first child so the text and action sit flush; the
        // left gap comes from the text's own padding.
        snackView.setPadding(0, 0, 0, 0)

        (snackView as? ViewGroup)?.getChildAt(0)?.setPadding(0, 0, 0, 0)

        val textView: TextView = snackView.findViewById(com.google.android.material.R.id.snackbar_text)
        val actionView: TextView? = snackView.findViewById(com.google.android.material.R.id.snackbar_action)

        val font = ResourcesCompat.getFont(context, com.fendebex.fonts.R.font.inter_medium)

        textView.apply {
            setTextColor(Color.WHITE)
            alpha = 1f
            // The icon is drawn at the start of the text, tinted white, with the gap set below.
            if (snackBarModel.icon != null) {
                setCompoundDrawablesWithIntrinsicBounds(snackBarModel.icon, 0, 0, 0)
                compoundDrawableTintList = ColorStateList.valueOf(Color.WHITE)
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
            }
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                setMargins(0, 0, 0, 0)
                layoutParams = this
            }
            compoundDrawablePadding = dpToPx(SNACKBAR_ICON_TEXT_GAP_DP, context.resources)
            // Only the start side is padded; the action view supplies its own padding on both
            // sides.
            setPadding(contentHorizontalPaddingPx, 0, 0, 0)
            includeFontPadding = false
            letterSpacing = 0f
            typeface = font
            setTextSize(TypedValue.COMPLEX_UNIT_SP, SNACKBAR_TEXT_SIZE_SP.toFloat())
        }


        // The button is added only when both text and listener are present; undo text without a
        // listener still gets the 10 s duration but no button.
        if (snackBarModel.actionText != null && snackBarModel.actionClickListener != null) {
            snackbar.setAction(snackBarModel.actionText, snackBarModel.actionClickListener)
            snackbar.setActionTextColor(Color.WHITE)
            actionView?.apply {
                setTextColor(Color.WHITE)
                alpha = 1f
                typeface = font
                setTextSize(TypedValue.COMPLEX_UNIT_SP, SNACKBAR_TEXT_SIZE_SP.toFloat())
                isAllCaps = false
                includeFontPadding = false
                letterSpacing = 0f
                gravity = Gravity.CENTER
                minWidth = 0
                minimumWidth = 0
                minHeight = heightPx
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    setMargins(0, 0, 0, 0)
                    layoutParams = this
                }
                setPadding(contentHorizontalPaddingPx, 0, contentHorizontalPaddingPx, 0)
                // For undo, the button's background, foreground and state-list animator are
                // removed.
                if (isUndo) {
                    background = null
                    foreground = null
                    stateListAnimator = null
                }
            }
        }

        SnackbarPositioning.apply(snackbar, snackBarModel.targetView)
        ViewCompat.setElevation(snackView, 8f)

        // The caller's callback runs first; the identity check then advances the queue only when
        // this model is still the head, so a model dismissed after reset cannot start another.
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                snackBarModel.onDismissed?.invoke(event)
                if (queue.peek() === snackBarModel) {
                    queue.poll()
                    showNext()
                }
            }
        })

        snackbar.show()

        if (isUndo) {
            // Posted so the touch listeners are attached after show has run.
            snackbar.view.post { enableDownSwipeDismiss(snackbar) }
        }
        return true
    }

    // Lets the user dismiss the snackbar by swiping down, while still forwarding taps to the action button.
    private fun enableDownSwipeDismiss(snack: Snackbar) {
        val touchSlop = ViewConfiguration.get(snack.view.context).scaledTouchSlop
        val snackView = snack.view
        val contentView = (snackView as? ViewGroup)?.getChildAt(0)
        val textView = snackView.findViewById<View>(com.google.android.material.R.id.snackbar_text)
        val actionButtonView = snackView.findViewById<View>(com.google.android.material.R.id.snackbar_action)

        // Listeners go on the bar, its content, the text and the action; distinct stops a view
        // shared by two slots from getting two listeners, and each view keeps its own start point
        // and flags.
        val targets = arrayOf(snackView, contentView, textView, actionButtonView)
        for (v in targets.filterNotNull().distinct()) {
            var startX = 0f
            var startY = 0f
            var moved = false
            var dismissed = false
            // Returning true consumes every event on these views, so the action's normal click is
            // replaced by the performClick below.
            v.setOnTouchListener { _, ev ->
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = ev.rawX
                        startY = ev.rawY
                        moved = false
                        dismissed = false
                        // Stops ancestors from stealing the gesture until it ends or is dismissed.
                        snackView.parent?.requestDisallowInterceptTouchEvent(true)
                    }

                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                        val dx = ev.rawX - startX
                        val dy = ev.rawY - startY
                        // With touchSlop 16 px, dx 5 and dy 30 mark the gesture as moved and as a
                        // down swipe, so the bar is dismissed; dy -30 (upward) never dismisses.
                        if (abs(dx) > touchSlop || abs(dy) > touchSlop) moved = true
                        val isDownSwipe = !dismissed && dy > touchSlop && abs(dy) > abs(dx)
                        if (isDownSwipe) {
                            dismissed = true
                            snackView.parent?.requestDisallowInterceptTouchEvent(false)
                            snack.dismiss()
                        } else if (ev.actionMasked == MotionEvent.ACTION_UP && v === actionButtonView && !moved) {
                            snackView.parent?.requestDisallowInterceptTouchEvent(false)
                            actionButtonView?.performClick()
                        } else if (ev.actionMasked == MotionEvent.ACTION_UP) {
                            snackView.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        // Cancel resets the flags and releases the parent's intercept lock.
                        dismissed = false
                        moved = false
                        snackView.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                true
            }
        }
    }

    /**
     * applyDimension multiplies by the display density and toInt truncates, e.g. 8 dp at 2.625
     * gives 21 px and 48 dp gives 126 px.
     */
    private fun dpToPx(dp: Int, resources: Resources): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Each word is lowercased and capitalized, then all words after the first are lowercased
     * again, e.g. "DEVICE connected NOW" becomes "Device connected now".
     */
    private fun capitalizeFirstWord(text: String): String {
        return text.split(" ")
            .joinToString(" ") {
                it.lowercase(Locale.ROOT).capitalize(Locale.ROOT)
            }.decapitalizeFirstWordRest()
    }

    /**
     * A single word is returned unchanged; splitting on single spaces keeps empty words from
     * repeated spaces, so spacing survives the rejoin.
     */
    fun String.decapitalizeFirstWordRest(): String {
        var words = this.split(" ")
        if (words.size > 1) {
            val first = words[0]
            val rest = words.subList(1, words.size)
                .joinToString(" ") { it.lowercase(Locale.ROOT) }
            words = listOf(first, rest)
        }
        return words.joinToString(" ")
    }

    /**
     * Fallback used by the device messages when deviceName is null.
     */
    private const val defaultName = "Fendebex Device"
}
