/*
 * The HomeRoute composable reads rows and banner-unlock state from the view model. It rebuilds
 * each row model with click handlers bound to the view model, the caller's callbacks or a share
 * launcher, then hands the rows to HomeScreen. Data flows from viewModel.rows through a remembered
 * mapping into HomeScreen, and user actions flow back to view model methods or to the caller's
 * lambdas. A preview renders HomeScreen with no rows, and rememberPreviewHomeViewModel builds a
 * view model from a HomeCustomizationStore.
 */
package com.fendebex.home.v4.compose

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.newsletter.NewsletterRowModel
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.model.product.ProductCarouselRowModel
import com.fendebex.home.v4.persistence.HomeCustomizationStore
import com.fendebex.home.v4.practice.PracticeLevelShareLauncher
import com.fendebex.home.v4.practice.StreakShareLauncher
import com.fendebex.home.v4.utils.canCustomizeHome
import com.fendebex.home.v4.utils.findAppCompatActivity
import com.fendebex.home.v4.utils.isPlusUserForHomeV4
import com.fendebex.home.v4.utils.isWearableUserForCustomization
import com.fendebex.home.v4.viewmodel.HomeViewModel
import kotlinx.coroutines.flow.Flow

/**
 * Stateful route that collects state from [viewModel], derives whether Home can be customized
 * and attaches row callbacks before passing the rows to [HomeScreen].
 */
@Composable
fun HomeRoute(
    viewModel: HomeViewModel,
    onCustomizeClicked: () -> Unit,
    onFeatureClicked: (() -> Unit)? = null,
    onProductImageBound: ((ImageView) -> Unit)? = null,
    onProductClick: ((productId: String) -> Unit)? = null,
    onPromotionUnveil: () -> Unit = {},
    onVoucherClick: (type: PromotionVoucherType) -> Unit = {},
    onDiscountClicked: () -> Unit = {},
    onSeeAllClicked: () -> Unit = {},
    onNewsletterSignUp: () -> Unit = {},
    onPracticeCalendarClick: () -> Unit = {},
    onPracticeLevelClick: () -> Unit = {},
    scrollRequests: Flow<Unit>? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both user flags are computed once per context and are not recomputed on recomposition; they
    // change only when LocalContext supplies a different context.
    val isPlusUser = remember(context) { isPlusUserForHomeV4(context) }
    val isWearableUser = remember(context) { isWearableUserForCustomization(context) }
    val isBannerUnlocked by viewModel.bannerUnlockClicked.collectAsState()
    // Recomputed on every recomposition, so a new bannerUnlockClicked value updates canCustomize
    // at once; here it only drives showPracticeReminderDismiss.
    val canCustomize = canCustomizeHome(isPlusUser, isWearableUser, isBannerUnlocked)
    // Each new list emitted by rows changes the remember key below, which triggers a fresh
    // mapping.
    val rows = viewModel.rows.collectAsState().value
    // The keys cover every value the new lambdas capture, so no handler keeps a stale callback,
    // scope or context. Rows of other types pass through unchanged. Both share handlers do nothing
    // when no AppCompatActivity is found from the context. The caller's onNewsletterSignUp runs
    // only after signUpToNewsletter reports success.
    val rowsWithCallbacks = remember(rows, viewModel, onProductClick, onPracticeCalendarClick, onNewsletterSignUp, onPracticeLevelClick, scope, context) {
        rows.map { row ->
            when (row) {
                is ProductCarouselRowModel -> {
                    // With no product callback, the row keeps whatever onLearnMoreClick it already
                    // had.
                    if (onProductClick != null) row.copy(onLearnMoreClick = onProductClick) else row
                }
                is PracticeCalendarRowModel -> row.copy(
                    onSeeAllClick = onPracticeCalendarClick,
                    onShareClick = {
                        val activity = context.findAppCompatActivity()
                        if (activity != null) StreakShareLauncher.launch(scope, activity)
                    },
                )
                is NewsletterRowModel -> row.copy(
                    onActionClick = {
                        viewModel.signUpToNewsletter { success ->
                            if (success) onNewsletterSignUp()
                        }
                    },
                )
                is PracticeLevelRowModel -> row.copy(
                    onClick = onPracticeLevelClick,
                    onShareClick = {
                        val activity = context.findAppCompatActivity()
                        if (activity != null) PracticeLevelShareLauncher.launch(scope, activity, row)
                    },
                )
                else -> row
            }
        }
    }
    // The newsletter section is dismissed through its own method, and every other section type is
    // moved to the excluded set. The lambda is keyed only on viewModel, so it stays stable across
    // recompositions.
    val onSectionAction: (HomeSectionType) -> Unit = remember(viewModel) {
        { type ->
            if (type == HomeSectionType.NEWSLETTER) {
                viewModel.dismissNewsletterCard()
            } else {
                viewModel.moveCardToExcluded(type)
            }
        }
    }
    // The view model is told first, and then the caller's callback runs.
    val onPromotionUnveilWrapped: () -> Unit = remember(viewModel, onPromotionUnveil) {
        {
            viewModel.onPromotionUnveilClicked()
            onPromotionUnveil()
        }
    }
    // Parameter names differ between the two functions. For example, onRowClicked gets the
    // promotion-unveil wrapper and onPromotionDeclined gets onSeeAllClicked, so match the wiring
    // by argument rather than by name.
    HomeScreen(
        rows = rowsWithCallbacks,
        onCustomizeClicked = onCustomizeClicked,
        onNavigationClicked = onFeatureClicked,
        showPracticeReminderDismiss = canCustomize,
        onSectionClicked = onSectionAction,
        onBannerImageLoaded = onProductImageBound,
        onRowClicked = onPromotionUnveilWrapped,
        onVoucherClicked = onVoucherClick,
        onPromotionDismissed = onDiscountClicked,
        onPromotionDeclined = onSeeAllClicked,
        navigationReselectEvents = scrollRequests,
    )
}

/**
 * Passes only HomeScreen's required arguments with an empty row list.
 */
@Preview(showBackground = true)
@Composable
private fun HomeRoutePreview() {
    HomeScreen(
        rows = emptyList(),
        onCustomizeClicked = {},
        showPracticeReminderDismiss = false,
        onSectionClicked = {},
    )
}

/**
 * Preview helper: creates HomeViewModel with HomeCustomizationStore(context).
 */
@Composable
fun rememberPreviewHomeViewModel(): HomeViewModel {
    val context = LocalContext.current
    // The remember call has no key, so the store and view model are built once and kept even if
    // the context later changes. The store gets the composition context, while the view model gets
    // the application context.
    return remember {
        val store = HomeCustomizationStore(context)
        HomeViewModel(store, context.applicationContext)
    }
}
