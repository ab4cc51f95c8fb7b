/*
 * Exposes a Parse "Deeplink" object's columns as typed properties, each read with the matching
 * ParseObject getter. No setter stores null: a null becomes an empty string, zero, an empty map or
 * false, so a later read returns that default.
 */
package com.fendebex.pulse.data.model.deeplink

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("Deeplink")
class Deeplink : ParseObject() {
    var identifier: String?
        get() = getString("identifier")
        set(value) {
            put("identifier", value ?: "")
        }

    var metaTitle: String?
        get() = getString("metaTitle")
        set(value) {
            put("metaTitle", value ?: "")
        }

    var metaDescription: String?
        get() = getString("metaDescription")
        set(value) {
            put("metaDescription", value ?: "")
        }

    var metaImageUrl: String?
        get() = getString("metaImageUrl")
        set(value) {
            put("metaImageUrl", value ?: "")
        }

    var clicks: Int?
        get() = getNumber("clicks")?.toInt()
        set(value) {
            put("clicks", value ?: 0)
        }

    /**
     * Reads go through the toMap extension, so nested JSON objects and arrays come back as maps
     * and lists.
     */
    var parameters: Map<String, Any>?
        get() = getJSONObject("parameters")?.toMap()
        set(value) {
            put("parameters", value  ?: mapOf<String, Any>())
        }

    var isHidden: Boolean?
        get() = getBoolean("isHidden")
        set(value) {
            put("isHidden", value  ?: false)
        }

    companion object
}
