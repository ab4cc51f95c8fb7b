/*
 * User category stored and exposed by the subscription card view model.
 */
package com.fendebex.home.repository.model

enum class UserType {
    REGULAR,
    PULSE,
    CORE
}
