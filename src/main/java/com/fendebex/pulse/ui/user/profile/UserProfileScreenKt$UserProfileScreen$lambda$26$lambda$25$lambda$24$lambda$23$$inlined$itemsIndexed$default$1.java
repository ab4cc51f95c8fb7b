/*
 * Key lookup for an indexed lazy list. For a position, it reads the item there and asks $key for a
 * key built from the index and that item. An index outside the list throws from List.get before
 * $key is called.
 */
package com.fendebex.pulse.ui.user.profile;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class UserProfileScreenKt$UserProfileScreen$lambda$26$lambda$25$lambda$24$lambda$23$$inlined$itemsIndexed$default$1
        implements Function1 {
    final Function2 $key;
    final List $items;

    public UserProfileScreenKt$UserProfileScreen$lambda$26$lambda$25$lambda$24$lambda$23$$inlined$itemsIndexed$default$1(Function2 $key,
            List $items) {
        this.$key = $key;
        this.$items = $items;
    }

    public final Object invoke(int it) {
        return this.$key.invoke(Integer.valueOf(it), $items.get(it));
    }

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }
}
