package com.fendebex.pulse.services

/** Suspend block that completes immediately without doing anything. */
internal val syncWearableNotificationControlRoute: suspend () -> Unit = {}
