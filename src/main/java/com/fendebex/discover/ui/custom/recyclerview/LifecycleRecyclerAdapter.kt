package com.fendebex.discover.ui.custom.recyclerview

/**
 * Home's adapter that resumes rows while attached, shared with it.
 */
typealias LifecycleRecyclerAdapter<T> = com.fendebex.home.ui.custom.recyclerview.LifecycleRecyclerAdapter<T>
