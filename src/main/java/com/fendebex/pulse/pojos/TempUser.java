/*
 * Declares only private profile fields and no methods, so its own API can neither set nor read
 * them.
 */
package com.fendebex.pulse.pojos;

import java.util.Date;

public class TempUser {
    private String name;
    private String password;
    private String email;
    private String musicStyle;
    private String level;
    private String instrument;
    private Date birthday;
    private String gender;
    private String country;
    private Date joined;
}
