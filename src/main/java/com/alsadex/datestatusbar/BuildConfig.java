package com.alsadex.datestatusbar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
