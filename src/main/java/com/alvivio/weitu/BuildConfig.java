package com.alvivio.weitu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
