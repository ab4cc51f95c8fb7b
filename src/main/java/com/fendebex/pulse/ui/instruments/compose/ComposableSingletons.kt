/*
 * Builds fixed composable lambdas that render the instrument screens and two icons, using constant
 * sample data and callbacks that do nothing. Each nested object groups the lambdas for one screen.
 * Each val wraps its body with composableLambdaInstance under a constant integer key, with tracked
 * set to false. Because the vals live in Kotlin objects, each lambda is created once, when its
 * object is first accessed, and that one instance is shared by every caller. The cast after each
 * body exposes the runtime lambda as a plain (Composer, Int) -> Unit so it can be passed wherever
 * such a function is expected.
 */
package com.fendebex.pulse.ui.instruments.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.instruments.model.DefaultInstrumentModel
import com.fendebex.pulse.ui.instruments.model.FamilyInstrumentModel
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel

// Shared composable lambdas with sample content for the instrument screens.
object ComposableSingletons {

    object InstrumentMainScreenKt {

        /**
         * The key identifies this lambda's group in the composition, and every key in this object
         * tree is distinct. With tracked false, the instance does not record the scopes that read
         * it for later invalidation, which suits a body that is built once and never replaced.
         */
        internal val `lambda$854982669`: (Composer, Int) -> Unit = composableLambdaInstance(
            key = 854982669,
            tracked = false,
        ) @Composable {
            // Both entries share the same default instrument, but only the second sets brand and
            // model. The list therefore shows one entry with just a nickname and one with full
            // details. Every callback is an empty lambda, so selecting, scrolling, adding,
            // opening, long-pressing or choosing a rhythm has no effect here.
            InstrumentMainScreen(
                myInstruments = listOf(
                    MyInstrumentsModel(
                        id = "1",
                        nickname = "Electric guitar",
                        null,
                        defaultInstrument = DefaultInstrumentModel(
                            mapOf("en" to "Electric guitar"),
                            0,
                            FamilyInstrumentModel(null, 0),
                            null
                        )
                    ),
                    MyInstrumentsModel(
                        id = "2",
                        nickname = "My Les Paul",
                        null,
                        brand = "Gibson",
                        model = "Les Paul Standard '50s",
                        defaultInstrument = DefaultInstrumentModel(
                            mapOf("en" to "Electric guitar"),
                            0,
                            FamilyInstrumentModel(null, 0),
                            null
                        )
                    )
                ),
                isSelected = false,
                scrollable = true,
                shouldAnimateLights = true,
                onSelectInstrument = {},
                onScrollListState = {},
                addInstrument = {},
                openInstrument = {},
                openInstrumentLongPress = { _, _ -> },
                onSelectRhythm = {},
                onClickRhythmLabel = {}
            )
        } as (Composer, Int) -> Unit

    }

    /**
     * Holds the details screen itself and two icons that are kept as separate lambdas.
     */
    object InstrumentDetailsScreenKt {

        /**
         * The drawable, string and theme attribute all come from the imported commons R. The
         * contentDescription is read from the select string, so accessibility services announce
         * this icon.
         */
        internal val `lambda$_546903013`: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -546903013,
            tracked = false,
        ) @Composable {
            Icon(
                painter = painterResource(
                    id = R.drawable.ic_check_teal_24dp
                ),
                contentDescription = stringResource(
                    id = R.string.DIALOG_BUTTON_SELECT
                ),
                modifier = Modifier.size(24.dp),
                tint = getThemeColor(
                    attrId = R.attr.defaultHighlightColor
                )
            )
        } as (Composer, Int) -> Unit

