/*
 * Runs ParseUtilities.getParseSongs on the loader's background thread and returns its list
 * unchanged as the loader result.
 */
package com.fendebex.pulse.ui.library.songs;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.List;

public class SongsLoader extends AsyncTaskLoader<List<Song>> {

    public SongsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        return ParseUtilities.INSTANCE.getParseSongs();
    }
}
