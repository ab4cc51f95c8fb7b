/*
 * Lets a caller ask whether networking is running, and stop it.
 */
package com.fendebex.commons.util

interface SbNetworkStatusListener {

    fun isPerformingNetworkCall(): Boolean

    fun stopNetworkingOperations()
}
