/*
 * Home row model holding a list of song strings, empty by default.
 */
package com.fendebex.home.v4.model.songs

import com.fendebex.home.v4.model.HomeRowModel

data class MostPlayedSongsRowModel(
  override val id: String = "most_played_songs",
  val songs: List<String> = emptyList()
) : HomeRowModel
