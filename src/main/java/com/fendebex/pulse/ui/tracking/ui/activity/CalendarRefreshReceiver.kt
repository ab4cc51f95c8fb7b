/*
 * Turns a refresh lambda that returns a Job into a BroadcastReceiver. It calls the lambda on every
 * broadcast and ignores the intent.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Job

internal class CalendarRefreshReceiver(private val refreshCalendarData: () -> Job) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        refreshCalendarData()
    }
}
