/*
 * Parse query callback whose success delivers a list of objects.
 */
package com.fendebex.commons.parse

import com.parse.ParseObject

interface ListOfParseObjectsQueryResultListener : QueryParseResultListener {
    fun onSuccess(listOfParseObjects: List<ParseObject>)
}
