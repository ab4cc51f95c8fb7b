/*
 * Builds a themed search UI that either shows an inline field with results stacked below it, or a
 * Material 3 search bar that expands into a full-screen contained search. The query lives in
 * state.textFieldState and each distinct value is pushed to onQueryChange; results come from the
 * caller's content lambda and only appear for a non-blank query. Expansion lives in
 * state.searchBarState, and a collector reports expansion starts and full collapses back to the
 * state object. The back button, the action row and result selection all close through
 * closeSearch, which either hands off to onClose in inline mode or collapses the bar and then runs
 * the selection action.
 */
package com.fendebex.commons.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExpandedFullScreenContainedSearchBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.SearchBarValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import kotlinx.coroutines.launch

/**
 * Public entry point: wraps the search in FendebexSearchTheme with the given colors and style and
 * forwards every argument unchanged. The content and actions lambdas receive an onSelect function;
 * callers pass it the work to run, for example onSelect { open(item) }, and that work is run by
 * closeSearch as the search closes. Since modifier is not the first parameter, callers must name
 * it.
 */
@Composable
fun FendebexSearch(
    clearContentDescription: String,
    placeholder: String = stringResource(R.string.LIBRARY_ADD_RHYTHM_TO_SETLIST_SECTION_SEARCH),
    backContentDescription: String = stringResource(R.string.GENERAL_CLOSE_BUTTON_TITLE),
    nativeInput: Boolean = false,
    modifier: Modifier = Modifier,
    colors: FendebexSearchColors = fendebexSearchColors(),
    style: TextStyle = FendebexTypography.titleLargeNormal,
    onQueryChange: (String) -> Unit = {},
    onSubmit: (String) -> Unit = {},
    state: FendebexSearchState = rememberFendebexSearchState(nativeInput),
    collapseOnSelect: Boolean = true,
    inlineSearch: Boolean = false,
    onClose: ((() -> Unit) -> Unit)? = null,
    actions: @Composable (RowScope.((() -> Unit) -> Unit) -> Unit)? = null,
    content: @Composable (query: String, onSelect: (() -> Unit) -> Unit) -> Unit,
) {
    FendebexSearchTheme(colors = colors, style = style) {
        FendebexSearchContent(
            modifier = modifier,
            placeholder = placeholder,
            clearContentDescription = clearContentDescription,
            backContentDescription = backContentDescription,
            nativeInput = nativeInput,
            colors = colors,
            onQueryChange = onQueryChange,
            onSubmit = onSubmit,
            state = state,
            collapseOnSelect = collapseOnSelect,
            inlineSearch = inlineSearch,
            onClose = onClose,
            actions = actions,
            content = content,
        )
    }
}

