package com.fendebex.app.discover.utils

import com.parse.ParseObject
import kotlin.reflect.KProperty

class ParseDelegate<T> {

	/**
	 * Reads and writes the Parse field whose key equals the delegated property's name.
	 */
	operator fun getValue(parseObj: ParseObject, propertyMetadata: KProperty<*>): T {
		return parseObj.get(propertyMetadata.name) as T
	}

	operator fun setValue(parseObj: ParseObject, propertyMetadata: KProperty<*>, value: Any?) {
		// null values are not written to the Parse object
		if (value != null) {
			parseObj.put(propertyMetadata.name, value)
		}
	}


}
