/*
 * Holds integer codes for cloud call errors: internal server failure, missing record and
 * unreachable server.
 */
package com.fendebex.pulse.ui.library.data

object CloudCodeError {
    const val internalServerError = 500
    const val recordNotFound = 404
    const val serverUnreachable = 100
}
