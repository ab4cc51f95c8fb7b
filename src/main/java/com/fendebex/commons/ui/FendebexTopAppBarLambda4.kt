/*
 * Wraps five captured values in a callable object for a row-scoped composable slot; each call
 * passes them, in declaration order, to topAppBarRowContent ahead of the row scope, composer and
 * change flags, and returns its result unchanged.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class FendebexTopAppBarLambda4(
    @JvmField val function: Function3<RowScope, Composer, Int, Any?>,
    @JvmField val integer: Int?,
    @JvmField val function1: Function0<kotlin.Any?>,
    @JvmField val string: String?,
    @JvmField val colors: FendebexTopAppBarColors
) : Function3<RowScope, Composer, Int, kotlin.Any> {

    // Forwards the captured top app bar state to the row content body.
    override operator fun invoke(rowScope: RowScope, composer: Composer, changed: Int): Any {
        return topAppBarRowContent(
            function,
            integer,
            function1,
            string,
            colors,
            rowScope,
            composer,
            changed
        )
    }
}
