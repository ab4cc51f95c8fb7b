/*
 * Holds two static composable lambdas that draw the tracking calendar top bar with a click handler
 * that does nothing and a color taken from a theme attribute. Each lambda checks whether to run
 * and wraps the call in optional trace events. It fetches the handler from the composer's
 * remembered slot, so the same handler object is reused across recompositions. The lambdas are
 * created once when the class loads and are exposed through getters. Apart from their keys and
 * source strings, the two lambdas are the same.
 */
package com.fendebex.pulse.ui.tracking.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.fendebex.commons.R;
import com.fendebex.pulse.authentication.presentation.ui.screens.login.LoginScreenActivityKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$TrackingCalendarTopBarKt {

    public static final ComposableSingletons$TrackingCalendarTopBarKt INSTANCE = new ComposableSingletons$TrackingCalendarTopBarKt();

    // Preview content: the top bar with a remembered no-op click handler.
    private static Function2<Composer, Integer, Unit> _lambda$_690268576 = (Function2) ComposableLambdaKt.composableLambdaInstance(-690268576,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C126@4813L2,127@4846L39,125@4768L127:TrackingCalendarTopBar.kt#mc2ls8");
        // The group runs when the low two bits of changed are not 2. With changed = 2 the first
        // argument is false, and if shouldExecute returns false the else branch skips.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-690268576, changed, -1,
                        "com.fendebex.pulse.ui.tracking.ui.compose.ComposableSingletons$TrackingCalendarTopBarKt.lambda$-690268576.<anonymous> (TrackingCalendarTopBar.kt:125)");
            }
            // This start marker brackets the remember lookup and stays paired with the end marker
            // after the cast.
            ComposerKt.sourceInformationMarkerStart(composer, -1923136190,
                    "CC(remember):TrackingCalendarTopBar.kt#9igjgp");
            Object remembered = composer.rememberedValue();
            // Empty means nothing is stored in this slot yet, as on first composition. The new
            // lambda is stored so that later recompositions read back the same instance instead of
            // making a new one.
            if (remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> Unit.INSTANCE;
                composer.updateRememberedValue(remembered);
            }
            // The handler only returns Unit, so tapping the bar triggers nothing.
            Function0 noOp = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // The top bar gets the remembered handler and the neutral300 theme color, resolved on
            // this composer.
            TrackingCalendarTopBarKt.TrackingCalendarTopBar_3IgeMak(noOp,
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral300, composer, 0), null, composer, 6, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    // Preview content: the top bar with a remembered no-op click handler.
    private static Function2<Composer, Integer, Unit> _lambda$_909877986 = (Function2) ComposableLambdaKt.composableLambdaInstance(-909877986,
            false, (Function2<Composer, Integer, Unit>) (composer, changedBoxed) -> {
        int changed = (int) changedBoxed;
        ComposerKt.sourceInformation(composer, "C138@5137L2,139@5170L39,137@5092L127:TrackingCalendarTopBar.kt#mc2ls8");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-909877986, changed, -1,
                        "com.fendebex.pulse.ui.tracking.ui.compose.ComposableSingletons$TrackingCalendarTopBarKt.lambda$-909877986.<anonymous> (TrackingCalendarTopBar.kt:137)");
            }
            // Same remember pattern as the other lambda, under its own marker key.
            ComposerKt.sourceInformationMarkerStart(composer, 1780585600,
                    "CC(remember):TrackingCalendarTopBar.kt#9igjgp");
            Object remembered = composer.rememberedValue();
            if (remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> Unit.INSTANCE;
                composer.updateRememberedValue(remembered);
            }
            Function0 noOp = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            TrackingCalendarTopBarKt.TrackingCalendarTopBar_3IgeMak(noOp,
                    LoginScreenActivityKt.getThemeColor(R.attr.neutral300, composer, 0), null, composer, 6, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    });

    /**
     * Returns the lambda built at class load, so every caller shares one instance.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_690268576$app_prodPkgRelease() {
        return _lambda$_690268576;
    }

    public final Function2<Composer, Integer, Unit> getLambda$_909877986$app_prodPkgRelease() {
        return _lambda$_909877986;
    }
}
