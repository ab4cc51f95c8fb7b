/*
 * Two-valued status, TRUE or FALSE, as enum constants.
 */
package com.fendebex.discover.repository.model

enum class Status {
    TRUE,
    FALSE
}
