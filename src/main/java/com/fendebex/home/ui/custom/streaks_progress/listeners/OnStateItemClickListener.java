package com.fendebex.home.ui.custom.streaks_progress.listeners;

import com.fendebex.home.ui.custom.streaks_progress.StreakView;
import com.fendebex.home.ui.custom.streaks_progress.components.StateItem;

/**
 * Listener for clicks on a StateItem of a StreakView.
 */
public interface OnStateItemClickListener {

    /**
     * Called when a StateItem is clicked.
     *
     * @param streakView The view where the event happened.
     * @param stateItem  The clicked StateItem.
     * @param position   The position of the StateItem.
     * @param completed  The completed status.
     */
    void onStateItemClick(StreakView streakView, StateItem stateItem, int position, boolean completed);

}
