package com.cyrelor.geek;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
