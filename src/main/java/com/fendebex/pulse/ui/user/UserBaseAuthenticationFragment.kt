/*
 * Provides the shared base for authentication screens: it reads the screen's mode from fragment
 * arguments, styles the host UserActivity, toggles a loading state and shows error or info
 * dialogs. Subclasses assign toolbar, loadingButton, contentLayout and viewIdsToNotDeactivate
 * before onViewCreated runs, and override checkFields and goToLogin. Text edits reach checkFields
 * through the TextWatcher callbacks, and setInProgress dims and disables the parentLayout children
 * while work runs. Most dialogs pass through one guard that skips them when the fragment is not
 * resumed or its state is saved. Back presses either pop the back stack, restart the onboarding
 * flow or finish the activity.
 */
package com.fendebex.pulse.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.dx.dxloadingbutton.lib.LoadingButton
import com.google.android.material.textfield.TextInputLayout
import com.fendebex.commons.R
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.commons.util.visible
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements TextWatcher so subclasses can register this fragment on their input fields and get
 * checkFields on every edit.
 */
open class UserBaseAuthenticationFragment : Fragment(), OnKeyBackListener, TextWatcher {
    internal var isAllowBack = true

    internal var isFirstTime = false
    internal var askForAdditionalUserData = false
    internal var toolbar: Toolbar? = null
    internal var loadingButton: LoadingButton? = null
    internal var parentLayout: ViewGroup? = null
    internal var contentLayout: View? = null
    /**
     * Child ids in parentLayout that setInProgress leaves untouched; while this is null,
     * setInProgress changes no child at all, because the contains check yields null rather than
     * false.
     */
    internal var viewIdsToNotDeactivate: Array<Int>? = null

    internal var device = 0

    /**
     * When true, the next back press pops the back stack instead of leaving the screen, and the
     * flag is then cleared.
     */
    internal var isFromLoginOrRegister = false

