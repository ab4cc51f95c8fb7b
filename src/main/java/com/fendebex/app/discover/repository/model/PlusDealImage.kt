/*
 * Parse object of class PlusDealImage holding one image file, referenced from PlusDeal.images and
 * fetched along with it.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

/**
 * Image for a [PlusDeal].
 */
@ParseClassName("PlusDealImage")
class PlusDealImage : ParseObject(){

  var imageFile: ParseFile by ParseDelegate()

}
