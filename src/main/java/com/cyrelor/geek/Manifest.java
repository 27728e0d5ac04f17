/*
 * Exposes the app's cloud-to-device messaging permission name as a compile-time constant.
 */
package com.cyrelor.geek;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cyrelor.geek.permission.C2D_MESSAGE";
    }

}
