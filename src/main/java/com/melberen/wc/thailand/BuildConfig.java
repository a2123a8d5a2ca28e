package com.melberen.wc.thailand;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
