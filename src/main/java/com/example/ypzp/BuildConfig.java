package com.example.ypzp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
