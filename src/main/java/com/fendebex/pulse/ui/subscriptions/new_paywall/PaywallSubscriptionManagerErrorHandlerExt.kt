/*
 * Handles purchase outcomes from PaywallSubscriptionManager. A user cancel is only tracked as a
 * Klaviyo event, while a purchase error, a parental-control block or an already-owned product each
 * builds a BasicMaterialDialog. Every dialog goes through showWhenHostIsResumed, which waits until
 * the AppCompatActivity host is resumed, and then through showIfSafe, which drops the dialog when
 * the activity is finishing or destroyed, its state is saved, or a fragment with the same tag
 * already exists. The already-subscribed prompt can start a restore, and a failed restore leads to
 * a second dialog.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.revenuecat.purchases.CustomerInfo
import com.fendebex.commons.R
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.showRestoringPurchasesLoadingOverlay
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker

//region Errors
internal fun PaywallSubscriptionManager.subscriptionCanceledByUser()
{
    KlaviyoEventTracker.trackEvent(KlaviyoEventTracker.KlaviyoEvent.SUBSCRIPTION_PURCHASE_ABANDONED)
}

/**
 * The error code replaces the %s placeholder in the localized message, so the user sees the code
 * that was passed in.
 */
internal fun PaywallSubscriptionManager.purchaseError(activity: Activity, errorCode: String)
{
    BasicMaterialDialog.getInstance(
        activity.resources.getString(R.string.GENERAL_ALERT_TITLE_SOMETHING_WRONG),
        activity.resources.getString(R.string.GENERAL_ALERT_MESSAGE_SOMETHING_WRONG).replace("%s", errorCode),
        null,
        activity.getString(R.string.GENERAL_ACKNOWLEDGE)
    ).let { alert ->
        showWhenHostIsResumed(alert, activity, "error from Revenuecat")
    }
}

internal fun PaywallSubscriptionManager.parentalControlError(activity: Activity)
{
    BasicMaterialDialog.getInstance(
        activity.resources.getString(R.string.GENERAL_PURCHASE_NOT_ALLOWED),
        activity.resources.getString(R.string.PURCHASE_ERROR_NOT_ALLOWED),
        null,
        activity.getString(R.string.GENERAL_ACKNOWLEDGE)
    ).let { alert ->
        showWhenHostIsResumed(alert, activity, "parental control ON")
    }
}

/** Offers a restore; [onRestoreSuccess] runs when the restore leaves the "cloud-library-basic" entitlement active. */
internal fun PaywallSubscriptionManager.alreadySubscribedRestorePrompt(
    activity: Activity,
    errorMessage: String?,
    onRestoreSuccess: (CustomerInfo) -> Unit
) {
    // A null errorMessage falls back to the generic message, with "productAlreadyPurchasedError"
    // in place of %s.
    val message = errorMessage ?: activity.resources.getString(R.string.GENERAL_ALERT_MESSAGE_SOMETHING_WRONG).replace("%s", "productAlreadyPurchasedError")
    BasicMaterialDialog.getInstance(
        activity.resources.getString(R.string.GENERAL_ALERT_TITLE_SOMETHING_WRONG),
        message,
        null,
        activity.getString(R.string.PAYWALL_RESTORE_BUTTON_TITLE),
        activity.getString(R.string.GENERAL_ACKNOWLEDGE)
    ).also { alert ->
        alert.setAction1ClickListener {
            RevenueCatLog.d("MC_", "alreadySubscribedRestorePrompt -> restore tapped")
            val activityAppCompat = activity as? AppCompatActivity
            // The loading overlay appears only for AppCompatActivity hosts. For other hosts,
            // dismissLoading stays null and the safe call below skips it.
            val dismissLoading = (activityAppCompat)?.showRestoringPurchasesLoadingOverlay()
            // The callback hides the overlay before checking the result, so the overlay is removed
            // on success and on failure alike.
            restore { info, restoreError ->
                dismissLoading?.invoke()
                val isPulseLifetimeUser = info?.entitlements?.get("cloud-library-basic")?.isActive == true
                // Success needs no error, a non-null info and an active "cloud-library-basic"
                // entitlement. For example, a restore with no error but an inactive entitlement
                // still shows the unsuccessful dialog.
                if (restoreError == null && isPulseLifetimeUser && info != null) {
                    onRestoreSuccess(info)
                } else {
                    // The failure dialog uses its own tag, so it is not blocked by the prompt that
                    // was just tapped.
                    showWhenHostIsResumed(
                        BasicMaterialDialog.getInstance(
                            activity.getString(R.string.PAYWALL_RESTORE_UNSUCCESSFUL_ALERT_TITLE),
                            activity.getString(R.string.PAYWALL_RESTORE_UNSUCCESSFUL_ALERT_MESSAGE_GOOGLE_PLAY),
                            null,
                            activity.getString(R.string.GENERAL_ACKNOWLEDGE)
                        ),
                        activity,
                        "restore failed from purchase"
                    )
                }
            }
        }
    }.let { alert ->
        showWhenHostIsResumed(alert, activity, "already subscribed restore prompt")
    }
}

/**
 * Shows [dialog] once [activity] is resumed (Lifecycle.State.RESUMED): immediately if it already is,
 * otherwise on the next frame after it resumes. Does nothing if the host is not an AppCompatActivity,
 * and stops waiting if the host is destroyed first.
 */
private fun showWhenHostIsResumed(
    dialog: BasicMaterialDialog,
    activity: Activity,
    tag: String
)
{
    val host = activity as? AppCompatActivity ?: return
    if (host.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    {
        showIfSafe(host, tag, dialog)
        return
    }

    // The observer removes itself on the first onResume or onDestroy, so it shows the dialog at
    // most once and is not kept after the activity is destroyed.
    host.lifecycle.addObserver(object : DefaultLifecycleObserver
    {
        override fun onResume(owner: LifecycleOwner)
        {
            owner.lifecycle.removeObserver(this)
            //Show on the next frame after RESUMED.
            host.window.decorView.post { showIfSafe(host, tag, dialog) }
        }

        override fun onDestroy(owner: LifecycleOwner)
        {
            owner.lifecycle.removeObserver(this)
        }
    })
}

private fun showIfSafe(
    activity: AppCompatActivity,
    tag: String,
    dialog: BasicMaterialDialog
)
{
    // The activity may have finished while a deferred show was waiting for the posted frame, so
    // its state is checked again here.
    if (activity.isFinishing || activity.isDestroyed) return
    val fm = activity.supportFragmentManager
    // Fragment transactions are not allowed after the fragment manager has saved state, so the
    // dialog is dropped instead of being shown.
    if (fm.isStateSaved) return
    // The tag also guards against duplicates. For example, two purchase errors in a row show only
    // one dialog while the first is still attached.
    if (fm.findFragmentByTag(tag) != null) return
    dialog.show(fm, tag)
}
//#endregion
