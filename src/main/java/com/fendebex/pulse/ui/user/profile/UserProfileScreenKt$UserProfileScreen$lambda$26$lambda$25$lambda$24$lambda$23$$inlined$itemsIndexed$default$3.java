/*
 * Draws one preference row of an indexed lazy list. It first uses the change flags to decide
 * whether the row can be skipped. If not, it fetches the preference at the index and remembers a
 * click handler for it. It then renders a SettingsActionRow with the card background, both text
 * colours, the title and subtitle, and a corner style based on the row's position. A click calls
 * the captured $onPreferenceClick with that preference's type.
 */
package com.fendebex.pulse.ui.user.profile;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.Color;

import com.fendebex.pulse.ui.settings.compose.SettingsActionRowKt;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class UserProfileScreenKt$UserProfileScreen$lambda$26$lambda$25$lambda$24$lambda$23$$inlined$itemsIndexed$default$3
        implements Function4 {
    final List $items;
    final long $cardBackgroundColor;
    final long $textColor;
    final long $secondaryTextColor;
    final List $preferences;
    final Function1 $onPreferenceClick;

    public UserProfileScreenKt$UserProfileScreen$lambda$26$lambda$25$lambda$24$lambda$23$$inlined$itemsIndexed$default$3(List $items,
            long $cardBackgroundColor, long $textColor, long $secondaryTextColor, List $preferences, Function1 $onPreferenceClick) {
        this.$items = $items;
        this.$cardBackgroundColor = $cardBackgroundColor;
        this.$textColor = $textColor;
        this.$secondaryTextColor = $secondaryTextColor;
        this.$preferences = $preferences;
        this.$onPreferenceClick = $onPreferenceClick;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope $this$items, int it, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "CN(it)214@10668L26:LazyDsl.kt#428nma");
        int $changed2;
        if (($changed & 6) == 0) {
            $changed2 = $changed | ($composer.changed($this$items) ? 4 : 2);
        } else {
            $changed2 = $changed;
        }
        // Unset flag fields are filled by asking the composer: 4 or 2 for the scope, 32 or 16 for
        // the index. If index 3 arrives where index 2 was, 32 is set, so the check below cannot
        // give 146 and the row runs.
        if (($changed & 48) == 0) {
            $changed2 |= $composer.changed(it) ? 32 : 16;
        }
        // Skipping needs exactly 146: the 2 and 16 "same" bits plus bit 7 from the caller's flags.
        // Bit 0 is passed on as the force flag.
        if (!$composer.shouldExecute(($changed2 & 147) != 146, $changed2 & 1)) {
            $composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2039820996, $changed2, -1,
    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)");
        }
        UserProfilePreferenceUiState item = (UserProfilePreferenceUiState) $items.get(it);
        $composer.startReplaceGroup(-412951612);
        ComposerKt.sourceInformation($composer, "C*181@8247L38,170@7655L652:UserProfileScreen.kt#lyjad9");
        ComposerKt.sourceInformationMarkerStart($composer, -1260228679, "CC(remember):UserProfileScreen.kt#9igjgp");
        // The single | lets both changed calls run every pass, so the composer records both
        // inputs; a short-circuit or would skip the second.
        boolean invalid = $composer.changed($onPreferenceClick) | $composer.changed(item);
        Object onClick = $composer.rememberedValue();
        if (invalid || onClick == Composer.Companion_2.getEmpty()) {
            onClick = new UserProfileScreenKt$UserProfileScreen$6$1$1$1$4$1$1(this.$onPreferenceClick, item);
            $composer.updateRememberedValue(onClick);
        }
        ComposerKt.sourceInformationMarkerEnd($composer);
        // The corner style gets the row index and the last index of $preferences, not of $items.
        // With three preferences, row 0 gets (0, 2) and row 2 gets (2, 2); an empty list gives -1.
        SettingsActionRowKt.SettingsActionRow_p7niYME(item.getTitleRes(), null, item.getSubtitle(), false, null, $cardBackgroundColor, $textColor, $secondaryTextColor, Color.Companion.getUnspecified_0d7_KjU(), UserProfileScreenKt.getProfilePreferenceCornerStyle(it, CollectionsKt.getLastIndex($preferences)), null, 0L, null, null, (Function0) onClick, $composer, 100663296, 0, 15386);
        $composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
