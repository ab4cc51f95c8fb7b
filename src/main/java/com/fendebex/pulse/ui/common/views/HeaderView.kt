/*
 * Provides a header bar that inflates header_view into itself and shows a title, an optional
 * subtitle, a set of icon buttons, a user badge and a progress bar. The init block reads XML
 * attributes into private flags, inflates the layout, applies the flags in updateView and then
 * wires click listeners. Each click is turned into an Action and passed to the single listener
 * stored by setHeaderListener. Most setEnable setters store a flag and rerun updateView, which
 * reapplies every flag. The show and enableProgressBar methods toggle one child view directly.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textview.MaterialTextView
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.getStatusBarHeight
import com.fendebex.commons.util.resolveColorAttr
import com.fendebex.pulse.R

/**
 * Every findViewById call in this class depends on the layout already being inflated into this
 * view, so no lookup may run before initView.
 */
class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var titleText = ""
    private var subtitleText = ""
    /**
     * Holds a theme attribute id, not a color value; it is resolved against the current theme each
     * time the subtitle is drawn, and setting it redraws the subtitle at once.
     */
    var subtitleColor: Int = com.fendebex.commons.R.attr.neutral800
        set(value) {
            field = value
            updateSubtitleView()
        }
    private var includeStatusBar = false
    private var enableBackButton = false
    private var enableBadgeView = false
    private var enableShareButton = false
    private var enableSaveBtn = false
    private var enableCloseButton = false
    private var enableEditButton = false
    private var enableSyncButton = false
    private var enableSortButton = false
    private var enableDeleteButton = false
    private var turnBackgroundFirstColor = false
    private var turnBackgroundBlackWhite = false
    private var enableProgressBar = false
    private var saveButtonActive = false
    /**
     * Setting this swaps the badge drawable straight away; while it is true, badge clicks are also
     * ignored.
     */
    var isFendebexPlus = false
        set(value) {
            field = value
            ::updateBadgeViewImage.invoke(value)
        }

    /**
     * Stays null until setHeaderListener is called; clicks before then produce no callback.
     */
    private var headerListener: ((Action) -> Unit)? = null

    private var enableHeaderForTitle = false

    init {
        titleText = ""
        subtitleText = ""
        includeStatusBar = true
        saveButtonActive = true
        enableHeaderForTitle = true

        // With 0 for both defStyleAttr and defStyleRes, values come only from the XML tag and the
        // theme; recycle sits in finally so the TypedArray is released even if a getter throws.
        val ta = context.theme.obtainStyledAttributes(attrs, com.fendebex.commons.R.styleable.HeaderView, 0, 0)
        try {
            titleText = ta.getString(com.fendebex.commons.R.styleable.HeaderView_title) ?: ""
            subtitleText = ta.getString(com.fendebex.commons.R.styleable.HeaderView_subtitle) ?: ""
            includeStatusBar = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_includeStatusBar, true)
            enableBackButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableBackButton, false)
            enableBadgeView = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableBadgeView, false)
            enableShareButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableShareButton, false)
            enableSaveBtn = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableSaveButton, false)
            enableCloseButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableCloseButton, false)
            enableEditButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableEditButton, false)
            enableSyncButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableSyncButton, false)
            // The sort button flag is read from the enableFilterButton attribute.
            enableSortButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableFilterButton, false)
            enableDeleteButton = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableDeleteButton, false)
            enableHeaderForTitle = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableHeaderForTitle, true)
            turnBackgroundFirstColor = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_turnBackgroundFirstColor, false)
            turnBackgroundBlackWhite = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_turnBackgroundBlackAndWhite, false)
            enableProgressBar = ta.getBoolean(com.fendebex.commons.R.styleable.HeaderView_enableProgressBar, false)
        } finally {
            ta.recycle()
        }
        // The views must be inflated before initEvent, which attaches listeners to the inflated
        // children.
        initView()
        initEvent()
    }

    private fun initView() {
        // Passing this as the root attaches the layout's children directly under this FrameLayout.
        View.inflate(context, R.layout.header_view, this)
        updateView()
    }

    private fun updateView() {
        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = titleText
        updateSubtitleView()
        // Close takes priority over back: if both flags are true, the background is neutral200. If
        // neither is true, the layout's own background is left unchanged. The checks further down
        // can still overwrite it with neutral100.
        when {
            enableCloseButton -> com.fendebex.commons.R.attr.neutral200
            enableBackButton -> com.fendebex.commons.R.attr.neutral100
            else -> null
        }?.let { attrs ->
            findViewById<RelativeLayout>(R.id.headerViewParent).setBackgroundColor(ColorsUtil.resolveColorInt(context, attrs))
        }
        // Only the top padding is replaced, by the status bar height. It is set rather than added,
        // so repeated updateView calls do not make it grow.
        if (includeStatusBar) {
            findViewById<RelativeLayout>(R.id.headerViewParent)
                .setPadding(
                    findViewById<RelativeLayout>(R.id.headerViewParent).paddingLeft,
                    context?.let { it.getStatusBarHeight() } ?: findViewById<RelativeLayout>(R.id.headerViewParent).paddingTop,
                    findViewById<RelativeLayout>(R.id.headerViewParent).paddingRight,
                    findViewById<RelativeLayout>(R.id.headerViewParent).paddingBottom
                )
        }
        // The back button uses INVISIBLE so it keeps its space in the row when hidden. Every other
        // button uses GONE and collapses.
        findViewById<ImageView>(R.id.backButton).visibility = if (enableBackButton) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.shareButton).visibility = if (enableShareButton) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.editButton).visibility = if (enableEditButton) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btn_save).visibility = if (enableSaveBtn) View.VISIBLE else View.GONE
        // Enabled state is separate from visibility, so the save button can be visible but not
        // respond to clicks.
        findViewById<ImageView>(R.id.btn_save).isEnabled = saveButtonActive
        findViewById<ImageView>(R.id.btn_sync).visibility = if (enableSyncButton) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btn_sort).visibility = if (enableSortButton) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.badgeUserView).visibility = if (enableBadgeView) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.closeButton).visibility = if (enableCloseButton) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btn_delete).visibility = if (enableDeleteButton) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_header_title_subtitle).visibility = if (enableHeaderForTitle) View.VISIBLE else View.GONE


        // Both flags apply the same neutral100 color and run after the close/back choice, so
        // either one wins. For example, with enableCloseButton and turnBackgroundFirstColor both
        // true, the final color is neutral100, not neutral200.
        if (turnBackgroundFirstColor)
            findViewById<RelativeLayout?>(R.id.headerViewParent)?.setBackgroundColor(ColorsUtil.resolveColorInt(context, com.fendebex.commons.R.attr.neutral100))
        if (turnBackgroundBlackWhite)
            findViewById<RelativeLayout?>(R.id.headerViewParent)?.setBackgroundColor(ColorsUtil.resolveColorInt(context, com.fendebex.commons.R.attr.neutral100))
        findViewById<ProgressBar>(R.id.pb_onboarding).visibility = if (enableProgressBar) View.VISIBLE else View.GONE

        // During init isFendebexPlus is still false, so the free badge icon is shown until the
        // property is set.
        updateBadgeViewImage(isFendebexPlus)
    }

    /**
     * Changes only the background, not the back or close flags. A later updateView picks the color
     * again from those flags and can override this one.
     */
    fun setCloseNavigationBackground(isCloseNavigation: Boolean) {
        val color =
            if (isCloseNavigation) com.fendebex.commons.R.attr.neutral200 else com.fendebex.commons.R.attr.neutral100
        findViewById<RelativeLayout>(R.id.headerViewParent).setBackgroundColor(
            ColorsUtil.resolveColorInt(context, color)
        )
    }

    private fun updateSubtitleView() {
        // An empty subtitle, including a null passed to setSubtitle, removes the subtitle view
        // from the layout with GONE.
        if (subtitleText.isEmpty()) {
            findViewById<MaterialTextView>(R.id.subtitleTextView).visibility = View.GONE
            return
        }

        findViewById<MaterialTextView>(R.id.subtitleTextView).visibility = View.VISIBLE
        findViewById<MaterialTextView>(R.id.subtitleTextView)?.text = subtitleText
        findViewById<MaterialTextView>(R.id.subtitleTextView).setTextColor(context.resolveColorAttr(subtitleColor))
    }

    /**
     * The parameter shadows the property of the same name. A plus user gets a fixed drawable;
     * otherwise the icon comes from ColorsUtil.getFreeBadgeIcon.
     */
    private fun updateBadgeViewImage(isFendebexPlus: Boolean) {
        val imageRes = when {
            isFendebexPlus -> com.fendebex.commons.R.drawable.ic_badge_plus_purple
            else -> ColorsUtil.getFreeBadgeIcon(context)
        }
        findViewById<ImageView>(R.id.badgeUserView).setImageResource(imageRes)
    }

    /**
     * Each lambda reads headerListener when the click happens, so the listener can be set or
     * replaced after construction.
     */
    private fun initEvent() {
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            headerListener?.invoke(Action.BACK)
        }
        findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            headerListener?.invoke(Action.CLOSE)
        }
        findViewById<ImageView>(R.id.shareButton).setOnClickListener {
            headerListener?.invoke(Action.SHARE)
        }
        findViewById<ImageView>(R.id.btn_save).setOnClickListener {
            headerListener?.invoke(Action.SAVE)
        }
        findViewById<ImageView>(R.id.editButton).setOnClickListener {
            headerListener?.invoke(Action.EDIT)
        }
        findViewById<ImageView>(R.id.btn_sync).setOnClickListener {
            headerListener?.invoke(Action.SYNC)
        }
        findViewById<ImageView>(R.id.btn_sort).setOnClickListener {
            headerListener?.invoke(Action.SORT)
        }
        findViewById<ImageView>(R.id.btn_delete).setOnClickListener {
           headerListener?.invoke(Action.DELETE)
        }
        findViewById<ImageView>(R.id.badgeUserView).setOnClickListener {
            // Plus users get no callback from the badge, so CLICK_FREE_BADGE is only ever sent for
            // free users.
            if (isFendebexPlus) return@setOnClickListener
            headerListener?.invoke(Action.CLICK_FREE_BADGE)
        }
    }

    /**
     * Updates only the title text and does not rerun updateView.
     */
    fun setTitle(title: String?) {
        titleText = title ?: ""
        findViewById<MaterialTextView>(R.id.titleTextView).text = titleText
    }

    fun setSubtitle(subtitle: String?) {
        subtitleText = subtitle ?: ""
        updateSubtitleView()
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setHeaderListener(headerListener: (Action) -> Unit) {
        this.headerListener = headerListener
    }

    /**
     * Stores the flag as well, so a later updateView keeps the save button's visibility.
     */
    fun showSaveButton(value: Boolean) {
        enableSaveBtn = value
        if (value) {
            findViewById<ImageView>(R.id.btn_save).visibility = View.VISIBLE
            return
        }
        findViewById<ImageView>(R.id.btn_save).visibility = View.GONE
    }

    fun showSyncButton(value: Boolean) {
        if (value) {
            findViewById<ImageView>(R.id.btn_sync).visibility = View.VISIBLE
            return
        }
        findViewById<ImageView>(R.id.btn_sync).visibility = View.GONE
    }


    fun showDeleteButton(value: Boolean) {
        if (value) {
            findViewById<ImageView>(R.id.btn_delete).visibility = View.VISIBLE
            return
        }
        findViewById<ImageView>(R.id.btn_delete).visibility = View.GONE
    }

    /**
     * Records the flag after changing visibility, so a later updateView keeps the edit button in
     * the same state.
     */
    fun showEditButton(value: Boolean) {
        if (value) {
            findViewById<ImageView>(R.id.editButton).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.editButton).visibility = View.GONE
        }
        enableEditButton = value
    }

    fun setBackBtnDrawable(drawable: Drawable) {
        findViewById<ImageView>(R.id.backButton).setImageDrawable(drawable)
    }

    /**
     * Back and close are mutually exclusive, and enabling either one hides the badge. For example,
     * setEnableBackButton(true) while close is on hides close and the badge and switches the
     * background to neutral100. Passing false clears only the back flag and restores neither of
     * the others.
     */
    fun setEnableBackButton(enabled: Boolean) {
        enableBackButton = enabled
        if (enabled) {
            enableCloseButton = false
            enableBadgeView = false
        }
        updateView()
    }


    /**
     * Stores the flag so that a later updateView keeps the progress bar's visibility.
     */
    fun enableProgressBar(value: Boolean) {
        if(value) findViewById<ProgressBar>(R.id.pb_onboarding).visibility = View.VISIBLE
        else findViewById<ProgressBar>(R.id.pb_onboarding).visibility = View.GONE
        enableProgressBar = value
    }

    /**
     * Mirrors setEnableBackButton: enabling close turns off back and the badge before the full
     * redraw.
     */
    fun setEnableCloseButton(enabled: Boolean) {
        enableCloseButton = enabled
        if (enabled) {
            enableBackButton = false
            enableBadgeView = false
        }
        updateView()
    }

    fun setEnableSortButton(enabled: Boolean) {
        enableSortButton = enabled
        updateView()
    }

    fun setEnableShareButton(enabled: Boolean) {
        enableShareButton = enabled
        updateView()
    }

    fun setEnableDeleteButton(enabled: Boolean) {
        enableDeleteButton = enabled
        updateView()
    }

    fun setEnableHeaderForTitle(enabled: Boolean) {
        enableHeaderForTitle = enabled
        updateView()
    }

    /**
     * Goes through the full updateView, which also reapplies title, padding, background and every
     * other visibility.
     */
    fun setSaveButtonActive(active: Boolean) {
        saveButtonActive = active
        updateView()
    }

    /**
     * Values passed to the header listener, one for each clickable control.
     */
    enum class Action {
        BACK, CLOSE, SHARE, SAVE, EDIT, SYNC, SORT, CLICK_FREE_BADGE, DELETE
    }
}
