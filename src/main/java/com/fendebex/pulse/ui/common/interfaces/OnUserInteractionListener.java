/*
 * Receives a tapped view id with an optional source string (null when omitted), or a login source
 * code.
 */
package com.fendebex.pulse.ui.common.interfaces;

public interface OnUserInteractionListener {

    default void OnFragmentInteraction(int viewId) {
        OnFragmentInteraction(viewId, null);
    }

    void OnFragmentInteraction(int viewId, String tapSource);
    void onLogin(int loginSource);

}
