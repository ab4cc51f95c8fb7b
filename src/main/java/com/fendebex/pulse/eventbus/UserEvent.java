/*
 * Pairs a state string with a show-toast flag; the three constants give state values, but the
 * constructor accepts any string.
 */
package com.fendebex.pulse.eventbus;

public class UserEvent {

    public static final String SIGNUP        = "sign_up";
    public static final String LOGIN         = "login";
    public static final String DETAIS_CHANGED = "details_changed";

    public String  state;
    public boolean showToast;

    public UserEvent(String state, boolean showToast) {
        this.state = state;
        this.showToast = showToast;
    }
}
