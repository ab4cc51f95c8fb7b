/*
 * Date pattern strings. Letters inside quotes are printed as they stand, so TIME_STAMP_FORMAT
 * writes a fixed 'T' and 'Z' instead of a zone offset.
 */
package com.fendebex.commons.util

const val CORE_DATE_FORMAT = "yyyyMMddHHmmss"
const val TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
const val MINUTES = "mm"
const val TIME_FORMAT_24 = "HH:mm"
const val TIME_FORMAT_12 = "hh:mm a"
const val MONTH_DATE_FORMAT = "MMM dd"
const val MONTH_DATE_YEAR_FORMAT = "MMM d, yyyy"
const val DAY_DATE_MONTH = "EEE d MMM"
const val MONTH_YEAR_FORMAT = "MMM yyyy"
const val DATE_MONTH_YEAR_TIME_FORMAT = "d MMM yyyy HH:mm"
const val DAY_DATE_MONTH_TIME_FORMAT = "EEE d MMM yyyy HH:mm"
const val TODAY_TIME_FORMAT = "'Today,' HH:mm"
