/*
 * Turns ParseObject data into plain text for the debug screens. formatParseFieldValue renders one
 * value on one line, recursing into maps, arrays and iterables. formatObjectHeader and
 * formatKeyValueLines build multi-line blocks from an object's metadata and its sorted fields.
 */
package com.fendebex.pulse.ui.debug_screen

import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import org.json.JSONArray
import org.json.JSONObject

object DebugParseObjectFormat {

    /** Single-line display of one field value; files show only name and url. */
    fun formatParseFieldValue(value: Any?): String = when {
        value == null -> "null"
        value is CharSequence -> value.toString()
        // ParseUser is tested before ParseObject because a user is also a ParseObject and would
        // otherwise hit the generic branch.
        value is ParseUser -> "ParseUser(objectId=${value.objectId})"
        value is ParseFile ->
            "ParseFile(name=${value.name}, url=${value.url})"
        // Linked objects show only their key names, not their values, so formatting never recurses
        // through a chain of objects.
        value is ParseObject -> {
            buildString {
                append(value.javaClass.simpleName)
                append("(objectId=${value.objectId})")
                val nested = value.keySet()
                if (!nested.isNullOrEmpty()) {
                    append(" keys=[")
                    append(nested.sorted().joinToString(", "))
                    append("]")
                }
            }
        }
        value is JSONArray -> value.toString()
        value is JSONObject -> value.toString()
        // Values recurse, so a map of "a" to a list of 1 and 2 prints as {a=[1, 2]}.
        value is Map<*, *> -> value.entries.joinToString(prefix = "{", postfix = "}") { (k, v) ->
            "$k=${formatParseFieldValue(v)}"
        }
        value is Array<*> -> value.joinToString(prefix = "[", postfix = "]") { formatParseFieldValue(it) }
        value is Iterable<*> -> value.joinToString(prefix = "[", postfix = "]") { formatParseFieldValue(it) }
        value is ByteArray -> "ByteArray(len=${value.size})"
        else -> value.toString()
    }

    fun formatObjectHeader(obj: ParseObject): String = buildString {
        appendLine("className: ${obj.className}")
        appendLine("objectId: ${obj.objectId}")
        appendLine("createdAt: ${obj.createdAt}")
        appendLine("updatedAt: ${obj.updatedAt}")
    }

    fun formatKeyValueLines(obj: ParseObject): String = buildString {
        // Keys are sorted for a stable order, and a null key set is treated as empty.
        val keys = obj.keySet()?.sorted().orEmpty()
        if (keys.isEmpty()) {
            appendLine("(no keys)")
        } else {
            keys.forEach { key ->
                append("$key: ${formatParseFieldValue(obj.get(key))}")
                appendLine()
            }
        }
    }
}
