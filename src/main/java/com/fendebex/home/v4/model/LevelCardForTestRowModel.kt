/*
 * Home row model with a fixed default id, creatable without arguments.
 */
package com.fendebex.home.v4.model

data class LevelCardForTestRowModel(
    override val id: String = "home_levels_test"
) : HomeRowModel
