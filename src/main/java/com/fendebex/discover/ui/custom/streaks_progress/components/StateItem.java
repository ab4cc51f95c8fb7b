/*
 * Pairs a number part and a description part with a completed flag; all three are set once in the
 * constructor and only read back through getters.
 */
package com.fendebex.discover.ui.custom.streaks_progress.components;

/**
 * One state of a StreakView: its number, its description and whether it is drawn completed.
 */
public class StateItem {

    private final StateItemNumber stateItemNumber;
    private final StateItemDescription stateItemDescription;
    /**
     * Final with no setter, so marking a state done means building a new StateItem.
     */
    private final boolean completed;

    public StateItem(StateItemNumber stateItemNumber, StateItemDescription stateItemDescription, boolean completed) {
        this.stateItemNumber = stateItemNumber;
        this.stateItemDescription = stateItemDescription;
        this.completed = completed;
    }

    public StateItemNumber getStateItemNumber() {
        return stateItemNumber;
    }

    public StateItemDescription getStateItemDescription() {
        return stateItemDescription;
    }

    public boolean isCompleted() {
        return completed;
    }
}
