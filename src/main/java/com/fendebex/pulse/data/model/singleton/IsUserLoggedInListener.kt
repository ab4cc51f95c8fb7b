/*
 * A callback that receives the new logged-in flag; the implementer stores it as its value.
 */
package com.fendebex.pulse.data.model.singleton

interface IsUserLoggedInListener {
    fun onLoggedInStatusChanged(isUserLoggedIn: Boolean)
}
