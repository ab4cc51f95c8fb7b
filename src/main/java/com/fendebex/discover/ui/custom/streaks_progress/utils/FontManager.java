/*
 * Loads the semibold font resource through ResourcesCompat and returns it as a Typeface, also
 * storing it in a static map under a fixed key.
 */
package com.fendebex.discover.ui.custom.streaks_progress.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.fendebex.commons.R;

import java.util.HashMap;
import java.util.Map;

public class FontManager {
    private static final String SEMIBOLD_FONT_KEY = "fonts/sem";
    private static final Map<String, Typeface> mFontCache = new HashMap<>();

    public static Typeface getTypeface(Context context) {
        Typeface typeface = ResourcesCompat.getFont(context, R.font.proximanova_semibold);
        // Every call overwrites the one entry under SEMIBOLD_FONT_KEY, so the map never holds more
        // than one Typeface.
        mFontCache.put(SEMIBOLD_FONT_KEY, typeface);
        return typeface;
    }
}
