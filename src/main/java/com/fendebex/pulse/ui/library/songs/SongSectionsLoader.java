/*
 * Runs ParseUtilities.getParseSongSections on the loader's background thread and returns its list
 * unchanged as the loader result.
 */
package com.fendebex.pulse.ui.library.songs;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.List;

public class SongSectionsLoader extends AsyncTaskLoader<List<SongSection>> {

    public SongSectionsLoader(Context context) {
        super(context);
    }

    @Override
    public List<SongSection> loadInBackground() {
        return ParseUtilities.INSTANCE.getParseSongSections();
    }
}
