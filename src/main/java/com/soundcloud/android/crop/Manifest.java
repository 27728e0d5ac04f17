/*
 * Exposes the same messaging permission name under this package's Manifest class.
 */
package com.soundcloud.android.crop;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cyrelor.geek.permission.C2D_MESSAGE";
    }

}
