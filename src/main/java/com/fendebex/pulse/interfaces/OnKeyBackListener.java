/*
 * Lets a fragment act on the back key; the result says whether it handled it.
 */
package com.fendebex.pulse.interfaces;

public interface OnKeyBackListener {
    public boolean onBackPressed();
}
