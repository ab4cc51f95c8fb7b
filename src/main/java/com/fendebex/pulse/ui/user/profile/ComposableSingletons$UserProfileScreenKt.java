/*
 * Holds two composable lambdas that each draw a 24 dp square Spacer as a lazy-list item. Each is
 * built once into a static field, so every composition gets the same instance and none is
 * allocated per pass. Each lambda reads its change flags and may skip. Otherwise it emits the
 * spacer, wrapped in trace events when tracing is on. The two bodies match except for the key
 * given to composableLambdaInstance and their trace labels.
 */
package com.fendebex.pulse.ui.user.profile;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ComposableSingletons$UserProfileScreenKt {
    /**
     * Shared instance through which callers reach the getters; the lambdas live in static fields,
     * so they already exist before any getter runs.
     */
    public static final ComposableSingletons$UserProfileScreenKt INSTANCE = new ComposableSingletons$UserProfileScreenKt();

    private static Function3<LazyItemScope, Composer, Integer, Unit> lambda$271144839 = (Function3) ComposableLambdaKt.composableLambdaInstance(271144839, false, new Function3() {
        public final void invoke(LazyItemScope item, Composer $composer, int $changed) {
            Intrinsics.checkNotNullParameter(item, "$this$item");
            ComposerKt.sourceInformation($composer, "C185@8414L28:UserProfileScreen.kt#lyjad9");
            // 17 masks bit 0 and bit 4. With $changed of 16 the test is false and bit 0 is 0, so
            // the composer may skip and keep the earlier spacer. With 17, bit 0 is set and the
            // body runs.
            if (!$composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
                $composer.skipToGroupEnd();
                return;
            }
            // The skip path returns before the trace start, and start and end sit behind the same
            // check, so the two stay paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(271144839, $changed, -1,
    "com.fendebex.pulse.ui.user.profile.ComposableSingletons$UserProfileScreenKt.lambda$271144839.<anonymous> (UserProfileScreen.kt:185)");
            }
            // size sets width and height to the same value, so the item adds 24 dp of blank space
            // built only from constants.
            SpacerKt.Spacer(SizeKt.size_3ABfNKs((Modifier) Modifier.Companion_2, Dp.constructor_impl(24)), $composer, 6);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        @Override
        public Object invoke(Object scope, Object composer, Object changed) {
            invoke((LazyItemScope) scope, (Composer) composer, ((Number) changed).intValue());
            return Unit.INSTANCE;
        }
    });

    /**
     * The same spacer under a distinct key, so the two item slots keep separate identities.
     */
    private static Function3<LazyItemScope, Composer, Integer, Unit> _lambda$_1075840807 = (Function3) ComposableLambdaKt.composableLambdaInstance(-1075840807, false, new Function3() {
        public final void invoke(LazyItemScope item, Composer $composer, int $changed) {
            Intrinsics.checkNotNullParameter(item, "$this$item");
            ComposerKt.sourceInformation($composer, "C164@7404L28:UserProfileScreen.kt#lyjad9");
            if (!$composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
                $composer.skipToGroupEnd();
                return;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1075840807, $changed, -1,
    "com.fendebex.pulse.ui.user.profile.ComposableSingletons$UserProfileScreenKt.lambda$-1075840807.<anonymous> (UserProfileScreen.kt:164)");
            }
            SpacerKt.Spacer(SizeKt.size_3ABfNKs((Modifier) Modifier.Companion_2, Dp.constructor_impl(24)), $composer, 6);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        @Override
        public Object invoke(Object scope, Object composer, Object changed) {
            invoke((LazyItemScope) scope, (Composer) composer, ((Number) changed).intValue());
            return Unit.INSTANCE;
        }
    });

    /**
     * Returns the instance made when the class loaded, never a new one.
     */
    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda$_1075840807$app_prodPkgRelease() {
        return _lambda$_1075840807;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda$271144839$app_prodPkgRelease() {
        return lambda$271144839;
    }
}
