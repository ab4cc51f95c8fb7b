/*
 * Exposes a suspendable invoke that does no work and returns Unit at once.
 */
package com.fendebex.pulse.services

internal class DebugBleSbDevice3Action {
    suspend operator fun invoke() = Unit
}
