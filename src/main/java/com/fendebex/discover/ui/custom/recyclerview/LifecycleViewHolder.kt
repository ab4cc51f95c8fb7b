package com.fendebex.discover.ui.custom.recyclerview

/**
 * Home's lifecycle-owning row, shared with it.
 */
typealias LifecycleViewHolder = com.fendebex.home.ui.custom.recyclerview.LifecycleViewHolder
