/*
 * Keeps one app-wide observable logged-in flag, created lazily by get(). Both set() and the
 * private listener replace it, and it stays null until it is first set.
 */
package com.fendebex.pulse.data.model.singleton

import androidx.lifecycle.MutableLiveData

class IsUserLoggedInLiveData private constructor() : MutableLiveData<Boolean>() {
    private val mListener = object : IsUserLoggedInListener {
        override fun onLoggedInStatusChanged(isUserLoggedIn: Boolean) {
            value = isUserLoggedIn
        }
    }

    fun set(isUserLoggedIn: Boolean?) {
        // A null argument is stored as it is, so observers receive null rather than false.
        instance?.value = isUserLoggedIn
    }

    override fun onActive() {
    }

    override fun onInactive() {
    }

    companion object {

        private var instance: IsUserLoggedInLiveData? = null

        fun get(): MutableLiveData<Boolean> {
            if (instance == null) {
                instance = IsUserLoggedInLiveData()
            }

            return instance as MutableLiveData<Boolean>
        }
    }
}
