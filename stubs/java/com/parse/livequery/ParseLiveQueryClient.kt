// Stand-in for Parse's LiveQuery client (com.github.parse-community:ParseLiveQuery-Android, served only by JitPack).
// Subscriptions are kept in this process; no live connection is opened, so no event arrives and handlers stay idle.
package com.parse.livequery

import com.parse.ParseObject
import com.parse.ParseQuery

class ParseLiveQueryClient private constructor() {

    private val subscriptions = LinkedHashMap<ParseQuery<*>, MutableList<SubscriptionHandling<*>>>()

    fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T> =
        SubscriptionHandling<T>(query).also { synchronized(subscriptions) { subscriptions.getOrPut(query) { ArrayList() }.add(it) } }

    fun <T : ParseObject> unsubscribe(query: ParseQuery<T>) {
        synchronized(subscriptions) { subscriptions.remove(query) }
    }

    object Factory {
        private val instance by lazy { ParseLiveQueryClient() }

        @JvmStatic
        fun getClient(): ParseLiveQueryClient = instance
    }
}

class SubscriptionHandling<T : ParseObject> internal constructor(val query: ParseQuery<T>) {

    private val handlers = LinkedHashMap<Event, MutableList<HandleEventCallback<T>>>()

    fun handleEvent(event: Event, callback: HandleEventCallback<T>): SubscriptionHandling<T> = apply {
        handlers.getOrPut(event) { ArrayList() }.add(callback)
    }

    enum class Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    fun interface HandleEventCallback<T : ParseObject> {
        fun onEvent(query: ParseQuery<T>, `object`: T)
    }
}
