/*
 * Shared base for library screens that gives each subclass the same helpers: opening the paywall
 * after an internet check, checking free-tier song and setlist limits, showing tick-icon
 * snackbars, and sharing a song or setlist. Sharing checks connectivity, shows a progress dialog,
 * asks LibraryShareUtils for a link, then dismisses the dialog and opens a send chooser or an
 * error dialog. The class keeps no state of its own. Methods that call requireActivity() throw if
 * the fragment is not attached.
 */
package com.fendebex.pulse.ui.library

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.ui.library.utils.LibraryShareUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.dialogs.ProgressDialog
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.extension.showNoInternetErrorDialog
import com.fendebex.commons.R as commonsR

@Suppress("TooManyFunctions")
abstract class BaseLibraryFragment : Fragment() {

    open fun openPaywallScreen(source: String) {
        // The paywall is launched only after the internet check passes, so offline users never
        // reach the purchase screen.
        NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity) {
            PaywallActivity.launch(
                requireActivity(),
                188,
                true,
                source,
                "Library"
            )
        }
    }

    /**
     * Limits apply only without the plus entitlement, and the comparison is strict: with a limit
     * of 5, a count of 5 returns false and a count of 6 returns true.
     */
    open fun isSetlistCountExceedLimit(setlistCount: Int): Boolean =
        !PaywallSubscriptionManager.hasPlusEntitlement && setlistCount > ParseUtilities.setlistLimit

    // Method to check if song count exceed limit
    fun isSongCountExceedLimit(songCount: Int): Boolean {
        // Same rule as the setlist check, but against songLimit, and this method cannot be
        // overridden.
        return !PaywallSubscriptionManager.hasPlusEntitlement && songCount > ParseUtilities.songLimit
    }

    @JvmOverloads
    fun showSBTealSnackBarMsg(
        msg: String,
        actionClickListener: View.OnClickListener? = null,
        onDismissedCallback: Snackbar.Callback? = null
    ) {
        // Does nothing when the fragment has no view. The anchor is null unless the host is
        // MainActivity, and the undo action text appears only when a click listener is given.
        view?.let { v ->
            SnackBarManager.showSnackBarWithCustomIcon(
                icon = R.drawable.ic_snackbar_tick,
                title = msg,
                targetView = (activity as? MainActivity)?.mainNavigationAnchor,
                parentView = v,
                actionText = if (actionClickListener != null) getString(
                    commonsR.string.GENERAL_UNDO
                ) else null,
                actionClickListener = actionClickListener,
                onDismissed = {
                    onDismissedCallback?.onDismissed(null, it)
                }
            )
        }
    }

    /**
     * Builds the same tick snackbar as showSBTealSnackBarMsg, with the same undo and dismiss
     * handling.
     */
    @JvmOverloads
    fun showSBTealSnackBarMsgFromLibrary(
        msg: String,
        actionClickListener: View.OnClickListener? = null,
        onDismissedCallback: Snackbar.Callback? = null
    ) {
        view?.let { v ->
            SnackBarManager.showSnackBarWithCustomIcon(
                icon = R.drawable.ic_snackbar_tick,
                title = msg,
                targetView = (activity as? MainActivity)?.mainNavigationAnchor,
                parentView = v,
                actionText = if (actionClickListener != null) getString(
                    commonsR.string.GENERAL_UNDO
                ) else null,
                actionClickListener = actionClickListener,
                onDismissed = {
                    onDismissedCallback?.onDismissed(null, it)
                }
            )
        }
    }

    open fun handleShareSong(song: Song) {
        // Connectivity is checked before any dialog is shown, so the offline path needs no
        // cleanup.
        if (!ContextUtils.isConnected(context)) {
            this.showNoInternetErrorDialog {}
            return
        }

        val progressDialog =
            ProgressDialog(getString(commonsR.string.GENERATING_SHARE_LINK_HUD_TITLE))
        progressDialog.show(
            childFragmentManager,
            "GenDynamicLink"
        )
        // The callback may arrive after the fragment's state is saved, so dismissAllowingStateLoss
        // is used to avoid a state-loss exception.
        LibraryShareUtils.shareSong(song) { shareLink, e ->
            progressDialog.dismissAllowingStateLoss()
            // The link is shared only when there is no error and a link came back. Either failure
            // shows the no-internet dialog.
            if (e == null && shareLink != null) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, null))
            } else {
                showNoInternetErrorDialog { }
            }
        }
    }

    open fun handleShareSetlist(setlist: Setlist) {
        // The whole flow is skipped when the fragment has no context. The return inside let exits
        // handleShareSetlist itself.
        context?.let {
            if (!ContextUtils.isConnected(context)) {
                this.showNoInternetErrorDialog {}
                return
            }

            val progressDialog =
                ProgressDialog(getString(commonsR.string.GENERATING_SHARE_LINK_HUD_TITLE))
            progressDialog.show(
                childFragmentManager,
                "GenDynamicLink"
            )
            // Unlike the song flow, the setlist share needs the non-null context captured above.
            LibraryShareUtils.shareSetlist(it, setlist) { shareLink, e ->
                progressDialog.dismissAllowingStateLoss()
                if (e == null && shareLink != null) {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
                    sendIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sendIntent, null))
                } else {
                    showNoInternetErrorDialog { }
                }
            }
        }
    }
}
