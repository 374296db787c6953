/*
 * Declares only an empty nested permission class.
 */
package com.pelridex.applock;

public final class Manifest {

    public static final class permission {
    }
}
