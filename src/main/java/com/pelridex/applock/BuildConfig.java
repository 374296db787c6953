package com.pelridex.applock;

public final class BuildConfig {
}
