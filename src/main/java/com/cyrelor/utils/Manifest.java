package com.cyrelor.utils;

public final class Manifest {

    public static final class permission {
        /**
         * The name uses the com.cyrelor.geek prefix, not this class's com.cyrelor.utils package.
         */
        public static final String C2D_MESSAGE = "com.cyrelor.geek.permission.C2D_MESSAGE";
    }
}
