/*
 * Holds a nullable error title and message in read-only fields.
 */
package com.fendebex.pulse.ui.fota

class FOTAErrorEvent(val errorTitle: String?, val errorMessage: String?)
