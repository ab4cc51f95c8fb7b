/*
 * Lets the signed-in Parse user pick a music style from a resource-defined list, or type a custom
 * style name, and writes the choice back to the user when leaving the screen. onCreateView reads
 * the user's stored musicStyle and customMusicStyle, builds the option list and hosts a Compose
 * screen that reads selectionText as observable state, so each pick redraws the highlighted
 * option. Picking the custom code opens a text dialog that may set customText. Both the screen's
 * back button and system back call saveStyleAndGetBack, which puts the values on the user, saves
 * in the background and pops the navigation stack. Draft values survive recreation through the
 * instance-state bundle.
 */
package com.fendebex.pulse.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseUser
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.user.compose.UserStyleOption
import com.fendebex.pulse.ui.user.compose.UserStyleScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class UserStyleFragment : Fragment() {
    companion object {
        /**
         * Option code that opens the custom-name dialog in addition to being stored as the
         * selection.
         */
        private const val CUSTOM_MUSIC_STYLE_CODE = "kMusicalStyleNotClassified"
    }

    /**
     * Custom style name; it keeps the value loaded from the user unless a non-empty dialog entry
     * replaces it.
     */
    private var customText: String? = null
    private var customStyleDialog: MaterialDialog? = null
    private var user: ParseUser? = null
    /**
     * Compose snapshot state, so writes from onStyleSelected or from restoring the bundle
     * recompose the screen; a null value is passed to the screen as an empty code.
     */
    private var selectionText: String? by mutableStateOf(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        user = ParseUtilities.getCurrentUser()
        selectionText = user?.getString("musicStyle")?.trim()
        customText = user?.getString("customMusicStyle")
        val options = getStyleOptions()
        val composeView =
            ComposeView(requireContext()).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    // Keyed on the fragment, remember keeps the same function references across
                    // recompositions, so the screen receives stable callbacks.
                    val onSelect = remember(this@UserStyleFragment) { ::onStyleSelected }
                    val onBack = remember(this@UserStyleFragment) { ::saveStyleAndGetBack }
                    UserStyleScreen(
                        styleOptions = options,
                        selectedStyleCode = selectionText.orEmpty(),
                        onStyleSelected = onSelect,
                        onBackClick = onBack,
                    )
                }
            }

        // This runs after the user's stored values were read, so a saved draft overrides them; the
        // key check separates a first launch from recreation, and the composition picks up the
        // restored selectionText because it is state.
        if (savedInstanceState != null && savedInstanceState.containsKey("draft_selectionText")) {
            selectionText = savedInstanceState.getString("draft_selectionText")
            customText = savedInstanceState.getString("draft_customText")
        }

        return composeView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("draft_selectionText", selectionText)
        outState.putString("draft_customText", customText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the callback goes away with the view and system back
        // also saves before leaving.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    saveStyleAndGetBack()
                }
            },
        )
    }

    private fun getStyleOptions(): List<UserStyleOption> {
        val titles = resources.getStringArray(R.array.MUSIC_STYLES)
        val codes = resources.getStringArray(R.array.MUSIC_STYLE_CODES)
        // zip pairs codes with titles by index and stops at the shorter array, so both arrays must
        // list styles in the same order; for example, 10 codes and 9 titles give 9 options.
        return codes.zip(titles).map { (code, name) -> UserStyleOption(code.trim(), name.trim()) }
    }

    fun onStyleSelected(code: String) {
        // The selection is stored before the dialog opens, so dismissing the dialog with the
        // negative button still leaves the custom code selected.
        selectionText = code
        if (code == CUSTOM_MUSIC_STYLE_CODE) {
            showCustomStyleDialog()
        }
    }

    private fun showCustomStyleDialog() {
        val activity = getActivity() ?: return
        // Repeated taps on the custom option must not stack a second dialog.
        if (customStyleDialog?.isShowing == true) return
        val view: View = layoutInflater.inflate(R.layout.dialog_text_edit, null)
        val messageView = view.findViewById<TextView>(R.id.messageView)
        messageView.setText(com.fendebex.commons.R.string.ALERT_INPUT_TEXT_CUSTOM_STYLE_NAME)
        // Not cancelable, so it closes only through its buttons; the negative button leaves
        // customText untouched.
        customStyleDialog =
            MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(com.fendebex.commons.R.string.ALERT_TITLE_INPUT_CUSTOM_STYLE_NAME)
                .customView(view, false)
                .negativeText(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE)
                .positiveText(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
                .onPositive { dialog, _ ->
                    val editText = dialog.findViewById(R.id.editText) as? EditText
                    val text = editText?.text?.toString().orEmpty()
                    // Empty input keeps the earlier custom name instead of clearing it.
                    if (text.isNotEmpty()) customText = text
                }.show()
    }

    fun saveStyleAndGetBack() {
        val appContext = context?.applicationContext
        // Falls back to a fresh lookup if no user was loaded in onCreateView; with no user at all,
        // nothing is written but navigation still pops.
        val currentUser = user ?: ParseUtilities.getCurrentUser()
        currentUser?.let {
            // customText is put even without a selection, but it reaches the server only when a
            // selection exists and triggers the save.
            customText?.let { text -> currentUser.put("customMusicStyle", text) }
            selectionText?.let { selection ->
                currentUser.put("musicStyle", selection)
                // The save is asynchronous and the screen pops at once without waiting; errors are
                // reported with the application context captured earlier, since the fragment may
                // be detached by the time the callback runs.
                currentUser.saveInBackground { e ->
                    e?.let { it.sendErrorToFireBase(appContext) }
                }
            }
        }
        findNavController().popBackStack()
    }

    override fun onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view it was built for.
        customStyleDialog?.dismiss()
        customStyleDialog = null
        super.onDestroyView()
    }
}
