/*
 * Fixed integer ids for bindable names, where 0 means _all.
 */
package com.fendebex.commons;

public class BR {
    public static final int _all = 0;
    public static final int constants = 1;
    public static final int iconSettingsItem = 2;
    public static final int vModel = 3;
}
