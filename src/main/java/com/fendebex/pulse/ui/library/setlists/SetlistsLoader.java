/*
 * Loads the list of setlists on a background thread through ParseUtilities.getParseSetlists, for
 * delivery by the AndroidX loader framework.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.List;

public class SetlistsLoader extends AsyncTaskLoader<List<Setlist>> {

    public SetlistsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Setlist> loadInBackground() {
        return ParseUtilities.INSTANCE.getParseSetlists();
    }
}
