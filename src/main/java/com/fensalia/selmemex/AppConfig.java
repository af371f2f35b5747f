package com.fensalia.selmemex;

/**
 * Build-time switches and sizes for the expansion file and the access code page.
 */
public class AppConfig {

    /**
     * Main Expansion File (obb) mode
     */

    public static final boolean EXPANSION_MODE = true;


    /**
     * Main Expansion File (obb) version
     */

    public static final int EXPANSION_VERSION = 7;

    /**
     * The package size
     */

    public static final long EXPANSION_SIZE = 210535896L;

    /**
     * Enter button mode for the access code page
     */

    public static final boolean ENTER_BUTTON_MODE = true;

}
