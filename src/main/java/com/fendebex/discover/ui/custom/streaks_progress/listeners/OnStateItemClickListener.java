/*
 * Declares a single callback that receives a StreakView, a StateItem, an int position and a
 * boolean isNew flag.
 */
package com.fendebex.discover.ui.custom.streaks_progress.listeners;

import com.fendebex.discover.ui.custom.streaks_progress.StreakView;
import com.fendebex.discover.ui.custom.streaks_progress.components.StateItem;

public interface OnStateItemClickListener {
    void onStateItemClick(StreakView streakView, StateItem item, int position, boolean isNew);
}
