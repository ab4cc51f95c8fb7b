/*
 * Maps a delegated property to the ParseObject field keyed by the property's name; a read returns
 * that value cast to T, or default when the field is absent or the read throws.
 */
package com.fendebex.commons.parse

import com.parse.ParseException
import com.parse.ParseObject
import kotlin.reflect.KProperty

class ParseDelegate<T> {
    var default: T? = null

    operator fun getValue(parseObj: ParseObject, propertyMetadata: KProperty<*>): T {
        try {
            return if (parseObj[propertyMetadata.name] == null) {
                default as T
            } else {
                parseObj[propertyMetadata.name] as T
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return default as T
    }

    /**
     * A null write removes the key instead of storing null, so a later read falls back to default.
     */
    operator fun setValue(parseObj: ParseObject, propertyMetadata: KProperty<*>, value: Any?) {
        if (value != null) {
            parseObj.put(propertyMetadata.name, value)
        } else {
            parseObj.remove(propertyMetadata.name)
        }

    }

    // Chainable setter; renamed on the JVM so it does not clash with the property setter
    @JvmName("setDefault_2")
    fun setDefault(data: T?): ParseDelegate<T> {
        default = data
        // Returning this lets a default be set where the delegate is built, as in
        // ParseDelegate<Int>().setDefault(0).
        return this
    }
}
