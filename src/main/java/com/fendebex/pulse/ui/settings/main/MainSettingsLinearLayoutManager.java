/*
 * A LinearLayoutManager for the main settings list that reports no support for predictive item
 * animations, so RecyclerView skips them.
 */
package com.fendebex.pulse.ui.settings.main;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MainSettingsLinearLayoutManager extends LinearLayoutManager {

    public MainSettingsLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
