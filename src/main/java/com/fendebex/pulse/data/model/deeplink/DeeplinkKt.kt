/*
 * Converts org.json objects and arrays into plain Kotlin maps and lists, recursing so that nested
 * values are converted too. It also looks up a Deeplink by its identifier. The lookup takes the
 * first match, increments its click count, saves it in the background and passes it to the
 * callback. An error or an empty result passes null.
 */
@file:JvmName("DeeplinkKt")

package com.fendebex.pulse.data.model.deeplink

import com.parse.ParseQuery
import org.json.JSONArray
import org.json.JSONObject

// Extensions

/**
 * Converting JSONObject to kotlin Map Extension function
 */
fun JSONObject.toMap(): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    val keysItr: Iterator<String> = this.keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        var value: Any = this[key]

        if (value is JSONObject) {
            value = value.toMap()
        } else if (value is JSONArray) {
            value = value.toList()
        }
        map[key] = value
    }
    return map
}

/**
 * Converting JSON Array to kotlin List Extension function
 */
fun JSONArray.toList(): List<Any> {
    val list = mutableListOf<Any>()
    for (i in 0 until this.length()) {
        var value: Any = this[i]
        if (value is JSONObject) {
            value = value.toMap()
        } else if (value is JSONArray) {
            value = value.toList()
        }
        list.add(value)
    }
    return list
}

fun handleDeeplinkClick(identifier: String?, response: (Deeplink?) -> Unit) {
    ParseQuery.getQuery(Deeplink::class.java).apply {
        whereEqualTo("identifier", identifier)
        findInBackground { t, e ->
            if (e == null) {
                t?.getOrNull(0)?.let {
                    it.increment("clicks")
                    // The save is not awaited: the callback gets the object before the save
                    // completes, and a failed save is not reported.
                    it.saveInBackground()
                    response(it)
                    return@findInBackground
                }
            }
            response(null)
        }
    }
}
