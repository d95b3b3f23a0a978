/*
 * Holds a permission name as a string constant for code.
 */
package com.rennero.salesmgmt;

public final class Manifest {

    public static final class permission {
        public static final String INTERNAL_SYSTEM_WINDOW = "android.permission.INTERNAL_SYSTEM_WINDOW";
    }
}