    /**
     * Held so onDestroyView can unregister the listener that setOnKeyboardDismissingListener
     * creates.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each argument falls back to a default when arguments are absent: false for the flags,
        // true for allowing back, and 0 for the device type.
        isFirstTime = arguments?.getBoolean("first_time") ?: false
        isAllowBack = arguments?.getBoolean(ALLOW_BACK) ?: true
        askForAdditionalUserData =
            arguments?.getBoolean("ask_for_additional_user_data") ?: false
        device = arguments?.getInt("device_type") ?: 0
        // Toolbar and window styling only happen when the host is UserActivity; any other host
        // skips this whole block.
        if (activity is UserActivity) {
            val activity = activity as UserActivity
            activity.invalidateOptionsMenu()
            // toolbar must already be set by the subclass before this call, or null is passed to
            // the activity.
            activity.setUpToolBar(toolbar)
            val window = activity.window
            if (window != null) {
                // Sets a translucent status bar and lets the window draw the system bar
                // background, so the SBBlack colour set below takes effect.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                )
                window.context?.let { context ->
                    window.statusBarColor = ContextCompat.getColor(
                        context, R.color.SBBlack
                    )
                }
            }
            if (activity is UserActivity) {
                // Copies the argument-derived flag onto the activity so it sees the same mode as
                // this fragment.
                activity.askForAdditionalUserData = this@UserBaseAuthenticationFragment.askForAdditionalUserData
            }
        }
        setOnKeyboardDismissingListener()
        // On a first-time flow the separator and skip button are revealed; skip finishes the host
        // and then opens the paywall from the same activity reference.
        if (isFirstTime) {
            val separator = view.findViewById<View>(com.fendebex.pulse.R.id.separator)
            separator?.visible()
            val skipForNow = view.findViewById<Button>(com.fendebex.pulse.R.id.skip_for_now_button)
            skipForNow?.visible()
            skipForNow?.setOnClickListener {
                activity?.finish()
                PaywallActivity.launch(
                    requireActivity(),
                    14,
                    true,
                    "Onboarding-app-only", "General ad"
                )
            }
        }
        // Runs after the first-time block, so a nonzero stored first-step device hides the skip
        // button even when the first-time block just showed it.
        if (SharedPreferencesUtils.getInt(
                requireActivity(),
                "selected_device_first_step",
                0
            ) != 0
        ) {
            view.findViewById<Button>(com.fendebex.pulse.R.id.skip_for_now_button)?.gone()
        }
        if (!askForAdditionalUserData) {
            // Without the additional-data step, contentLayout is stretched to fill its
            // LinearLayout parent. The start and end margins are kept, while top and bottom become
            // 0, since the new params start with a zero top margin.
            if (contentLayout?.layoutParams is LinearLayout.LayoutParams) {
                val layoutParams = contentLayout?.layoutParams as ViewGroup.MarginLayoutParams?
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                if (layoutParams != null) {
                    params.setMargins(
                        MarginLayoutParamsCompat.getMarginStart(layoutParams),
                        params.topMargin,
                        MarginLayoutParamsCompat.getMarginEnd(layoutParams),
                        0
                    )
                }
                contentLayout?.layoutParams = params
            }
        }
        // parentLayout is looked up here, after the subclass view exists, and checkFields runs
        // last so overrides can rely on every field set above.
        parentLayout = view.findViewById(com.fendebex.pulse.R.id.parentLayout)
        checkFields()
    }

    override fun onStop() {
        // Hides the keyboard before the fragment stops, so it does not stay open over the next
        // screen.
        val activity = activity as AppCompatActivity?
        activity?.let { ActivityUtils.hideSoftKeyboard(it) }
        super.onStop()
    }

    override fun onDestroyView() {
        // The listener went into the window's observer; the view is already out of the window here.
        scrollChangedListener?.let { activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(it) }
        scrollChangedListener = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Revalidates on every keystroke; the other two TextWatcher callbacks do nothing.
        checkFields()
    }

    override fun afterTextChanged(editable: Editable) {}
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    open fun checkFields() {}
    /**
     * If the reflective write fails, the stack trace is printed and cancelLoading still runs; a
     * null button is ignored.
     */
    fun forceCancelLoading(loadingButton: LoadingButton?) {
        if (loadingButton != null) {
            // Sets the button's internal state directly before cancelling the loading animation
            try {
                val declaredField =
                    loadingButton.javaClass.getDeclaredField("mCurrentState")
                declaredField.isAccessible = true
                declaredField.set(loadingButton, 3)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            loadingButton.cancelLoading()
        }
    }

    /**
     * Work is posted to the main dispatcher on the lifecycle scope, so it may be called from any
     * thread. With value true, each eligible child gets alpha 0.15 and text inputs, checkboxes and
     * buttons are disabled; false restores alpha 1.0 and re-enables them.
     */
    fun setInProgress(value: Boolean) {
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            if (value) {
                loadingButton?.startLoading()
            } else {
                forceCancelLoading(loadingButton)
                // After forcing the cancel, the button is reset 500 ms later through a posted
                // callback.
                loadingButton?.postDelayed({ loadingButton?.reset() }, 500)
            }
            parentLayout?.let {
                for (child in it.children) {
                    val alphaPercentage = if (value) 0.15f else 1.0f
                    if (viewIdsToNotDeactivate?.contains(child.id) == false) {
                        child.alpha = alphaPercentage
                        if (child is TextInputLayout
                            || child is CheckBox
                            || child is Button
                        ) {
                            child.isEnabled = !value
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the loading state before anything else, so a null body still resets the button and
     * hides the keyboard but shows no dialog.
     */
    fun showDialog(title: String, body: String?) {
        setInProgress(false)
        activity?.let {
            ActivityUtils.hideSoftKeyboard(it as AppCompatActivity)
            if (body == null) return

            val aux = getString(R.string.GENERAL_ACKNOWLEDGE)

            val dialog = BasicMaterialDialog.getInstance(
                title,
                body,
                R.drawable.ic_error_white,
                aux
            ).apply {
                // Pressing acknowledge resets the loading state a second time.
                setAction1ClickListener {
                    setInProgress(false)
                }
            }
            (requireActivity() as? AppCompatActivity)?.let { appCompatActivity ->
                if (!appCompatActivity.supportFragmentManager.isStateSaved) {
                    dialog.show(appCompatActivity.supportFragmentManager, "showDialog")
                }
            }
        }
    }

    /**
     * Unlike showDialog, this does not reset the loading state first; only the second action does,
     * and the first action hands off to goToLogin, which does nothing unless a subclass overrides
     * it.
     */
    fun showEmailTakenErrorDialog() {
        activity?.let {
            ActivityUtils.hideSoftKeyboard(it as AppCompatActivity)

            val title = resources.getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_TAKEN)
            val message = resources.getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_TAKEN)
            val action1Title = getString(R.string.GO_TO_LOG_IN)
            val action2Title = getString(R.string.USE_DIFFERENT_EMAIL)

            val dialog = StackMaterialDialog.getInstance(
                title,
                message,
                R.drawable.ic_error_white,
                action1Title,
                action2Title
            ).apply {
                setAction2ClickListener { setInProgress(false) }
                setAction1ClickListener { goToLogin() }
            }
            (requireActivity() as? AppCompatActivity)?.let { appCompatActivity ->
                if (!appCompatActivity.supportFragmentManager.isStateSaved) {
                    dialog.show(appCompatActivity.supportFragmentManager, "showDialog")
                }
            }
        }
    }

    /**
     * Title and body match showEmailMissingDialog; both route through showValidationAlertDialog.
     */
    fun showEmptyEmailErrorDialog() {
        val title: String = getString(R.string.EMAIL_MISSING)
        val desc: String = getString(R.string.ENTER_VALID_EMAIL)

        showValidationAlertDialog(title, desc)
    }

    fun showInvalidEmailErrorDialog() {
        val title: String = getString(R.string.INVALID_EMAIL_FORMAT)
        val desc: String = getString(R.string.INVALID_EMAIL_FORMAT_DESC)

        showValidationAlertDialog(title, desc)
    }

    /**
     * Goes through showDialog, so it also ends the loading state, unlike the
     * showValidationAlertDialog variants.
     */
    fun showNoInternetErrorDialog() {
        val title = resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET)
        showDialog(title, resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
    }

    fun showEmptyNameError() {
        val title: String = getString(R.string.FIRST_NAME_MISSING_TITLE)
        val desc: String = getString(R.string.FIRST_NAME_MISSING_DESCRIPTION)

        showValidationAlertDialog(title, desc)
    }

    /**
     * Central guard for most dialogs: it needs an AppCompatActivity host, an attached fragment in
     * at least RESUMED state and an unsaved fragment manager. Otherwise it only logs a warning. It
     * does not touch the loading state, and onClickedOn runs when the single action is pressed.
     */
    private fun showValidationAlertDialog(
        title: String,
        desc: String,
        onClickedOn: (() -> Unit)? = null
    ) {
        val fragmentManager = (activity as? AppCompatActivity)?.supportFragmentManager ?: return

        val canShowDialog =
            isAdded && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    && fragmentManager.isStateSaved.not()

        if (canShowDialog) {
            BasicMaterialDialog.getInstance(
                title,
                desc,
                R.drawable.ic_error_white,
                getString(R.string.GENERAL_ACKNOWLEDGE)
            ).apply {
                setAction1ClickListener {
                    onClickedOn?.invoke()
                }
            }.show(fragmentManager, "alertOnAuthentication")
        } else {
            Log.w(
                javaClass.simpleName,
                "Skipping authentication dialog because the fragment is not active"
            )
        }
    }

    fun showLockedAccountDialog(
        onClickedOn: (() -> Unit)? = null,
        onCLickedForgotPassword: (() -> Unit)? = null
    ) {
        val fragmentManager =
            (activity as? AppCompatActivity)?.supportFragmentManager ?: return

        // Adds a check that the fragment manager is not destroyed on top of the usual guard.
        val canShowDialog =
            isAdded && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    && fragmentManager.isStateSaved.not()
                    && fragmentManager.isDestroyed.not()

        if (canShowDialog) {
            val title = resources.getString(R.string.ACCOUNT_TEMPORARILY_LOCKED)
            val desc = resources.getString(R.string.ACCOUNT_TEMPORARILY_LOCKED_MESSAGE)

            // Two actions: the first calls onClickedOn, the second calls the forgot-password
            // callback; either may be null and is then skipped.
            BasicMaterialDialog.getInstance(
                title,
                desc,
                R.drawable.ic_alert_login,
                getString(R.string.GENERAL_ACKNOWLEDGE),
                getString(R.string.USER_LOGIN_FORGOT_PASSWORD_BUTTON_TITLE)
            ).apply {
                setAction1ClickListener {
                    onClickedOn?.invoke()
                }
                setAction2ClickListener {
                    onCLickedForgotPassword?.invoke()
                }
            }.show(fragmentManager, "accountLocked")
        } else {
            Log.w(
                javaClass.simpleName,
                "Skipping locked account dialog because the fragment is not active"
            )
        }
    }

    fun showGenericErrorDialog(title: String, message: String?) {
        // A null message falls back to the acknowledge string as the dialog body.
        showValidationAlertDialog(title, message ?: getString(R.string.GENERAL_ACKNOWLEDGE))
    }

    fun showEmailAlreadyRegisteredDialog() {
        showValidationAlertDialog(
            getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_TAKEN),
            getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_TAKEN)
        )
    }

    fun showEmailMissingDialog() {
        showValidationAlertDialog(
            getString(R.string.EMAIL_MISSING),
            getString(R.string.ENTER_VALID_EMAIL)
        )
    }

    fun showInvalidEmailFormatDialog() {
        showValidationAlertDialog(
            getString(R.string.INVALID_EMAIL_FORMAT),
            getString(R.string.INVALID_EMAIL_FORMAT_DESC)
        )
    }

    fun showPasswordWrongDialog() {
        showValidationAlertDialog(
            getString(R.string.USER_LOGIN_ALERT_TITLE_INCORRECT_PASSWORD),
            getString(R.string.USER_LOGIN_ALERT_MESSAGE_INCORRECT_PASSWORD)
        )
    }

    fun showEmptyPasswordErrorDialog() {
        showValidationAlertDialog(
            getString(R.string.PASSWORD_MISSING_TITLE),
            getString(R.string.MISSING_PASSWORD_DESCRIPTION)
        )
    }

    fun showPasswordTooShortDialog() {
        showValidationAlertDialog(
            getString(R.string.PASSWORD_TOO_SHORT_TITLE),
            getString(R.string.PASSWORD_TOO_SHOT_DESCRIPTION)
        )
    }

    fun showEmailSentDialog(onClicked: (() -> Unit)?) {
        val title = getString(R.string.EMAIl_SENT_TITLE)
        val desc = getString(R.string.EMAIL_SENT_SUCCESSFULLY_MESSAGE)

        // The callback runs when the single acknowledge action is pressed; with null it does
        // nothing.
        showValidationAlertDialog(title, desc) {
            onClicked?.invoke()
        }
    }

    fun showEmailNotFoundDialog(description: String? = null) {
        val title = getString(R.string.EMAIL_NOT_FOUND_TITLE)
        // A supplied description replaces the default message, while the title always stays the
        // same.
        val desc = description ?: getString(R.string.EMAIL_NOT_FOUND_MESSAGE)

        showValidationAlertDialog(title, desc)
    }

    /**
     * Registers a scroll listener on the fragment root's tree observer and stores it in
     * scrollChangedListener for later removal.
     */
    private fun setOnKeyboardDismissingListener() {
        scrollChangedListener = object : ViewTreeObserver.OnScrollChangedListener {
            var scrollYPosition = 0

            override fun onScrollChanged() {
                view?.let {
                    // scrollYPosition starts at 0 and nothing shown here changes it, so a scroll
                    // event returns early while the root's scrollY is 0 and otherwise hides the
                    // keyboard. If the view is gone, the keyboard is hidden as well.
                    if (it.scrollY == scrollYPosition) {
                        return
                    }
                }
                (activity as? AppCompatActivity)?.let { ActivityUtils.hideSoftKeyboard(it) }
            }
        }.also { view?.viewTreeObserver?.addOnScrollChangedListener(it) }
    }

    /**
     * Returns true when the press is consumed, and false only when no activity is attached and the
     * back-stack flag is unset.
     */
    override fun onBackPressed(): Boolean {
        if (isFromLoginOrRegister) {
            activity?.supportFragmentManager?.popBackStack()
            isFromLoginOrRegister = false
            return true
        }
        activity?.let { activity ->
            if (isFirstTime) {
                val intent = Intent(activity, UserActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The second flag is OR-ed in, so both NEW_TASK and CLEAR_TOP stay set.
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.action = if (askForAdditionalUserData) {
                    "com.fendebex.pulse.ACTION_USER_SELECT_WEARABLE"
                } else {
                    "com.fendebex.pulse.ACTION_USER_FIRST_TIME"
                }
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", isFirstTime)
                startActivity(intent)
                activity.finish()
            } else {
                activity.finish()
            }
            return true
        }
        return false
    }

    /**
     * Default does nothing; the email-taken dialog's first action calls this, so subclasses
     * override it to navigate.
     */
    open fun goToLogin() {}

    companion object {
        /**
         * Argument key read in onViewCreated; when it is missing, back is allowed.
         */
        const val ALLOW_BACK = "allow_back"
    }
}
