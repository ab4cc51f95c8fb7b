package com.fendebex.pulse.ui.firststeps

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.Finger
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.user.UserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import kotlin.math.roundToInt

/**
 * First steps (UserActivity's first-time flow): set up a wearable -> the theme page's next -> the wearable choice, where
 * a card tapped as a finger does is chosen and the next button goes on to the sign-up for that wearable. A sandbox of its
 * own: the Compose frame its paused choreographer holds at the end is dropped, and Compose in that sandbox runs no more.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fendebex.pulse.ui.firststeps"])
class FirstStepsWearableTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After fun unpause() = ShadowChoreographer.setPaused(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The UserActivity [from] started next, set up. */
    private fun next(from: Activity): Activity =
        Robolectric.buildActivity(UserActivity::class.java, shadowOf(from).nextStartedActivity).setup().get().also { idle() }

    private fun tap(view: View) = Finger.tap(view).also { idle() }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aWearableCardTakesATapAndNextGoesOnToItsSignUp() {
        ShadowChoreographer.setPaused(true) // the pages' rounded buttons shimmer without end
        val welcome = Robolectric.buildActivity(UserActivity::class.java, Intent(app, UserActivity::class.java)
            .setAction("com.fendebex.pulse.ACTION_USER_FIRST_TIME").putExtra("com.fendebex.pulse.FIRST_TIME", true)).setup().get()
        idle()
        ComposeScreen.click(welcome, app.getString(CommonsR.string.FIRST_STEPS_SETUP_WEARABLE) +
            "(" + app.getString(CommonsR.string.FIRST_STEPS_SETUP_WEARABLE_COMING_SOON) + ")")
        val theme = next(welcome)
        ComposeScreen.click(theme, app.getString(CommonsR.string.USER_SETUP_NEXT))
        val choice = next(theme)
        val card = choice.findViewById<View>(R.id.first_steps_card_core_2)
        tap(card)
        assertEquals(View.VISIBLE, choice.findViewById<View>(R.id.iv_selected_tick_core_two).visibility)
        assertEquals(View.GONE, choice.findViewById<View>(R.id.iv_selected_tick_pulse).visibility)
        tap(choice.findViewById(R.id.btn_onboarding_next_step))
        val signUp = shadowOf(choice).nextStartedActivity
        assertEquals("com.fendebex.pulse.ACTION_USER_SIGN_UP", signUp.action)
        assertEquals(3, signUp.getIntExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 0)) // Core 2
    }

    /** The second page (metronome) draws its chip icon above the chip's label, 32dp tall. A sandbox of its own too. */
    @Test
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.fendebex.pulse.ui.firststeps.pages"])
    fun aFeaturePageShowsItsChipIcon() {
        ShadowChoreographer.setPaused(true)
        val welcome = Robolectric.buildActivity(UserActivity::class.java, Intent(app, UserActivity::class.java)
            .setAction("com.fendebex.pulse.ACTION_USER_FIRST_TIME").putExtra("com.fendebex.pulse.FIRST_TIME", true)).setup().get()
        idle()
        val nodes = { ComposeScreen.nodes(welcome.window.decorView) }
        nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!.invoke(1)
        idle()
        val label = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty()
            .any { it.text == app.getString(CommonsR.string.TAB_BAR_METRONOME) } }
        // the icon is the label's first sibling (it has no semantics of its own)
        val column = label.layoutInfo.parentInfo!!
        @Suppress("UNCHECKED_CAST")
        val icon = (column.javaClass.getMethod("getChildrenInfo").invoke(column) as List<LayoutInfo>).first()
        assertEquals((32 * welcome.resources.displayMetrics.density).roundToInt(), icon.coordinates.size.height)
    }
}
