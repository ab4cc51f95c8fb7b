package com.fendebex.pulse.services

/** Suspend block that completes immediately without doing anything. */
internal val sendModalityRoute2: suspend () -> Unit = {}
