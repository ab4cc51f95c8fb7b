package com.fendebex.discover.repository.model

/**
 * The same user kinds as home's enum, shared with it.
 */
typealias UserType = com.fendebex.home.repository.model.UserType
