/*
 * Loads all songs through ParseUtilities on a background thread and hands the list to the loader
 * callbacks. Since onStartLoading isn't overridden, nothing loads until forceLoad is called.
 */
package com.fendebex.pulse.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.utilities.ParseUtilities;

import java.util.List;

/**
 * Fetches our songs information
 * Extends the AsyncTaskLoader
 *
 */
public class SongsLoader extends AsyncTaskLoader<List<ParseSong>> {

    /**
     * Standard constructor.
     */
    public SongsLoader(Context context) { super(context); }

    /**
     * Standard loadInBackground
     */
    @Override
    public List<ParseSong> loadInBackground() {
        return ParseUtilities.getParseSongs();
    }

}
