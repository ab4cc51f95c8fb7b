/*
 * Carries a user state change, as a state string such as LOGIN, SIGNUP or DETAILS_CHANGED, with a
 * flag saying whether to show a toast.
 */
package com.fendebex.pulse.ui.user;

public class UserEvent {

    public static final String LOGIN = "login";
    public static final String SIGNUP = "sign_up";
    public static final String DETAILS_CHANGED = "details_changed";

    public String state;
    public boolean showToast;

    public UserEvent(String state, boolean showToast) {
        this.state = state;
        this.showToast = showToast;
    }
}
