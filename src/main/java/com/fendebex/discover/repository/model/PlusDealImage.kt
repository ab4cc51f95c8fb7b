/*
 * Parse object holding one image file, used as an element of PlusDeal.images.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("PlusDealImage")
class PlusDealImage : ParseObject() {
    var imageFile: ParseFile by ParseDelegate()
}
