package com.lordavia.mikite.uniplugin_ioext;

/**
 * Wrapper class for the resource identifiers used within this library.
 *
 */
public final class R {

    /**
     * Constructor to prevent instantiation.
     */
    private R() { }

}
