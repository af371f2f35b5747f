/*
 * Holds the name of the app's custom omaha permission as a constant for use in code.
 */
package com.selmemex.omahaandroid;

public final class Manifest {
    public static final class permission {
        public static final String omaha="omaha";
    }
}
