/*
 * Shows a five-page swipeable onboarding screen, drawn in Compose inside a fragment's Compose
 * view, with a dot indicator and two action buttons on top of the pages. onCreateView inflates the
 * binding, and onViewCreated then fills its Compose view with FirstStepsScreen, passing in the two
 * button callbacks. "Use the app" starts UserActivity with an action and an extra, then finishes
 * the host. The wearable button sets a flag on the host UserActivity and notifies the listener.
 * onAttach and onDetach set and clear that listener, and onDestroy stores a "first_time" false
 * flag in shared preferences.
 */
package com.fendebex.pulse.ui.firststeps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexTitleFontFamily
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.databinding.FragmentFirstStepsWithComposeBinding
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.utilities.Utils

/**
 * Fragment that hosts the onboarding pager; it holds no page state of its own because the pager
 * state lives inside the composition.
 */
class FirstStepsFragment : Fragment() {

    companion object {

        /**
         * Factory that takes no arguments and puts nothing in the fragment's arguments bundle.
         */
        fun newInstance(): FirstStepsFragment {

            return FirstStepsFragment()
        }
    }

    /**
     * Assigned in onCreateView and read in onViewCreated; reading it before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentFirstStepsWithComposeBinding
    /**
     * Set from the host activity in onAttach and nulled in onDetach; the wearable callback calls
     * it with a safe call, so a click after detach does nothing.
     */
    var listener: OnUserInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater rather than the inflater parameter, and
        // without the container; the binding root becomes the fragment view.
        binding = FragmentFirstStepsWithComposeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The Compose view in the inflated layout receives the whole onboarding UI, so the
        // fragment's view contains nothing outside this composition.
        binding.firstStepCompose.apply {
            setContent {
                // The use-app path leaves this screen entirely: it starts UserActivity and then
                // finishes the current activity, if there is one. The wearable path stays in
                // place: it sets askForAdditionalUserData only when the host is a UserActivity,
                // then reports interaction code 6 to the listener.
                FirstStepsScreen(
                    // buttons view redirections
                    onUseAppClick = {
                        startActivity(
                            Intent(requireActivity(), UserActivity::class.java).also {
                                // Sets the START_WEARABLE_ONBOARDING extra to false for the
                                // UserActivity being launched.
                                it.putExtra(
                                    "com.fendebex.core.START_WEARABLE_ONBOARDING",
                                    false
                                )
                                // Sets the intent's action, so the launched UserActivity can tell
                                // this entry path apart by its action string.
                                it.action = "com.fendebex.pulse.ACTION_THEME_SELECTION"
                            }
                        )
                        activity?.finish()
                    },
                    onSetupWearableClick = {
                        (activity as? UserActivity)?.askForAdditionalUserData = true
                        listener?.OnFragmentInteraction(6)
                    }
                )
            }
        }
    }

    /**
     * Lays the pager across the full screen and draws a bottom-aligned column with the dots and
     * buttons on top of it; the callbacks come from onViewCreated.
     */
    @Composable
    fun FirstStepsScreen(
        onUseAppClick: () -> Unit,
        onSetupWearableClick: () -> Unit,
    ) {
        // remember keeps the same page list across recompositions, so the pager's page count and
        // content stay stable.
        val pages =
            remember {
                getOnboardingPages()
            }
        // The page count is read through a lambda from pages.size, which is 5 for the list built
        // in getOnboardingPages.
        val pagerState =
            rememberPagerState(pageCount = { pages.size })

        // Children of a Box are drawn in order, so the column declared after the pager sits on top
        // of every page.
        Box(modifier = Modifier.fillMaxSize()) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                OnboardingPageContent(pages[page])
            }

            // Layout that contains the PageIndicator and buttons
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 19.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Reads pagerState.currentPage, so the indicator recomposes and moves its
                // highlighted dot whenever the pager's current page changes.
                DotsIndicator(
                    size = pages.size,
                    currentPage = pagerState.currentPage,
                    modifier = Modifier.padding(bottom = 32.dp),
                    activeColor = colorResource(R.color.SBWhite),
                    inactiveColor = colorResource(R.color.neutral800light)
                )

                // Layout with the action buttons
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Primary full-width action; isLoading is fixed at false, so no progress
                    // indicator is shown and progressColor only matters if that value changes.
                    RoundedMaterialButton(
                        text = stringResource(
                            R.string.FIRST_STEPS_USE_THE_APP
                        ),
                        onClick = onUseAppClick,
                        accentColor = colorResource(R.color.defaultHighlightColorLight),
                        textColor = Color.White,
                        isLoading = false,
                        progressColor = Color.White
                    )
                    // Vertical gap of 16dp between the two buttons.
                    Spacer(Modifier.height(16.dp))
                    // RoundedCornerShape(50) takes a percentage, so the corners are half the
                    // button height and the button is pill-shaped.
                    OutlinedButton(
                        onClick = onSetupWearableClick,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(50),
                        border = BorderStroke(1.dp, Color.White), // Borde blanco
                        content = {
                            val text = AnnotatedString.Builder().apply {
                                // Opens a white style that covers the main wearable label.
                                pushStyle(
                                    SpanStyle(color = Color.White)
                                )
                                append(stringResource(R.string.FIRST_STEPS_SETUP_WEARABLE))

                                // Pushes the highlight color on top of the still-open white style,
                                // so only the text appended after this takes the highlight color.
                                pushStyle(
                                    SpanStyle(
                                        color =
                                        colorResource(R.color.defaultHighlightColorLight)
                                    )
                                )
                                // Appends the localized coming-soon string wrapped in parentheses,
                                // styled with the highlight color.
                                append(
                                    "(${stringResource(com.fendebex.commons.R.string.FIRST_STEPS_SETUP_WEARABLE_COMING_SOON)})"
                                )
                                // Pops only the highlight style. The white style is never popped,
                                // but toAnnotatedString closes any still-open style at the end of
                                // the text, so the label still renders white.
                                pop()
                            }.toAnnotatedString()
                            Text(
                                text = text,
                                fontFamily = FontFamily(
                                    Font(com.fendebex.fonts.R.font.inter_medium)
                                ),
                                fontWeight = FontWeight(500),
                                fontSize = 20.sp,
                                style = TextStyle(
                                    lineHeightStyle = LineHeightStyle(
                                        alignment = LineHeightStyle.Alignment.Center,
                                        trim = LineHeightStyle.Trim.None
                                    )
                                )
                            )
                        },
                    )
                }
            }
        }
    }

    /**
     * Draws one rounded square per page in a horizontal row; the dot whose index equals
     * currentPage gets activeColor. If size is 0 the row is empty, and if currentPage is outside 0
     * until size, no dot is highlighted.
     */
    @Composable
    fun DotsIndicator(
        size: Int,
        currentPage: Int,
        modifier: Modifier = Modifier,
        activeColor: Color = Color.White,
        inactiveColor: Color = Color.Gray,
        dotSize: Dp = 8.dp,
        spacing: Dp = 8.dp,
        cornerRadius: Dp = 4.dp
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Example: with size 5 and currentPage 2, indices 0, 1, 3 and 4 use inactiveColor and
            // index 2, the third dot, uses activeColor.
            repeat(size) { index ->
                val color = if (index == currentPage) activeColor else inactiveColor

                // With the default values, a 4dp corner radius on an 8dp square makes each dot a
                // circle; clip is applied before background so the color follows that shape.
                Box(
                    modifier = Modifier
                        .size(dotSize)
                        .clip(RoundedCornerShape(cornerRadius))
                        .background(color)
                )
            }
        }
    }

    /**
     * Renders one pager page: a full-bleed background image with a top-aligned column of logo or
     * chip, followed by the title.
     */
    @Composable
    fun OnboardingPageContent(
        page: OnboardingPage,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // matchParentSize sizes the image to the Box without adding to its measured size, and
            // Crop fills the area while keeping the image's aspect ratio.
            Image(
                painter = painterResource(page.backgroundRes),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )

            // Layout with texts/icons/etc
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 64.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Logo-only pages show just the logo. Every other page needs non-null iconRes and
                // iconTextRes, because the !! below throws NullPointerException if either is
                // missing.
                if (page.showLogoOnly) {
                    Image(
                        painter = painterResource(com.fendebex.pulse.R.drawable.ic_onboarding_first_screen_logo),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .wrapContentSize()
                    )
                } else {
                    // Chip
                    Icon(
                        painter = painterResource(page.iconRes!!),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 64.dp)
                            .size(32.dp)
                    )

                    // Chip label under the icon, shown in the dark highlight color at 15sp.
                    Text(
                        text = stringResource(page.iconTextRes!!),
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .wrapContentWidth(),
                        color = colorResource(R.color.defaultHighlightColorDark),
                        fontSize = 15.sp,
                        fontFamily = FontFamily(
                            Font(com.fendebex.fonts.R.font.inter_semibold)
                        ),
                        letterSpacing = (-0.041).sp,
                        textAlign = TextAlign.Center
                    )
                }

                // The title appears on every page, logo-only or not, 12dp below whatever is above
                // it.
                Text(
                    text = stringResource(page.titleRes),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                    color = colorResource(R.color.SBWhite),
                    fontSize = FendebexTypography.titleExtraLarge.fontSize,
                    fontFamily = fendebexTitleFontFamily,
                    letterSpacing = (-0.0055).sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    /**
     * Resource ids for one onboarding page. iconRes and iconTextRes default to null and are only
     * read when showLogoOnly is false.
     */
    data class OnboardingPage(
        val titleRes: Int,
        val iconRes: Int? = null,
        val iconTextRes: Int? = null,
        val backgroundRes: Int,
        val showLogoOnly: Boolean
    )

    /**
     * The list order is the swipe order. Only the first entry is logo-only; the other four each
     * give an icon and icon text, which OnboardingPageContent requires for non-logo pages.
     */
    private fun getOnboardingPages(): List<OnboardingPage> = listOf(
        OnboardingPage(
            titleRes = R.string.FIRST_STEPS_TITLE_1,
            backgroundRes = com.fendebex.pulse.R.drawable.ic_first_steps_metronome,
            showLogoOnly = true
        ),
        OnboardingPage(
            titleRes = R.string.FIRST_STEPS_TITLE_2,
            iconRes = com.fendebex.pulse.R.drawable.ic_onboarding_metronome_icon,
            iconTextRes = R.string.TAB_BAR_METRONOME,
            backgroundRes = com.fendebex.pulse.R.drawable.ic_first_steps_two,
            showLogoOnly = false
        ),
        OnboardingPage(
            titleRes = R.string.SAVE_SONGS_AND_SETLISTS,
            iconRes = com.fendebex.pulse.R.drawable.ic_onboarding_library_icon,
            iconTextRes = R.string.TAB_BAR_LIBRARY,
            backgroundRes = com.fendebex.pulse.R.drawable.ic_first_steps_three,
            showLogoOnly = false
        ),
        OnboardingPage(
            titleRes = R.string.TRACK_YOUR_PROGRESS,
            iconRes = com.fendebex.pulse.R.drawable.ic_onboarding_practice_tracker_icon,
            iconTextRes = R.string.FIRST_STEPS_SUBTITLE_TRACKER,
            backgroundRes = com.fendebex.pulse.R.drawable.ic_first_steps_four,
            showLogoOnly = false
        ),
        OnboardingPage(
            titleRes = R.string.FIRST_STEPS_TITLE_5,
            iconRes = com.fendebex.pulse.R.drawable.ic_onboarding_learn_icon,
            iconTextRes = R.string.TAB_BAR_LEARN,
            backgroundRes = com.fendebex.pulse.R.drawable.ic_first_steps_five,
            showLogoOnly = false
        )
    )

    /**
     * Called before the view is created, so the listener is already in place by the time a button
     * can be clicked.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // Casting to the nullable interface type still throws ClassCastException when a
            // non-null activity does not implement it; that exception is caught and handed to
            // Utils.throwClassCastException along with the activity.
            listener = activity as OnUserInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(
                activity,
                "must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the activity once the fragment is detached.
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs every time the fragment is destroyed, including a configuration change, and always
        // stores false under "first_time"; the activity is still attached at this point because
        // onDestroy comes before onDetach.
        SharedPreferencesUtils.setBoolean(
            requireActivity(),
            "first_time",
            false
        )
    }
}
