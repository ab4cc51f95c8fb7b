/*
 * Holds two static composable lambdas, each drawing the tracking calendar with zero content
 * padding, three sample months, the preview paddings and colors read from theme attributes. Both
 * fields are built once when the class loads and are then shared through the getters, so every
 * caller gets the same lambda object. Inside each lambda the composer first decides whether to run
 * or skip the group. It then optionally brackets the calendar call with trace events. The two
 * lambdas match except for their keys and source strings.
 */
package com.fendebex.pulse.ui.tracking.ui.compose;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Color;

import com.fendebex.commons.R;
import com.fendebex.pulse.authentication.presentation.ui.screens.login.LoginScreenActivityKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$TrackingCalendarContentKt {

    /**
     * Single shared instance that carries no state of its own, since both lambdas live in static
     * fields.
     */
    public static final ComposableSingletons$TrackingCalendarContentKt INSTANCE = new ComposableSingletons$TrackingCalendarContentKt();

    // Preview content: the tracking calendar with three sample months.
    private static Function2<Composer, Integer, Unit> _lambda$_311906654 = (Function2) ComposableLambdaKt.composableLambdaInstance(-311906654,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        // The changed flags arrive boxed and are unboxed once so the bit tests below work on a
        // plain int.
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer,
                "C1310@55911L51,1311@56004L39,1313@56139L39,1314@56211L39,1315@56285L39,1305@55619L715:TrackingCalendarContent.kt#mc2ls8");
        // The first argument is true when the low two bits of changed are not 2, and bit 0 is
        // passed alongside it. For example, changed = 2 gives false, while changed = 0 or 3 gives
        // true. When shouldExecute returns false, the else branch skips the whole group.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            // Trace start and end sit behind the same check, and the key given here equals the one
            // passed to composableLambdaInstance.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-311906654, changed, -1,
                        "com.fendebex.pulse.ui.tracking.ui.compose.ComposableSingletons$TrackingCalendarContentKt.lambda$-311906654.<anonymous> (TrackingCalendarContent.kt:1305)");
            }
            // Each getThemeColor call resolves a theme attribute on this composer, so the colors
            // follow the active theme. The transparent entry is the only fixed color.
            TrackingCalendarContentKt.TrackingCalendarContent_vbJKkq4(PaddingKt.PaddingValues_0680j_4(TrackingCalendarContentKt.ZERO_DP),
                    TrackingCalendarContentKt.previewSampleMonths(3),
                    TrackingCalendarContentKt.PREVIEW_HORIZONTAL_PADDING,
                    TrackingCalendarContentKt.PREVIEW_VERTICAL_PADDING, 0.0F, null, null, null, null,
                    LoginScreenActivityKt.getThemeColor(R.attr.trackingHighlightColor, composer, 0),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral600, composer, 0),
                    Color.Companion.getTransparent_0d7_KjU(),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral900, composer, 0),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral900, composer, 0),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral800, composer, 0), composer, 3462, 48, 496);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping leaves the previously emitted calendar in place without calling it again.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    // Preview content: the tracking calendar with three sample months.
    private static Function2<Composer, Integer, Unit> _lambda$_2070256210 = (Function2) ComposableLambdaKt.composableLambdaInstance(-2070256210,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer,
                "C1329@56793L51,1330@56886L39,1332@57021L39,1333@57093L39,1334@57167L39,1324@56501L715:TrackingCalendarContent.kt#mc2ls8");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2070256210, changed, -1,
                        "com.fendebex.pulse.ui.tracking.ui.compose.ComposableSingletons$TrackingCalendarContentKt.lambda$-2070256210.<anonymous> (TrackingCalendarContent.kt:1324)");
            }
            // Same call with the same arguments as the other lambda, so both render an identical
            // calendar.
            TrackingCalendarContentKt.TrackingCalendarContent_vbJKkq4(PaddingKt.PaddingValues_0680j_4(TrackingCalendarContentKt.ZERO_DP),
                    TrackingCalendarContentKt.previewSampleMonths(3),
                    TrackingCalendarContentKt.PREVIEW_HORIZONTAL_PADDING,
                    TrackingCalendarContentKt.PREVIEW_VERTICAL_PADDING, 0.0F, null, null, null, null,
                    LoginScreenActivityKt.getThemeColor(R.attr.trackingHighlightColor, composer, 0),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral600, composer, 0),
                    Color.Companion.getTransparent_0d7_KjU(),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral900, composer, 0),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral900, composer, 0),
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral800, composer, 0), composer, 3462, 48, 496);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * Returns the lambda created at class load, so repeated calls give the same instance.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_2070256210$app_prodPkgRelease() {
        return _lambda$_2070256210;
    }

    public final Function2<Composer, Integer, Unit> getLambda$_311906654$app_prodPkgRelease() {
        return _lambda$_311906654;
    }
}
