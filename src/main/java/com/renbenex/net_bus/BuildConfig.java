package com.renbenex.net_bus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
