/*
 * Loads all setlists through ParseUtilities on a background thread and hands the list to the
 * loader callbacks. Since onStartLoading isn't overridden, nothing loads until forceLoad is
 * called.
 */
package com.fendebex.pulse.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.utilities.ParseUtilities;

import java.util.List;

/**
 * Fetches our setlist information
 * Extends the AsyncTaskLoader
 */
public class SetlistsLoader extends AsyncTaskLoader<List<ParseSetlist>> {

    /**
     * Standard constructor.
     */
    public SetlistsLoader (Context context) { super(context); }

    /**
     * Standard loadInBackground
     */
    @Override
    public List<ParseSetlist> loadInBackground() {
        return ParseUtilities.getParseSetlists();
    }
}
