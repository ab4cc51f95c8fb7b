package com.fendebex.home.v4.model

/**
 * DEBUG model.
 */
data class SimpleBoxRowModel(
    override val id: String,
    val title: String
) : HomeRowModel
