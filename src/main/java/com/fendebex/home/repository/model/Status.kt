/*
 * Two-value flag used to signal that prices should reload.
 */
package com.fendebex.home.repository.model

enum class Status {
    TRUE,
    FALSE
}
