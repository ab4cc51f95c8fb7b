/*
 * Click forwarding for a preference row. Each time the handler runs, the captured callback
 * receives the captured preference's type. Both fields are fixed at construction, so a changed
 * callback or preference needs a new handler.
 */
package com.fendebex.pulse.ui.user.profile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class UserProfileScreenKt$UserProfileScreen$6$1$1$1$6$1$1 implements Function0 {
    final Function1<UserProfilePreferenceType, Unit> $onPreferenceClick;
    final UserProfilePreferenceUiState $preference;

    UserProfileScreenKt$UserProfileScreen$6$1$1$1$6$1$1(Function1<? super UserProfilePreferenceType, Unit> $onPreferenceClick,
            UserProfilePreferenceUiState $preference) {
        this.$onPreferenceClick = (Function1<UserProfilePreferenceType, Unit>) $onPreferenceClick;
        this.$preference = $preference;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        $onPreferenceClick.invoke($preference.getType());
    }
}
