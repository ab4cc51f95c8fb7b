/*
 * Shows the default instrument types, grouped by family, from the Parse class "InstrumentDefault",
 * and fetches them again each time the fragment resumes. onResume marks loading and calls the
 * companion's fetchDefaultInstruments. Its callbacks write into two Compose state fields that the
 * ComposeView from onCreateView reads, so the screen redraws when results or errors arrive. Taps
 * go to the parent InstrumentEditorFragment; with no such parent they do nothing. The offline
 * check in onViewCreated only shows a snackbar and does not stop the fetch.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.compose.InstrumentTypeScreen
import com.fendebex.pulse.ui.instruments.model.InstrumentTypesWithFamilyModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentFamilyParseModel
import com.fendebex.pulse.utilities.extension.localizedFromParseMap

class InstrumentTypeFragment : Fragment() {

    /**
     * Compose state, so the assignments made in the fetch callbacks recompose
     * InstrumentTypeScreen.
     */
    private var instrumentFamilies by mutableStateOf<List<InstrumentTypesWithFamilyModel>>(emptyList())
    /**
     * Starts true so the first frame shows loading before the first fetch completes.
     */
    private var isLoading by mutableStateOf(true)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, so it is rebuilt
            // with each new view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val editor = parentFragment as? InstrumentEditorFragment
                // Back when the parent editor reports nested settings, otherwise Close, which
                // includes the case of no InstrumentEditorFragment parent.
                val navigationType = if (editor?.isNestedSettings == true) {
                    FendebexTopAppBarNavigationType.Back
                } else {
                    FendebexTopAppBarNavigationType.Close
                }
                InstrumentTypeScreen(
                    instrumentFamilies = instrumentFamilies,
                    isLoading = isLoading,
                    onBackClick = { activity?.onBackPressedDispatcher?.onBackPressed() },
                    onInstrumentClick = { openDefaultInstrument(it) },
                    onCustomInstrumentClick = { openCustomInstrument() },
                    navigationType = navigationType,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!ContextUtils.isConnected(context) && this.view != null) {
            val message = resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET)
            SnackBarManager.showSnackBarWithCustomIcon(
                com.fendebex.pulse.R.drawable.ic_connection_error,
                title = message,
                parentView = this.view,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before every fetch, so returning to this screen shows loading again until fresh data
        // arrives.
        isLoading = true
        fetchDefaultInstruments(
            onSuccess = { families ->
                if (isAdded && view != null) {
                    // The guard above applies the result only while the fragment is added and has
                    // a view, because the query can finish after the user has left.
                    instrumentFamilies = families
                    isLoading = false
                }
            },
            onError = { e ->
                if (isAdded && view != null) {
                    // An error clears loading but keeps any previously shown list; a snackbar
                    // appears only if the exception carries a message.
                    isLoading = false
                    if (view != null) {
                        e.message?.let { msg ->
                            view?.let { v ->
                                SnackBarManager.showSnackBarWithCustomIcon(
                                    title = msg,
                                    parentView = v,
                                )
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Opens the editor without a default ID, for a user-defined instrument.
     */
    fun openCustomInstrument() {
        (parentFragment as? InstrumentEditorFragment)?.openAddInstrument()
    }

    fun openDefaultInstrument(instrumentID: String) {
        (parentFragment as? InstrumentEditorFragment)?.openAddInstrument(instrumentID)
    }

    companion object {
        const val SOURCE_SCREEN = "source_screen"
        const val SESSION_OBJECT_ID = "session_object_id"

        /**
         * Builds one model per family, each holding parallel lists of localized names and object
         * IDs.
         */
        fun fetchDefaultInstruments(
            onSuccess: (List<InstrumentTypesWithFamilyModel>) -> Unit,
            onError: (Exception) -> Unit
        ) {
            val query = ParseQuery.getQuery<ParseObject>("InstrumentDefault")
            val data = mutableListOf<InstrumentTypesWithFamilyModel>()

            // Fetches the related family along with each row so its name is available without a
            // second query.
            query.include("family")
            // groupBy keeps first-seen order, so with orders 1 (family A), 2 (B) and 3 (A) the
            // result is A with [1, 3], then B with [2].
            query.orderByAscending("order")
            query.findInBackground { objects: List<ParseObject?>?, e: ParseException? ->
                if (e == null) {
                    val objectsWithFamilyName = objects.orEmpty()
                    // Rows with no family share a single null key and form one group.
                    val instrumentObjectsDictionary = objectsWithFamilyName
                        .groupBy { it?.getParseObject("family") }

                    instrumentObjectsDictionary.forEach { (family, instruments) ->
                        val instrumentTypes = mutableListOf<String>()
                        val instrumentDefaultIds = mutableListOf<String>()

                        instruments.forEach {
                            // Rows without an objectId are skipped, which keeps the name and ID
                            // lists the same length.
                            val objectId = it!!.objectId ?: return@forEach
                            // A missing or non-map name gives an empty string, so the row is still
                            // listed.
                            val name = (it["name"] as? Map<String, String>)?.localizedFromParseMap().orEmpty()

                            instrumentTypes.add(name)
                            instrumentDefaultIds.add(objectId)
                        }

                        // Null when the family is not an InstrumentFamilyParseModel, leaving the
                        // group title empty.
                        val instrumentFamilyName =
                            (family as? InstrumentFamilyParseModel)?.name?.localizedFromParseMap()

                        data.add(
                            InstrumentTypesWithFamilyModel(
                                instrumentFamilyTitle = instrumentFamilyName,
                                instrumentDefaultTitle = instrumentTypes,
                                instrumentDefaultIds = instrumentDefaultIds
                            )
                        )
                    }

                    onSuccess(data)
                } else {
                    onError(e)
                }
            }
        }

    }
}
