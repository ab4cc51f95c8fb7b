/*
 * Defines nullable, mutable title, subtitle and locale fields for localized content.
 */
package com.fendebex.app.discover.repository.model

interface LocalizedData {
  var title: String?
  var subtitle: String?
  var locale: String?
}
