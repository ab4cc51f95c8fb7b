package com.fendebex.pulse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from this app's package name.
         */
        public static final String C2D_MESSAGE="com.fendebex.pulse.permission.C2D_MESSAGE";
    }
}
