/*
 * Holds the model strings for product version 1, including two alternate spellings, and for
 * version 2.
 */
package com.fendebex.devices.constants

object DeviceModels {

  const val PRODUCT_MODEL_VERSION_1_STRING: String = "P01"
  const val PRODUCT_MODEL_VERSION_1_STRING_ALTERNATE_WRITING1: String = "P0"
  const val PRODUCT_MODEL_VERSION_1_STRING_ALTERNATE_WRITING2: String = "Pulse v1"
  const val PRODUCT_MODEL_VERSION_2_STRING: String = "P02"

}
