/*
 * Receives values chosen in dialogs: birthday, level, instrument name and instrument type.
 */
package com.fendebex.pulse.interfaces;

import java.util.Date;

public interface OnDialogClosedListener {
    void onBirthdayset(Date date);
    void onLevelSet(String level);
    void onInstrumentSet(String instrument);
    void onInstrumentTypeSet(int type);
}
