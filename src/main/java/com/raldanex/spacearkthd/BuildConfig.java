package com.raldanex.spacearkthd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
