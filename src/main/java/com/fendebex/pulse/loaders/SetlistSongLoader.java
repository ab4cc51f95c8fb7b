/*
 * Loads the songs of the setlist given at construction, on a background thread. Since
 * onStartLoading isn't overridden, AsyncTaskLoader starts nothing until forceLoad is called.
 */
package com.fendebex.pulse.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;

import java.util.List;

public class SetlistSongLoader extends AsyncTaskLoader<List<ParseSong>> {

    ParseSetlist setlist;

    public SetlistSongLoader(Context context, ParseSetlist setlist) {
        super(context);
        this.setlist = setlist;
    }

    @Override
    public List<ParseSong> loadInBackground() {
        // Runs on the loader's worker thread, not the UI thread.
        return setlist.getSongs();
    }
}
