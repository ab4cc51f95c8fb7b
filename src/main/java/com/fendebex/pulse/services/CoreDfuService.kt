/*
 * A Nordic DFU service that opens SbNotificationActivity from its notification and reports debug
 * mode as off.
 */
package com.fendebex.pulse.services

import android.app.Activity
import com.fendebex.pulse.ui.splash.SbNotificationActivity
import no.nordicsemi.android.dfu.DfuBaseService

class CoreDfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> = SbNotificationActivity::class.java
    override fun isDebug(): Boolean = false
}
