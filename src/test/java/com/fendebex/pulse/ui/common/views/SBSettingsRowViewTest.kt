/*
 * Builds an SBSettingsRowView from attributes with the divider on and the ripple off, then
 * measures and lays it out at exactly 400 by 120 pixels. It checks that the single non-Guideline
 * child spans the full width and is one dp tall.
 */
package com.fendebex.pulse.ui.common.views

import android.app.Application
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.Guideline
import com.fendebex.pulse.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SBSettingsRowViewTest {

    @Test
    fun theDividingDecoratorIsAOneDpLineAcrossTheRow() {
        val app = RuntimeEnvironment.getApplication()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.dividingDecoratorEnabled, "true")
            .addAttribute(R.attr.rippleEffectEnabled, "false")
            .build()
        val row = SBSettingsRowView(app, attrs)
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        row.layout(0, 0, 400, 120)

        // single throws unless exactly one child is not a Guideline, so this also checks that the
        // divider is the row's only such child.
        val divider = (0 until row.childCount).map(row::getChildAt).single { it !is Guideline }
        // Converts 1 dp to pixels with the test display's density; toInt truncates, as the row's
        // pixel height is compared whole.
        val oneDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, app.resources.displayMetrics).toInt()
        assertEquals(400, divider.width)
        assertEquals(oneDp, divider.height)
    }
}
