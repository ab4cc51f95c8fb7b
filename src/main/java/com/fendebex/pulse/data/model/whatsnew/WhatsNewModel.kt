/*
 * Nested data classes hold plain values for message, titled-icon and video items.
 */
package com.fendebex.pulse.data.model.whatsnew

open class WhatsNewModel {
  data class Content(val message: CharSequence)
  data class Title(val icon: Int, val title: String, val iconTint: Int)
  data class Video(val url: String)
}
