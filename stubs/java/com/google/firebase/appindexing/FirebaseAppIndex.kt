// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served by a registry).
// The app's index is kept in this process: update() adds or replaces entries by name and completes at once.
package com.google.firebase.appindexing

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAppIndex private constructor() {

    private val indexed = LinkedHashMap<String?, Indexable>()

    fun update(vararg indexables: Indexable): Task<Void> {
        synchronized(indexed) {
            indexables.forEach { indexed[it.name] = it }
        }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseAppIndex()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAppIndex = instance
    }
}
