package com.galravex.cloudphone;

/** The cloud phone module's build values (a build generates this file); "pre" selects the test addresses. */
public final class BuildConfig {
    public static final String env = "release";
}
