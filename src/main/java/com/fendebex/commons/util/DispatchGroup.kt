/*
 * Runs the registered callback whenever the enter/leave counter is zero or below, checked after
 * each leave and on registering.
 */
package com.fendebex.commons.util

/* Enter has to be called before leaving */
class DispatchGroup {
    private var runnable: (() -> Unit)? = null
    private var count: Int = 0


    @Synchronized
    fun enter() {
        count++
    }

    @Synchronized
    fun leave() {
        count--
        notifyGroup()
    }

    @Synchronized
    fun notify(r: () -> Unit) {
        this.runnable = r

        notifyGroup()
    }

    /**
     * Runs only from synchronized callers, so the callback runs holding the lock.
     */
    private fun notifyGroup() {
        if (count <= 0) {
            runnable?.invoke()
        }
    }
}
