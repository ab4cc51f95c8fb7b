/*
 * Declares a private key string for the forced streak-loading flag.
 */
package com.fendebex.home.v4.debug

private const val DebugForceStreakLoadingKey = "debug_force_streak_loading"
