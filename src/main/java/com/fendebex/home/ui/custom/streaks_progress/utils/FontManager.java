package com.fendebex.home.ui.custom.streaks_progress.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.fendebex.fonts.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The class FontManager provides the semibold font used by the streak views.
 */
public class FontManager {

    /**
     * Fixed key under which each loaded font is stored; only one entry ever exists.
     */
    private static final String SEMIBOLD_FONT_KEY = "fonts/sem";
    private static final Map<String, Typeface> mFontCache = new HashMap<>();

    /**
     * Loads the semibold font and stores it in the cache.
     *
     * @param context The context used to load the font.
     * @return The font.
     */
    public static Typeface getTypeface(Context context) {

        Typeface mFont;
        // Loads the font on every call; the cache entry is overwritten each time, so the map holds
        // at most one Typeface.
        mFont = ResourcesCompat.getFont(context, R.font.inter_semibold);
        mFontCache.put(SEMIBOLD_FONT_KEY, mFont);

        return mFont;
    }

}
