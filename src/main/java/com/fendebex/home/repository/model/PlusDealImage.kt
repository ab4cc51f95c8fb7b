/*
 * Parse-backed wrapper holding one image file, referenced from a deal's image list.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("PlusDealImage")
class PlusDealImage: ParseObject() {
    var imageFile by ParseDelegate<ParseFile>()
}
