/*
 * Runs onCreateScopeBody inside a fresh coroutineScope, returning only after it and any coroutines
 * started in that scope finish.
 */
package com.fendebex.pulse.ui.base

import kotlinx.coroutines.coroutineScope

suspend fun BaseActivity.onCreateScope() {
    coroutineScope {
        onCreateScopeBody()
    }
}
