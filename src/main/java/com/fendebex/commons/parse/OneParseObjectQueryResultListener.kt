/*
 * Parse query callback whose success delivers a single object.
 */
package com.fendebex.commons.parse

import com.parse.ParseObject

interface OneParseObjectQueryResultListener : QueryParseResultListener {
    fun onSuccess(parseObject: ParseObject)
}
