/*
 * Lists three animation type values in the ordinal order NONE, FORWARD, BACKWARD.
 */
package com.fendebex.commons.constants

enum class SbTransactionAnimationType {
    NONE, FORWARD, BACKWARD
}
