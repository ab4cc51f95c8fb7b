/*
 * Content-type lookup that still reads the list, so an index past its end throws, before returning
 * null for every row. It holds only the list, fixed at construction.
 */
package com.fendebex.pulse.ui.user.profile;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class UserProfileScreenKt$UserProfileScreen$lambda$26$lambda$25$lambda$24$lambda$23$$inlined$itemsIndexed$default$5
        implements Function1 {
    final List $items;

    public UserProfileScreenKt$UserProfileScreen$lambda$26$lambda$25$lambda$24$lambda$23$$inlined$itemsIndexed$default$5(List $items) {
        this.$items = $items;
    }

    // All rows share the default (null) content type.
    public final Object invoke(int it) {
        $items.get(it);
        return null;
    }

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }
}
