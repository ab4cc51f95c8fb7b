package com.fendebex.library.data

/**
 * Error codes as constants. 404 and 500 reuse the HTTP status numbers.
 */
object CloudCodeError {
    /**
     * The internal server error code.
     */
    const val internalServerError: Int = 500

    /**
     * The server unreachable code
     */
    const val serverUnreachable: Int = 100

    /**
     * No Record Found
     */
    const val recordNotFound: Int = 404

}