/**
 * Chooses between the inline layout and the collapsing bar plus full-screen layout, and wires
 * focus, keyboard, query reporting and expansion tracking to the shared state.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun FendebexSearchContent(
    placeholder: String,
    clearContentDescription: String,
    backContentDescription: String,
    nativeInput: Boolean,
    modifier: Modifier,
    colors: FendebexSearchColors,
    onQueryChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    state: FendebexSearchState,
    collapseOnSelect: Boolean,
    inlineSearch: Boolean,
    onClose: ((() -> Unit) -> Unit)?,
    actions: @Composable (RowScope.((() -> Unit) -> Unit) -> Unit)?,
    content: @Composable (query: String, onSelect: (() -> Unit) -> Unit) -> Unit,
) {
    val textFieldState = state.textFieldState
    val searchBarState = state.searchBarState
    val coroutineScope = rememberCoroutineScope()
    val searchColors = SearchBarDefaults.containedColors(state = searchBarState)
    val query = textFieldState.text.toString()
    // Uses targetValue, so this turns true as soon as an expand animation starts rather than when
    // it ends; the back button and the inline focus request follow it.
    val expanded = searchBarState.targetValue == SearchBarValue.Expanded
    // Remembered so the same requester survives recomposition; it is only attached to the field in
    // inline mode.
    val inlineFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val localKeyboardController = LocalSoftwareKeyboardController.current
    val inputTextStyle = MaterialTheme.typography.bodyLarge
    // Lets the effect below call the newest callback without restarting when the caller passes a
    // new lambda on each recomposition.
    val latestOnQueryChange by rememberUpdatedState(onQueryChange)

    // Runs on first composition with the initial text, often empty, and again for each new query
    // string; recomposing with the same text does not relaunch it.
    LaunchedEffect(query) {
        latestOnQueryChange(query)
    }

    // Keyed on state, so giving a new state object restarts tracking. sawExpanded makes
    // onCollapsed fire only after an expansion was seen, so a bar that starts collapsed does not
    // report a collapse.
    LaunchedEffect(state) {
        var sawExpanded =
            state.isExpanded || searchBarState.currentValue == SearchBarValue.Expanded
        if (sawExpanded) {
            state.onExpansionStarted()
        }
        // Trace of one open and close: (Collapsed, Expanded), (Expanded, Expanded) and (Expanded,
        // Collapsed) each hit the second branch and call onExpansionStarted, so it can fire
        // several times per expansion; (Collapsed, Collapsed) then calls onCollapsed once.
        snapshotFlow { searchBarState.currentValue to searchBarState.targetValue }
            .collect { (currentValue, targetValue) ->
                when {
                    currentValue == SearchBarValue.Collapsed &&
                        targetValue == SearchBarValue.Collapsed -> {
                        if (sawExpanded) {
                            state.onCollapsed()
                        }
                        sawExpanded = false
                    }

                    currentValue == SearchBarValue.Expanded ||
                        targetValue == SearchBarValue.Expanded -> {
                        sawExpanded = true
                        state.onExpansionStarted()
                    }
                }
            }
    }

    // One input field definition shared by the inline column, the non-native collapsed bar and the
    // full-screen bar, so all of them edit the same textFieldState.
    val inputField =
        @Composable {
            val inputFocusManager = LocalFocusManager.current
            val inputKeyboardController = LocalSoftwareKeyboardController.current
            val inputFieldColors = searchColors.inputFieldColors
            SearchBarDefaults.InputField(
                modifier =
                    Modifier
                        .fendebexHorizontalSafeAreaPadding()
                        .then(
                            if (inlineSearch) {
                                Modifier
                                    .fillMaxWidth()
                                    .focusRequester(inlineFocusRequester)
                            } else {
                                Modifier
                            },
                        ).testTag("native-search-input"),
                searchBarState = searchBarState,
                textFieldState = textFieldState,
                onSearch = {
                    if (!collapseOnSelect) return@InputField
                    inputFocusManager.clearFocus()
                    inputKeyboardController?.hide()
                    onSubmit(it)
                },
                enabled = collapseOnSelect,
                placeholder = {
                    Text(
                        text = placeholder,
                        modifier = Modifier.testTag("search-placeholder"),
                        softWrap = false,
                        maxLines = 1,
                        style = inputTextStyle,
                    )
                },
                leadingIcon = {
                    if (expanded) {
                        // While expanded the leading slot is a filled back button that closes the
                        // search with no selection action; otherwise it is a plain search glyph
                        // without a description.
                        Box(Modifier.padding(end = 16.dp)) {
                            FilledIconButton(
                                onClick = {
                                    closeSearch(
                                        inlineSearch = inlineSearch,
                                        onClose = onClose,
                                        focusManager = focusManager,
                                        localKeyboardController = localKeyboardController,
                                        coroutineScope = coroutineScope,
                                        state = state,
                                    )
                                },
                                shape = CircleShape,
                                modifier = Modifier.testTag("search-back-button"),
                                colors = IconButtonDefaults.filledIconButtonColors(
                                    containerColor = colors.navigationContainer,
                                    contentColor = colors.secondaryText,
                                ),
                            ) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    backContentDescription,
                                    modifier = Modifier.testTag("search-back-glyph"),
                                )
                            }
                        }
                    } else {
                        Icon(Icons.Default.Search, contentDescription = null)
                    }
                },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        IconButton(
                            enabled = collapseOnSelect,
                            onClick = { textFieldState.setTextAndPlaceCursorAtEnd("") },
                        ) {
                            Icon(Icons.Default.Close, contentDescription = clearContentDescription)
                        }
                    }
                },
                colors = inputFieldColors,
                textStyle = inputTextStyle,
            )
        }

    // Inline mode shows no SearchBar at all; the field, actions and results are stacked in a
    // column and the function returns early.
    if (inlineSearch) {
        // Moves focus into the inline field whenever the bar's target becomes Expanded, for
        // example after state.expand().
        LaunchedEffect(expanded) {
            if (expanded) {
                inlineFocusRequester.requestFocus()
            }
        }

        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            inputField()

            // The action row is start-aligned inline and end-aligned in the full-screen bar.
            // Actions always close the search, whatever collapseOnSelect is.
            if (actions != null) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .fendebexScreenHorizontalPadding(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    actions { onSelect ->
                        closeSearch(
                            inlineSearch = inlineSearch,
                            onClose = onClose,
                            focusManager = focusManager,
                            localKeyboardController = localKeyboardController,
                            coroutineScope = coroutineScope,
                            state = state,
                            onSelect = onSelect,
                        )
                    }
                }
            }

            // weight(1f) gives the results whatever height is left under the field and the
            // actions.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // A query of only spaces is still reported to onQueryChange but shows no results.
                if (query.isNotBlank()) {
                    // key(query) rebuilds the content for each new query, so state remembered
                    // inside it resets on every edit.
                    key(query) {
                        content(query) { onSelect ->
                            if (collapseOnSelect) {
                                closeSearch(
                                    inlineSearch = inlineSearch,
                                    onClose = onClose,
                                    focusManager = focusManager,
                                    localKeyboardController = localKeyboardController,
                                    coroutineScope = coroutineScope,
                                    state = state,
                                    onSelect = onSelect,
                                )
                            }
                        }
                    }
                }
            }
        }
        return
    }

    // In native-input mode the collapsed bar holds only a search button; typing happens in the
    // full-screen bar's field.
    if (nativeInput) {
        // The collapsed bar only shows a search button, sized like the input field it replaces.
        val contentPadding = TextFieldDefaults.contentPaddingWithoutLabel()
        // Measures the placeholder as one unwrapped line in the field's text style to get its
        // pixel height.
        val measuredTextHeight =
            rememberTextMeasurer()
                .measure(
                    text = placeholder,
                    style = inputTextStyle,
                    softWrap = false,
                    maxLines = 1,
                ).size
                .height
        val density = LocalDensity.current
        // Keeps the button at least as tall as the real field would be. For example, a 40 dp line
        // with 16 dp of top and bottom padding needs 72 dp, which wins whenever the default height
        // is smaller.
        val inputFieldHeight =
            maxOf(
                SearchBarDefaults.InputFieldHeight,
                with(density) { measuredTextHeight.toDp() } +
                    contentPadding.calculateTopPadding() +
                    contentPadding.calculateBottomPadding(),
            )
        // A transparent container leaves only the icon visible in the collapsed bar.
        val collapsedSearchBarColors =
            searchColors.copy(
                containerColor = Color.Transparent,
            )

        SearchBar(
            inputField = {
                IconButton(
                    enabled = collapseOnSelect,
                    modifier = Modifier.height(inputFieldHeight),
                    onClick = {
                        coroutineScope.launch {
                            // expand suspends, so it runs in the composition's scope; the tracking
                            // collector then reports the expansion.
                            state.expand()
                        }
                    },
                ) {
                    Icon(Icons.Default.Search, contentDescription = placeholder)
                }
            },
            state = searchBarState,
            modifier = modifier.testTag("search-icon-anchor"),
            colors = collapsedSearchBarColors,
        )
    } else {
        // Without native input, the collapsed bar shows the full input field.
        SearchBar(
            inputField = inputField,
            state = searchBarState,
            modifier = modifier,
            colors = searchColors,
        )
    }

    // Composed in both non-inline modes and driven by the same searchBarState, so it is the bar's
    // expanded form; it reuses the same input field and query.
    ExpandedFullScreenContainedSearchBar(
        inputField = inputField,
        state = searchBarState,
        modifier = Modifier.testTag("contained-search"),
        colors = searchColors,
    ) {
        if (actions != null) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .fendebexScreenHorizontalPadding(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                actions { onSelect ->
                    closeSearch(
                        inlineSearch = inlineSearch,
                        onClose = onClose,
                        focusManager = focusManager,
                        localKeyboardController = localKeyboardController,
                        coroutineScope = coroutineScope,
                        state = state,
                        onSelect = onSelect,
                    )
                }
            }
        }

        // Same result rules as the inline layout: nothing for a blank query, rebuilt per query,
        // and selection ignored when collapseOnSelect is false.
        if (query.isNotBlank()) {
            key(query) {
                content(query) { onSelect ->
                    if (collapseOnSelect) {
                        closeSearch(
                            inlineSearch = inlineSearch,
                            onClose = onClose,
                            focusManager = focusManager,
                            localKeyboardController = localKeyboardController,
                            coroutineScope = coroutineScope,
                            state = state,
                            onSelect = onSelect,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Closes the search in one of two ways. Inline with an onClose handler, it clears focus, hides the
 * keyboard and hands onSelect to onClose without touching the bar state, so onClose decides
 * whether and when the action runs. Otherwise it launches a coroutine that collapses the state and
 * only then runs onSelect; if the scope is cancelled first, for example because the search leaves
 * composition, onSelect does not run.
 */
private fun closeSearch(
    inlineSearch: Boolean,
    onClose: ((() -> Unit) -> Unit)?,
    focusManager: FocusManager,
    localKeyboardController: SoftwareKeyboardController?,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    state: FendebexSearchState,
    onSelect: () -> Unit = {},
) {
    if (inlineSearch && onClose != null) {
        focusManager.clearFocus()
        localKeyboardController?.hide()
        onClose(onSelect)
        return
    }

    // In the non-inline layout, focus and keyboard are not cleared here and are left to the
    // collapse.
    coroutineScope.launch {
        if (inlineSearch) {
            focusManager.clearFocus()
            localKeyboardController?.hide()
        }
        state.collapse()
        // Runs after collapse returns, so the selection acts on a closed search.
        onSelect()
    }
}
