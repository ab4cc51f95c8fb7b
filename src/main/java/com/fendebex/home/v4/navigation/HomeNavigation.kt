/*
 * Navigation callback for the home screen, with one action: opening the tracking calendar.
 */
package com.fendebex.home.v4.navigation

interface HomeNavigation {

  fun openTrackingCalendar()
}
