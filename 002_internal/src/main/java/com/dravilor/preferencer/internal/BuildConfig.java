package com.dravilor.preferencer.internal;

public final class BuildConfig {
    private BuildConfig() {}
    public static final String GROUP = "com.dravilor";
    public static final String ARTIFACT = "preferencer";
    public static final String VERSION = "0.8";
    public static final String SUFFIX = "_PreferenceBinding";
}
