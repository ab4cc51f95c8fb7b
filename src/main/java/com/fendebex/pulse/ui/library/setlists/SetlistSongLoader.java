/*
 * Loads one setlist's songs off the main thread, through the AsyncTaskLoader machinery.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;

import java.util.List;

public class SetlistSongLoader extends AsyncTaskLoader<List<Song>> {
  Setlist setlist;

  public SetlistSongLoader(Context context, Setlist setlist) {
    super(context);
    this.setlist = setlist;
  }

  @Nullable
  @Override
  public List<Song> loadInBackground() {
    // Returns whatever getSongs gives, without copying or filtering.
    return setlist.getSongs();
  }
}
