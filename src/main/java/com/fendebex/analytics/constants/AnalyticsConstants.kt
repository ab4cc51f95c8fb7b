/*
 * Default thresholds: two valid sessions and app opens on two distinct days.
 */
package com.fendebex.analytics.constants

object AnalyticsConstants {

    const val DEFAULT_NUMBER_OF_VALID_SESSIONS = 2

    const val DEFAULT_NUMBER_OF_APP_OPENS_ON_DISTINCT_DAYS = 2
}