        /**
         * The drawable comes from the app module's own R class rather than the imported commons R.
         * Its contentDescription is null, so the icon is treated as decorative and has no spoken
         * label.
         */
        internal val `lambda$_911587718`: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -911587718,
            tracked = false,
        ) @Composable {
            Icon(
                painter = painterResource(
                    id = com.fendebex.pulse.R.drawable.ic_settings_device_option_menu
                ),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = getThemeColor(
                    attrId = R.attr.neutral800
                )
            )
        } as (Composer, Int) -> Unit

        internal val `lambda$1396973497`: (Composer, Int) -> Unit = composableLambdaInstance(
            key = 1396973497,
            tracked = false,
        ) @Composable {
            // Renders a read-only preview: readonlyInstrumentMode is true and showBottomActionsBar
            // is false. The model-name row has a null value, which shows how an unset field is
            // displayed next to the filled nickname and brand rows. The stats 191 and 73 are fixed
            // sample numbers, and every action callback is empty.
            InstrumentDetailsScreen(
                uiModel = InstrumentDetailsUiModel(
                    id = "instrument-1",
                    pageTitle = "Electric guitar",
                    instrumentHero = null,
                    rows = listOf(
                        InstrumentDetailsFieldRow(
                            labelRes = R.string.GENERAL_NICKNAME_TITLE,
                            value = "My Les Paul"
                        ),
                        InstrumentDetailsFieldRow(
                            labelRes = R.string.GENERAL_MODEL_NAME_TITLE,
                            value = null
                        ),
                        InstrumentDetailsFieldRow(
                            labelRes = R.string.GENERAL_BRAND_TITLE,
                            value = "Gibson"
                        )
                    ),
                    chartColorIndex = InstrumentChartColorOption.TEAL.index
                ),
                stats = InstrumentDetailsStats(
                    countPlayed = 191,
                    practicePoints = 73
                ),
                showBottomActionsBar = false,
                readonlyInstrumentMode = true,
                isRefreshing = false,
                onClearExercisesClick = {},
                onDeleteClick = {},
                onEditClick = {},
                onSelectClick = {}
            )
        } as (Composer, Int) -> Unit

    }

    object ChartColorSelectionScreenKt {

        internal val `lambda$_1129122439`: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -1129122439,
            tracked = false,
        ) @Composable {
            // Red is preselected through its option's index, with the select action shown. All
            // three callbacks are empty, so colour taps, select and back do nothing outside the
            // screen.
            ChartColorSelectionScreen(
                selectedColorIndex = InstrumentChartColorOption.RED.index,
                showSelectAction = true,
                onColorSelected = {},
                onSelectClick = {},
                onBackClick = {}
            )
        } as (Composer, Int) -> Unit

    }

    object SelectInstrumentScreenKt {

        internal val `lambda$_822861331`: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -822861331,
            tracked = false,
        ) @Composable {
            // selectedInstrumentId "instrument-2" matches the second entry's id, so that entry is
            // the one marked as selected. isRefreshing is true, so the screen is drawn in its
            // refreshing state, while doOnRefresh does nothing. Unlike the main screen,
            // onScrollListState here takes two arguments, and both are ignored.
            SelectInstrumentScreen(
                myInstruments = listOf(
                    MyInstrumentsModel(
                        id = "instrument-1",
                        nickname = "Electric guitar",
                        null,
                        defaultInstrument = DefaultInstrumentModel(
                            mapOf("en" to "Electric guitar"),
                            0,
                            FamilyInstrumentModel(null, 0),
                            null
                        )
                    ),
                    MyInstrumentsModel(
                        id = "instrument-2",
                        nickname = "My Les Paul",
                        null,
                        brand = "Gibson",
                        model = "Les Paul Standard '50s",
                        defaultInstrument = DefaultInstrumentModel(
                            mapOf("en" to "Electric guitar"),
                            0,
                            FamilyInstrumentModel(null, 0),
                            null
                        )
                    )
                ),
                selectedInstrumentId = "instrument-2",
                shouldAnimateLights = false,
                isRefreshing = true,
                showBottomActionsBar = true,
                scrollable = true,
                onInstrumentClick = {},
                onMirrorVideoSelected = {},
                onAddInstrumentClick = {},
                doOnRefresh = {},
                onScrollListState = { _, _ -> },
                onInfoClick = {}
            )
        } as (Composer, Int) -> Unit

    }
}
