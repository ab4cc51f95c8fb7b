/*
 * Hands out increasing scan generation numbers and records which one is current, so callers can
 * tell stale work apart by its number. A generation marked as suspended can be resumed once, and
 * resuming starts a fresh generation. The fields are plain mutable state with no locking.
 */
package com.fendebex.bluetooth.wearable

class BleScanSessionGate {
    private var nextGeneration = 0L
    private var currentGeneration: Long? = null
    private var resumableGeneration: Long? = null

    fun begin(): Long {
        val generation = nextGeneration + 1L
        nextGeneration = generation
        currentGeneration = generation
        resumableGeneration = null
        return generation
    }

    fun isCurrent(generation: Long): Boolean = currentGeneration == generation

    fun suspendForBluetooth(generation: Long): Boolean {
        if (!isCurrent(generation)) {
            return false
        }
        resumableGeneration = generation
        return true
    }

    /**
     * Example: begin() returns 3, suspendForBluetooth(3) marks it, beginResume(3) returns 4, and a
     * second beginResume(3) returns null.
     */
    fun beginResume(suspendedGeneration: Long): Long? {
        if (resumableGeneration != suspendedGeneration || !isCurrent(suspendedGeneration)) {
            resumableGeneration = null
            return null
        }
        return begin()
    }

    /**
     * A stale generation is ignored, so a late completion cannot end a newer session.
     */
    fun complete(generation: Long) {
        if (!isCurrent(generation)) {
            return
        }
        currentGeneration = null
        resumableGeneration = null
    }

    fun invalidate() {
        currentGeneration = null
        resumableGeneration = null
    }
}
