/*
 * Holds one default semantic version string made of three dot-separated numbers.
 */
package com.fendebex.commons.constants

object VersionConstants {
    const val DEFAULT_SEMANTIC_VERSION = "0.0.0"
}
