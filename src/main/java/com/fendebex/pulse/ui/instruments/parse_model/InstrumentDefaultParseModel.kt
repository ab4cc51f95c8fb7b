/*
 * Maps the InstrumentDefault Parse class. Its localized name map, order, family and image are read
 * through ParseDelegate, and the image file is handed to ParseUtils to load into an ImageView.
 */
package com.fendebex.pulse.ui.instruments.parse_model

import android.widget.ImageView
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.parse.ParseUtils

@ParseClassName("InstrumentDefault")
class InstrumentDefaultParseModel : ParseObject() {

  val name by ParseDelegate<Map<String, String>>()
  val order by ParseDelegate<Int>()
  var family by ParseDelegate<InstrumentFamilyParseModel>()
  val image by ParseDelegate<ParseFile>()

  fun setInstrumentImage(imageView: ImageView) {
    ParseUtils().loadParseImageFromServer(image, imageView)
  }
}
