package com.tellarix.xueba;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
