package com.calvilor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
